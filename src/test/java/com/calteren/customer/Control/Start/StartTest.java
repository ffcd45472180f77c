/*
 * Robolectric tests that drive the app's start from its launcher activity against a local
 * MockWebServer. The version reply at /update_url decides whether the start goes on to
 * MainActivity, shows an update dialog, or shows the retry view. Accepting an update runs
 * DownLoadManagerService and then DownLoadService, which report through notifications and open the
 * installer. A start log is written and later posted to /commitLog. Each test gets a fresh server
 * and route table in setUp, while `manager` carries one download manager across the showUpdate
 * calls of a single test.
 */
package com.calteren.customer.Control.Start;

import static com.calteren.customer.TestSupport.launch;
import static com.calteren.customer.TestSupport.route;
import static com.calteren.customer.TestSupport.routes;
import static com.calteren.customer.TestSupport.version;
import static com.calteren.customer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.R;
import com.calteren.customer.TestSupport;
import com.calteren.customer.Utils.CatchLog.FileUtils;
import com.calteren.customer.Utils.download.DownLoadManagerService;
import com.calteren.customer.Utils.download.DownLoadService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Rebuilt for every test by TestSupport.server(), which also clears the shared routes and
     * points every Commons_URL address at this server; it is shut down in tearDown.
     */
    private MockWebServer server;
    private Application app;
    /**
     * Null at the start of each test, because JUnit makes a new instance per test; showUpdate
     * creates it once and then feeds later start intents to the same instance.
     */
    private DownLoadManagerService manager;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Each start is a new process, without the LocalBroadcastManager that Robolectric keeps from the last test.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the app's next LocalBroadcastManager.getInstance
        // build a new manager.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void launchOpensMainOrUpdateDialogAndRetriesOffline() throws Exception {
        // A server version of 1.0.0 that is not forced lets the start go straight on to
        // MainActivity and finishes the launcher.
        route("/update_url", version("1.0.0", false));
        Activity equal = launch();
        // The reply is handled asynchronously, so waitFor idles the main looper and polls, for up
        // to 20 s, until a start is queued; peek leaves the intent for getNextStartedActivity to
        // take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(equal.isFinishing());

        // A newer, forced version shows a dialog whose title carries the version and whose message
        // is the "fixes" updateContent from TestSupport.version; it hides the put-off button and
        // cannot be cancelled.
        route("/update_url", version("1.0.1", true));
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.0.1"));
        assertEquals("fixes", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // The earlier intent was already taken by getNextStartedActivity, so null here means this
        // launch started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored before the retry below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the retry view is already visible when launch() returns, so it is
        // asserted without waitFor.
        shadowOf(cm).setActiveNetworkInfo(null);
        route("/update_url", version("0.9", false));
        Activity offline = launch();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.main_connectionless).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The click hides the retry view at once and checks again; with the network back and
        // version 0.9 on the server, it goes on to MainActivity.
        offline.findViewById(R.id.connectionless_again).performClick();
        assertEquals(View.GONE, offline.findViewById(R.id.main_connectionless).getVisibility());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A server error, then a reply without an Android entry, show the retry view.
        routes.put("/update_url", new MockResponse().setResponseCode(500));
        Activity failed = launch();
        View retry = failed.findViewById(R.id.main_connectionless);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        route("/update_url", "{\"code\":0,\"data\":[{\"appType\":\"iOS\"}]}");
        failed.findViewById(R.id.connectionless_again).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        // waitFor rather than a direct assert, because the view only comes back once the iOS-only
        // reply has been handled.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The installed app's version is what the server's is measured against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        // Against an installed 2.0, server version 1.5 counts as older, so the retry leads to
        // MainActivity with no dialog.
        route("/update_url", version("1.5", false));
        failed.findViewById(R.id.connectionless_again).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsAndOpensInstallerOrIsPutOff() throws Exception {
        // 5000 bytes ("apk-bytes;" is 10 characters, repeated 500 times), compared byte for byte
        // with the downloaded file below.
        byte[] apk = "apk-bytes;".repeat(500).getBytes();
        routes.put("/app.apk", new MockResponse().setBody(new Buffer().write(apk)));
        AlertDialog dialog = showUpdate();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services and does not run them, so the test builds
        // DownLoadService itself from the intent that the click queued.
        service(DownLoadService.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File file = new File(installer.getData().getPath());
        assertTrue(file.getPath().endsWith("/apk/1app.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Notification 1 is the download's; its content view is inflated to read the finished text
        // and 100%.
        assertEquals("下载完成", text(1, R.id.tv_message));
        assertEquals("100%", text(1, R.id.tv_progress));

        // The second showUpdate in this test hands its start intent to the existing manager; the
        // button that puts off an update that is not forced goes on to MainActivity.
        showUpdate().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // The server drops the connection after reading the request, so the download gets no
        // response at all.
        routes.put("/app.apk", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        showUpdate().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service(DownLoadService.class);
        waitFor(() -> "下载失败".equals(text(1, R.id.tv_message)));
        // The manager's private isRunning flag, read by reflection, must be cleared before the
        // retry button's text is checked.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(manager, "isRunning"));
        assertEquals("重试", text(1, R.id.bt));

        // Clicking the button on the inflated notification view starts DownLoadService again for
        // the same downloadUrl and removes notification 1.
        notification(1).contentView.apply(app, null).findViewById(R.id.bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), again.getComponent().getClassName());
        assertEquals(server.url("/app.apk").toString(), again.getStringExtra("downloadUrl"));
        assertNull(notification(1));

        // A server that answers with an error status fails the same way.
        routes.put("/app.apk", new MockResponse().setResponseCode(404));
        // The retry's failure is reported on notification 2, so this attempt does not reuse id 1.
        Robolectric.buildService(DownLoadService.class, again).create().startCommand(0, 1);
        waitFor(() -> "下载失败".equals(text(2, R.id.tv_message)));
    }

    @Test
    public void startLogIsWrittenThenSentAndEmptied() throws Exception {
        // An older server version lets the start go on, and /commitLog answers with code 0.
        route("/update_url", version("0.9", false));
        route("/commitLog", "{\"code\":0}");
        FileUtils files = FileUtils.getInstance();
        launch();
        // After the first launch the log file holds the start entry; it is kept to compare with
        // what the second launch sends.
        String log = files.read(files.getFileName(), app);
        assertTrue(log, log.contains("Android_App启动"));

        launch();
        // The second launch sends the stored log and then empties the file.
        waitFor(() -> "".equals(files.read(files.getFileName(), app)));
        RecordedRequest request;
        // takeRequest returns requests in the order they arrived, including /update_url, so the
        // loop skips them until the /commitLog post.
        do {
            request = server.takeRequest(20, TimeUnit.SECONDS);
        } while (!request.getPath().equals("/commitLog"));
        // The body is form-encoded as log=<content>&, so it is decoded before being compared with
        // the file's earlier content.
        assertEquals("log=" + log + "&", URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
    }

    /** Launches with a newer, not forced server version pointing at /app.apk; the manager service runs (one instance, as on Android). */
    private AlertDialog showUpdate() throws Exception {
        // Replaces the literal URL placeholder in TestSupport.version's JSON with the server's
        // /app.apk address.
        route("/update_url", version("2.0", false).replace("URL", server.url("/app.apk").toString()));
        // Remembered so that the wait below needs a dialog newer than any shown by an earlier
        // launch.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        if (manager == null) {
            manager = service(DownLoadManagerService.class);
        } else {
            // Start id 2 follows the id 1 that service() used when it created the manager.
            manager.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Takes and consumes the next queued service intent, asserts its target class, then runs
     * create and onStartCommand with start id 1.
     */
    private <T extends Service> T service(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildService(type, next).create().startCommand(0, 1).get();
    }

    private Notification notification(int id) {
        // Gives null when no notification with that id is posted, which the assertNull after the
        // retry click relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String text(int id, int viewId) {
        Notification notification = notification(id);
        // A missing notification gives null rather than throwing, so the waitFor checks on the
        // text simply keep polling.
        return notification == null ? null
                : ((TextView) notification.contentView.apply(app, null).findViewById(viewId)).getText().toString();
    }
}
