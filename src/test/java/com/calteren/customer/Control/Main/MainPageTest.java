/*
 * Robolectric tests that drive MainActivity through its views, the platform WebView under its X5
 * view, and the page bridge. A MockWebServer answers the app's HTTP calls on paths set up by
 * route. Each test starts the main screen, sends page messages with call or ask, and checks
 * toasts, started intents, loaded URLs and recorded uploads. Network state is switched by
 * replacing the active NetworkInfo, and screen results are fed back through the shadow activity.
 */
package com.calteren.customer.Control.Main;

import static com.calteren.customer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.*;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import com.calteren.customer.BroadcastReceiver.ConnectBroadcastReceiver;
import com.calteren.customer.Control.Detail.Widget.DetailActivity;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Toast text the app is expected to show whenever it finds no active network.
     */
    private static final String OFFLINE = "当前网络不可用，请检查网络设置后重试";
    /**
     * Created fresh before each test and shut down after it.
     */
    private MockWebServer server;

    @Before public void setUp() throws Exception { server = server(); }
    @After public void tearDown() throws Exception { server.shutdown(); }

    /** -1: no network, else the active network's type. */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is what the app's connectivity checks read as offline.
        // Otherwise the info is built already CONNECTED, so isConnected is true.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static android.webkit.WebView inner(MainActivity main) {
        // Robolectric's WebView shadow only sees the platform view, hence the cast of getView().
        return (android.webkit.WebView) main.mWebView.getView();
    }

    private RecordedRequest request(String prefix) throws Exception {
        RecordedRequest request;
        // Skips requests to other paths, such as the version check, waiting up to 20 seconds for
        // each.
        while (!(request = server.takeRequest(20, TimeUnit.SECONDS)).getPath().startsWith(prefix)) {
        }
        return request;
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageLoadsWithProgressAndWaitDialogAndTestButtonDials() throws Exception {
        MainActivity main = startMain();
        // startMain leaves the store page loading with the wait dialog shown.
        assertEquals("https://app.shop.example/store", shadowOf(inner(main)).getLastLoadedUrl());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        TextView text = main.findViewById(R.id.textView);
        ProgressBar bar = main.findViewById(R.id.progressBar);
        android.webkit.WebChromeClient chrome = shadowOf(inner(main)).getWebChromeClient();
        // Progress is fed straight to the page's chrome client. At 40 both the text and the bar
        // show 40; at 100 both are hidden and the wait dialog is dismissed.
        chrome.onProgressChanged(inner(main), 40);
        assertEquals("40%", text.getText().toString());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(inner(main), 100);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(wait.isShowing());

        // The button is expected to open the dialer with a fixed number, not to place the call.
        main.findViewById(R.id.button).performClick();
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    @Test
    public void noNetworkViewRetriesAndReceiverToastsWhenTheNetworkGoes() throws Exception {
        // The start screen's version request is answered so that it goes on to start the main
        // screen, which the wait below polls for.
        route("/update_url", version("0.0.1", false));
        Activity start = launch();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        // The network goes away before MainActivity is built from that intent, so its first check
        // finds none.
        network(-1);
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        MainActivity main = screen.get();
        View none = main.findViewById(R.id.main_connectionless), page = main.findViewById(R.id.web_main_view);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // Back without a page asks for a second press.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A retry while still offline keeps the no-network view; after Wi-Fi returns, the same
        // click shows and loads the page.
        main.findViewById(R.id.connectionless_again).performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        main.findViewById(R.id.connectionless_again).performClick();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://app.shop.example/store", shadowOf(inner(main)).getLastLoadedUrl());

        ShadowToast.reset();
        // The connectivity broadcast reaches ConnectBroadcastReceiver. With Wi-Fi up it must stay
        // silent, and only after the network is dropped does it show the offline toast.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        network(-1);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

        // One receiver while the page is in front, none once it is left.
        screen.pause().resume();
        // The pause and resume above must leave exactly one receiver, so resuming does not add a
        // second.
        assertEquals(1, connectReceivers(main));
        screen.pause();
        assertEquals(0, connectReceivers(main));
    }

    private static long connectReceivers(MainActivity main) {
        // Counts only ConnectBroadcastReceiver entries among receivers registered on the
        // application.
        return shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ConnectBroadcastReceiver).count();
    }

    @Test
    public void backKeyGoesBackInThePageElseAsksForASecondPress() throws Exception {
        MainActivity main = startMain();
        // Two history entries give the page somewhere to go back to.
        shadowOf(inner(main)).pushEntryToHistory("http://app.shop.example/store");
        shadowOf(inner(main)).pushEntryToHistory("http://app.shop.example/item");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(inner(main)).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        // After one goBack the shadow history has no earlier entry, so the second press gets the
        // exit prompt instead of another goBack.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(inner(main)).getGoBackInvocations());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageHandlersRoundTrip() throws Exception {
        MainActivity main = startMain();
        // The % in h%41 checks the bridge's %25 escaping. Unescaped, the javascript: URL would
        // decode %41 and the page would read back hA.
        assertEquals("存储数据成功", ask(main, "saveNewHistory", "[\"h%41\"]"));
        // saveUserMessage answers with a type object rather than echoing its input.
        assertEquals("{\"type\":\"0\"}", ask(main, "saveUserMessage", "{\"name\":\"u\"}"));
        assertEquals("[\"p1\"]", ask(main, "saveUserProductMessage", "[\"p1\"]"));
        assertEquals("{\"token\":\"t\"}", ask(main, "saveUserInfo", "{\"token\":\"t\"}"));
        assertEquals("[\"h%41\"]", ask(main, "getHistoryData", ""));
        assertEquals("{\"name\":\"u\"}", ask(main, "getUserMessage", ""));
        assertEquals("[\"p1\"]", ask(main, "getUserProductMessage", ""));
    }

    @Test
    public void simpleHandlersAnswerOrAct() throws Exception {
        MainActivity main = startMain();
        assertEquals("我是安卓返回的值", ask(main, "functionOpen", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // isConnect answers 2 on Robolectric's default network, 1 on Wi-Fi and 0 with none.
        assertEquals("2", ask(main, "isConnect", ""));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("1", ask(main, "isConnect", ""));
        network(-1);
        assertEquals("0", ask(main, "isConnect", ""));
        assertEquals("", ask(main, "writeLog", "{\"info\":\"i\",\"type\":1}"));
        assertEquals("清除成功", ask(main, "delectedCache", ""));
        // delectedCache must also clear the web view's cache, not just answer.
        assertTrue(shadowOf(inner(main)).wasClearCacheCalled());

        call(main, "callMe", "{\"phone\":\"10086\"}");
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        String image = ask(main, "getImageBase64", "");
        assertTrue(image.startsWith("data:image/png;base64,"));
        // substring(22) drops the data:image/png;base64, prefix, which is 22 characters long.
        // Bytes 1 to 3 of any PNG read PNG.
        byte[] png = Base64.decode(image.substring(22), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3));
    }

    /** Answers any query with one row whose MediaStore DATA column is `path`. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; picked sets it before each use.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The app is expected to turn the picked content Uri into a file path through this
            // DATA column.
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    private static Uri picked(Activity main, String name, String content) throws Exception {
        File file = new File(main.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        Media.path = file.getPath();
        // Registers Media under the media.test authority so the returned content Uri resolves to
        // it.
        Robolectric.setupContentProvider(Media.class, "media.test");
        return Uri.parse("content://media.test/" + name);
    }

    /** Sends the page message, answers the screen it opened with `result` and returns the page's answer. */
    private String pick(MainActivity main, String handler, String action, Intent result) throws Exception {
        // session and uploadid travel with the upload: the tests below expect them as uploadid=u1
        // and se=s1 in its query.
        String id = call(main, handler, "{\"session\":\"s1\",\"uploadid\":\"u1\"}");
        Intent open = started(main);
        assertEquals(action, open.getAction());
        // A null result is delivered as RESULT_CANCELED with no data, for which the page is
        // expected to get 0.
        shadowOf(main).receiveResult(open, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return await(main, id);
    }

    @Test
    public void cameraAndAlbumPicturesAreUploadedAndTheReplyReachesThePage() throws Exception {
        route("/commit_H5File_image", "{\"url\":\"up.jpg\"}");
        MainActivity main = startMain();
        assertEquals("{\"url\":\"up.jpg\"}", pick(main, "openSystemCamera", MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
        RecordedRequest upload = request("/commit_H5File_image");
        assertEquals("/commit_H5File_image?subdir=dqnfileupload&uploadid=u1&se=s1", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"") && body.contains("Content-Type: image/*"));
        assertEquals("0", pick(main, "openSystemCamera", MediaStore.ACTION_IMAGE_CAPTURE, null));

        assertEquals("{\"url\":\"up.jpg\"}", pick(main, "openSystemAlbum", Intent.ACTION_PICK,
                new Intent().setData(picked(main, "album.jpg", "ALBUM-PICTURE"))));
        // The album file's own bytes must appear in the upload body.
        assertTrue(request("/commit_H5File_image").getBody().readUtf8().contains("ALBUM-PICTURE"));
        assertEquals("0", pick(main, "openSystemAlbum", Intent.ACTION_PICK, null));
    }

    @Test
    public void albumVideoIsUploadedAndTheReplyReachesThePage() throws Exception {
        route("/commit_H5File_video", "{\"url\":\"up.mp4\"}");
        MainActivity main = startMain();
        assertEquals("{\"url\":\"up.mp4\"}", pick(main, "openSystemVideoAlbum", Intent.ACTION_PICK,
                new Intent().setData(picked(main, "clip.mp4", "VIDEO-BYTES"))));
        RecordedRequest upload = request("/commit_H5File_video");
        assertEquals("/commit_H5File_video?subdir=dqnfileupload&uploadid=u1&se=s1", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("VIDEO-BYTES") && body.contains("Content-Type: video/*"));
        assertEquals("0", pick(main, "openSystemVideoAlbum", Intent.ACTION_PICK, null));
    }

    @Test
    public void shareFriendOpensTheShareSheet() throws Exception {
        MainActivity main = startMain();
        call(main, "shareFriend", "{\"contentKey\":\"Tea\",\"contentUrl\":\"http://app.shop.example/tea\","
                + "\"imageUrl\":\"http://app.shop.example/tea.png\"}");
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser. The item's link must appear in the shared text
        // and its title in the subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Tea", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.shop.example/tea"));
    }

    @Test
    public void weChatLoginToastsWhetherWeChatIsThere() throws Exception {
        MainActivity main = startMain();
        // Without the com.tencent.mm package installed, the login message only toasts; installing
        // the package changes the toast.
        call(main, "userWecharToLogin", "");
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        call(main, "userWecharToLogin", "");
        assertEquals("正在打开微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailImageShowsTheDetailScreen() throws Exception {
        MainActivity main = startMain();
        call(main, "detailImage", "http://app.shop.example/detail.png");
        Activity detail = follow(main, DetailActivity.class);
        android.webkit.WebView view = detail.findViewById(R.id.detail_webview);
        // The detail screen shows the image by loading HTML with an img tag rather than loading
        // the image URL itself.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("src=\"http://app.shop.example/detail.png\""));
        detail.findViewById(R.id.detail_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /**
     * Builds the openFile message from contentUrl and upType. The download runs on its own thread,
     * so this waits until a screen has started.
     */
    private Intent openFile(MainActivity main, String url, int type) throws Exception {
        call(main, "openFile", "{\"contentUrl\":\"" + url + "\",\"upType\":" + type + "}");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return started(main);
    }

    @Test
    public void openFileOpensThePageOrTheFileDownloadingItWhenMissing() throws Exception {
        route("/files/a.doc", "DOC-BYTES");
        route("/files/b.ppt", "PPT-BYTES");
        MainActivity main = startMain();
        // upType 0 opens the URL as a page in WebviewActivity without downloading.
        Intent page = openFile(main, "http://app.shop.example/doc", 0);
        assertEquals("com.calteren.customer.Control.WebView.Widget.WebviewActivity", page.getComponent().getClassName());
        assertEquals("http://app.shop.example/doc", page.getStringExtra("url"));

        Intent word = openFile(main, server.url("/files/a.doc").toString(), 2);
        assertEquals(Intent.ACTION_VIEW, word.getAction());
        assertEquals("application/msword", word.getType());
        File doc = new File(word.getData().getPath());
        assertEquals("DOC-BYTES", new String(Files.readAllBytes(doc.toPath())));
        route("/files/a.doc", "NEWER");
        // With the server now sending different bytes, a second open of the same URL must reuse
        // the saved file: same Uri, old content.
        assertEquals(word.getData(), openFile(main, server.url("/files/a.doc").toString(), 2).getData());
        assertEquals("DOC-BYTES", new String(Files.readAllBytes(doc.toPath())));

        Intent ppt = openFile(main, server.url("/files/b.ppt").toString(), 3);
        assertEquals("application/vnd.ms-powerpoint", ppt.getType());
        assertEquals("PPT-BYTES", new String(Files.readAllBytes(new File(ppt.getData().getPath()).toPath())));
        // A second open of an existing PowerPoint file still uses the PowerPoint type.
        assertEquals("application/vnd.ms-powerpoint", openFile(main, server.url("/files/b.ppt").toString(), 3).getType());
    }
}
