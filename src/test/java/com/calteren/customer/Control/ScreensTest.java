/*
 * Exercises several screens and views under Robolectric: picture pages that hand pictures to the
 * main page as Base64, the big picture viewer, the video and web screens, the app download, and
 * list views measured inside a scroll view. Each test gets its own test HTTP server from
 * TestSupport, which is shut down afterwards. Pictures are built with bitmap and png and read back
 * with decode, so a test can tell a received picture by its width. pinch builds the two-finger
 * touch events for the zoom test.
 */
package com.calteren.customer.Control;

import static com.calteren.customer.TestSupport.call;
import static com.calteren.customer.TestSupport.follow;
import static com.calteren.customer.TestSupport.startMain;
import static com.calteren.customer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.customer.Control.Main.View.MyGridView;
import com.calteren.customer.Control.Main.View.MyListView;
import com.calteren.customer.Control.Main.View.MyScrollView;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.Main.Widget.SystemUtilsActivity;
import com.calteren.customer.Control.PhotoBigPicture.PhotoBigActivity;
import com.calteren.customer.Control.PhotoIdentification.Widget.PhotoIdentificationActivity;
import com.calteren.customer.Control.Video.VideoActivity;
import com.calteren.customer.Control.WebView.Widget.WebViewWordActivity;
import com.calteren.customer.Control.WebView.Widget.WebviewActivity;
import com.calteren.customer.R;
import com.calteren.customer.TestSupport;
import com.calteren.customer.Utils.DownLoadApp.MyDownLoadApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Application context used to build views, files and intents outside any screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cameraIdentificationSendsPickedPictureToPage() throws Exception {
        MainActivity main = startMain();
        // The returned id is the call whose answer TestSupport.await reads below.
        String id = call(main, "cameraIdentificationResult", "");
        PhotoIdentificationActivity photo = follow(main, PhotoIdentificationActivity.class);
        // Opens the picker; the next started activity is that request, which is then answered with
        // a file address.
        photo.findViewById(R.id.photo_bottom_xiangce_btn).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 60 by 40 red PNG, so the width of the answer identifies it.
        Files.write(picked.toPath(), png(bitmap(60, 40)));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String answer = TestSupport.await(main, id);
        // The page gets the Base64 text with no line breaks, and decoding it must give back width
        // 60.
        assertFalse(answer.contains("\n"));
        assertEquals(60, decode(answer).getWidth());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void photoIdentificationTorchShutterAndBack() {
        PhotoIdentificationActivity photo = Robolectric.buildActivity(PhotoIdentificationActivity.class).setup().get();
        // Android creates the preview's surface once it is on screen.
        SurfaceView preview = (SurfaceView) ((ViewGroup) photo.findViewById(R.id.cameraView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        holder.emitSurfaceChanged(0, 480, 640); // no camera open yet: nothing to set up
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // After the surface exists, the same change is sent again, this time with the camera open.
        holder.emitSurfaceChanged(0, 480, 640);
        ImageView torch = photo.findViewById(R.id.photo_top_deng_image);
        View lamp = photo.findViewById(R.id.photo_top_deng);
        // Each click swaps the lamp icon, first to guanbi_shanguangdeng and then back to
        // kaiqi_shanguangdeng.
        lamp.performClick();
        assertEquals(R.mipmap.guanbi_shanguangdeng, shadowOf(torch.getDrawable()).getCreatedFromResId());
        lamp.performClick();
        assertEquals(R.mipmap.kaiqi_shanguangdeng, shadowOf(torch.getDrawable()).getCreatedFromResId());
        // A third click leaves the torch on, so the shutter can be seen putting it out.
        lamp.performClick();
        // The shutter locks itself and puts the torch out; its picture can't be read (ShadowCamera sends 0 bytes
        // to a device path), and the user is told so.
        View shutter = photo.findViewById(R.id.photo_bottom_photo_btn);
        shutter.performClick();
        assertFalse(shutter.isEnabled());
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.kaiqi_shanguangdeng, shadowOf(torch.getDrawable()).getCreatedFromResId());
        photo.findViewById(R.id.photo_top_back).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void bigPictureShowsZoomsAndCloses() throws Exception {
        MainActivity main = startMain();
        Bitmap picture = bitmap(30, 20);
        // The picture reaches the page call as a data URL holding the PNG bytes in Base64.
        call(main, "bigPicture", "data:image/png;base64," + Base64.encodeToString(png(picture), Base64.DEFAULT));
        PhotoBigActivity big = follow(main, PhotoBigActivity.class);
        ImageView image = big.findViewById(R.id.photo_big_image);
        // The shown bitmap must match the sent one pixel for pixel.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(picture));
        // Two fingers moving apart zoom in.
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Spreads of 150 and then 200 put the pointers 300 and then 400 apart, which doubles the
        // distance, so the scale must grow past 1.2.
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.2f);
        big.findViewById(R.id.img_close).performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void videoOpensItsScreen() throws Exception {
        MainActivity main = startMain();
        call(main, "video", "movie.mp4");
        VideoActivity video = follow(main, VideoActivity.class);
        // The first child of the content root is a TextView whose text is the screen title.
        assertEquals("视频", ((TextView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void systemUtilsSendsCameraAndAlbumPictures() throws Exception {
        MainActivity main = startMain();
        List<Object[]> got = new ArrayList<>();
        // Replaces the page's handler so that each message's what and obj are recorded; the
        // SystemUtilsActivity screens below report to it.
        main.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(new Object[] {msg.what, msg.obj});
            }
        };
        // A takePhotosCode extra of 1 selects the camera, so the screen starts an image capture
        // request.
        SystemUtilsActivity camera = Robolectric.buildActivity(SystemUtilsActivity.class,
                new Intent(app, SystemUtilsActivity.class).putExtra("takePhotosCode", 1)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result carries a 40 by 30 bitmap in its data extra.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(40, 30)));

        File file = new File(app.getFilesDir(), "album.png");
        Files.write(file.toPath(), png(bitmap(20, 10)));
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // For any column, the cursor answers index 0 and the album file's path, so the screen
        // reads the 20 by 10 picture from that file.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() { // the gallery's row: its _data path
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        // Without the extra, the screen starts a picker instead, and its content address is
        // answered through the cursor above.
        SystemUtilsActivity album = Robolectric.buildActivity(SystemUtilsActivity.class).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivity();
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // A documents provider without a file path column: no picture, and the screen closes.
        Uri document = Uri.parse("content://documents.test/image/8");
        // Set by the cursor's close, so the test can check that the screen closes the cursor.
        boolean[] closed = {false};
        shadowOf(app.getContentResolver()).setCursor(document, new BaseCursor() { // getString is unsupported
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // Answers -1 for every column, as a provider with no file path column would.
                return -1;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        SystemUtilsActivity provider = Robolectric.buildActivity(SystemUtilsActivity.class).setup().get();
        shadowOf(provider).receiveResult(shadowOf(provider).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));

        // The messages arrive asynchronously, so the test waits for all three before checking
        // them.
        waitFor(() -> got.size() == 3);
        // Message 1 comes from the camera with a 40-wide picture, and message 2 from the album
        // with a 20-wide one.
        assertEquals(1, got.get(0)[0]);
        assertEquals(40, decode((String) got.get(0)[1]).getWidth());
        assertEquals(2, got.get(1)[0]);
        assertEquals(20, decode((String) got.get(1)[1]).getWidth());
        assertEquals(2, got.get(2)[0]);
        // The document pick still sends message 2, but with no picture.
        assertNull(got.get(2)[1]);
        assertTrue(closed[0]);
        assertTrue(camera.isFinishing() && album.isFinishing() && provider.isFinishing());
    }

    @Test
    public void webScreensLoadTitleBackAndRetry() {
        String url = server.url("/page").toString();
        WebViewWordActivity word = Robolectric.buildActivity(WebViewWordActivity.class,
                new Intent(app, WebViewWordActivity.class).putExtra("url", url)).setup().get();
        // The word screen loads the url extra as given.
        assertEquals(url, shadowOf((WebView) word.findViewById(R.id.banner_webview)).getLastLoadedUrl());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the web screen shows its offline view instead of the page.
        shadowOf(network).setActiveNetworkInfo(null);
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("url", url)).setup().get();
        View offline = web.findViewById(R.id.web_connectionless);
        View page = web.findViewById(R.id.web_main_view);
        WebView webView = web.findViewById(R.id.banner_webview);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        web.findViewById(R.id.connectionless_again).performClick();
        // Retrying while still offline keeps the offline view.
        assertEquals(View.VISIBLE, offline.getVisibility());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        webView.loadUrl("about:blank"); // what the failed offline load left
        web.findViewById(R.id.connectionless_again).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Retrying with a network loads the url again, replacing the blank page.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Titles that the WebView reports are shown in the screen's top bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Shop");
        assertEquals("Shop", ((TextView) web.findViewById(R.id.banner_top_title)).getText().toString());
        web.findViewById(R.id.banner_top_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void downloadAppSavesApkAndOpensInstaller() throws Exception {
        // A package body of 5000 zero bytes; the saved file must match it byte for byte.
        byte[] apk = new byte[5000];
        // Registers the body that the test server returns for this path.
        TestSupport.routes.put("/app.apk", new MockResponse().setBody(new Buffer().write(apk)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView progress = new TextView(host);
        new MyDownLoadApp(host).download(progress, server.url("/app.apk").toString());
        // The download runs in the background, and the installer is started once it finishes.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent install = shadowOf(host).getNextStartedActivity();
        // The location under the app's files directory where the package is expected to be saved.
        File saved = new File(host.getFilesDir(), "apk/2app.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The progress view shows a whole-number percentage such as 100%.
        waitFor(() -> progress.getText().toString().matches("\\d+%"));
        // The end hides the progress and the wait dialog.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A download cut off midway takes the wait dialog away too.
        ShadowDialog.reset();
        // The body is sent in 1024-byte chunks, and the server drops the connection partway
        // through it.
        TestSupport.routes.put("/cut.apk", new MockResponse().setChunkedBody(new Buffer().write(apk), 1024)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        new MyDownLoadApp(host).download(new TextView(host), server.url("/cut.apk").toString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // No installer is started for a cut-off download.
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void listsMeasureAllRowsInScrollView() {
        MyListView list = new MyListView(app, null);
        list.setAdapter(rows(20));
        MyGridView grid = new MyGridView(app, null);
        grid.setNumColumns(2);
        grid.setAdapter(rows(20));
        LinearLayout column = new LinearLayout(app);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        column.addView(grid);
        MyScrollView scroll = new MyScrollView(app);
        scroll.addView(column);
        List<int[]> scrolls = new ArrayList<>();
        scroll.setScrollViewListener((view, x, y, oldx, oldy) -> scrolls.add(new int[] {x, y, oldx, oldy}));
        // A 300 by 400 viewport, much shorter than the content.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 400);
        // The list is measured tall enough for every row, 20 rows of 50 plus 19 dividers, so it
        // doesn't scroll by itself inside the scroll view.
        assertEquals(20 * 50 + 19 * list.getDividerHeight(), list.getMeasuredHeight());
        // Two columns turn 20 items into 10 rows of 50, which is 500.
        assertEquals(10 * 50, grid.getMeasuredHeight());
        // The content is at least 1000 + 500 = 1500 high in a 400 viewport, so 700 lies within the
        // scroll range.
        scroll.scrollTo(0, 700);
        // The listener gets the new position (0, 700) and the old one (0, 0).
        assertArrayEquals(new int[] {0, 700, 0, 0}, scrolls.get(0));
    }

    private ArrayAdapter<Object> rows(int count) {
        // The array holds count nulls, which only sets the row count; layout resource 0 isn't
        // used, because getView builds each row.
        return new ArrayAdapter<Object>(app, 0, new Object[count]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(app);
                row.setMinimumHeight(50);
                return row;
            }
        };
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid red, so only its size tells one picture from another.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value doesn't change the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static MotionEvent pinch(int action, float spread) {
        // Two pointers with ids 0 and 1 on row y 200, set spread to the left and right of x 200; a
        // spread of 100 gives x 100 and 300.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        // Down and event times are 0, with no meta or button state, precision 1, device 0, and no
        // edge flags, source or flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
