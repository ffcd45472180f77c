/*
 * Drives the scan screen that the main page opens, under Robolectric, through each way a code can
 * reach the page: a camera preview frame, typed text, a gallery picture, and the top and bottom
 * buttons. Each test opens the screen with openScan, which keeps the call id in a field.
 * assertAnswer then polls the page's answer for that id and checks its JSON type and productId.
 * The helpers qr, frame and png build real QR images, so the screen's own decoder runs on them.
 * countSent wraps the page's handler to count how many answers arrive.
 */
package com.calteren.customer.Control.ScanCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.ScanCode.Fragment.Fragment_Scan;
import com.calteren.customer.Control.ScanCode.Widget.ScanActivity;
import com.calteren.customer.R;
import com.calteren.customer.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The page the scan screen reports to, started fresh before each test.
     */
    private MainActivity main;
    /**
     * Call id of the latest openScan; the answer checks read the page's answer under it, so each
     * openScan replaces it.
     */
    private String id;
    /**
     * Test HTTP server from TestSupport; it is shut down after each test so the next test starts
     * its own.
     */
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.server();
        main = TestSupport.startMain();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Asks the page to open the scan screen and returns that screen; the call id is kept so that
     * later answers are looked up under this call.
     */
    private ScanActivity openScan() throws Exception {
        id = TestSupport.call(main, "scanOneScan", "");
        return TestSupport.follow(main, ScanActivity.class);
    }

    /** Waits for the page's answer and checks its type and productId. */
    private void assertAnswer(String type, String productId) throws Exception {
        // Polls until the answer exists and starts like a JSON object, because an absent or
        // partial answer would fail the parse below.
        TestSupport.waitFor(() -> {
            try {
                String answer = TestSupport.answer(main, id);
                return answer != null && answer.startsWith("{");
            } catch (Exception e) {
                // The lambda can't throw checked exceptions, so a failed lookup is rethrown
                // unchecked and fails the test.
                throw new RuntimeException(e);
            }
        });
        JSONObject answer = new JSONObject(TestSupport.answer(main, id));
        assertEquals(type, answer.getString("type"));
        assertEquals(productId, answer.getString("productId"));
    }

    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** An NV21 landscape frame that shows, once turned to portrait, the code at (left, top). */
    private static byte[] frame(int width, int height, BitMatrix code, int left, int top) {
        // NV21 holds width*height bytes of luma followed by half as many bytes of interleaved
        // chroma, so 640x480 gives 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites the luma part, so only the chroma tail
        // keeps this value.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns each landscape pixel a quarter turn into portrait (column height-1-y, row
                // x) and then shifts it by the code's offset. With height 480, left 0 and top 0,
                // landscape pixel (0, 479) maps to (0, 0), which is the code's top-left module.
                int px = height - 1 - y - left, py = x - top;
                // Any pixel outside the code's bounds is white, so the code sits on a white page.
                boolean black = px >= 0 && py >= 0 && px < code.getWidth() && py < code.getHeight() && code.get(px, py);
                data[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void cameraFrameInsideCropBoxReachesPage() throws Exception {
        // Granting the camera up front keeps the screen from asking for it, so the camera can
        // open.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = openScan();
        SurfaceView preview = scan.findViewById(R.id.scan_scan_preview);
        // Robolectric's fake holder doesn't create a surface on its own, so each registered
        // callback is told that the surface exists; this is what starts the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Fragment_Scan fragment = Fragment_Scan.getInstance();
        // Both values appear only once the camera is open and decoding is running, which happens
        // after surfaceCreated.
        TestSupport.waitFor(() -> fragment.getHandler() != null && fragment.getCropRect() != null);
        // The shadow of this camera gives access to its preview callback and lets the test feed
        // frames to it.
        Camera camera = ReflectionHelpers.getField(fragment.getCameraManager(), "camera");
        // Frames are built at the camera resolution, the size the decoder reads from each preview
        // frame.
        android.graphics.Point size = fragment.getCameraManager().getCameraResolution();
        Rect crop = fragment.getCropRect();

        // A code above the crop box is not read; the next frame is asked for.
        Object firstRequest = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        // Top 0 puts the 70-pixel code at the top edge of the portrait frame, above the crop box.
        shadowOf(camera).invokePreviewCallback(frame(size.x, size.y, qr("6900000000001", 70), crop.left, 0));
        // A new one-shot callback object shows that the frame was handled without a result and the
        // next frame was requested; the answer must still be empty.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != firstRequest);
        assertNull(TestSupport.answer(main, id));

        // A code inside it reaches the page; an AppDownload link hands on the part after '?'.
        String text = "http://shop.example/static/html5/AppDownload.html?6901234567892";
        // The 150-pixel code is placed 10 pixels inside the crop box's top-left corner.
        shadowOf(camera).invokePreviewCallback(frame(size.x, size.y, qr(text, 150), crop.left + 10, crop.top + 10));
        assertAnswer("2", "6901234567892");
        // A successful decode closes the scan screen.
        assertTrue(scan.isFinishing());

        // An AppDownload link without '?' is handed on whole.
        text = "http://shop.example/static/html5/AppDownload.html";
        // Calls the decode handler directly with a result that has no raw bytes or points, under
        // the same call id.
        fragment.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        assertAnswer("1", text);
    }

    @Test
    public void typedCodesReachPageAsType2And1() throws Exception {
        ScanActivity scan = openScan();
        // Switches to the typing page, which holds the input field and the OK button.
        scan.findViewById(R.id.scan_bottom_input).performClick();
        EditText edit = scan.findViewById(R.id.scan_input_edt);
        // Text of spaces only counts as empty: a toast is shown and the screen stays open.
        edit.setText("  ");
        scan.findViewById(R.id.scan_input_ok).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        // A digits-only code is sent as type 2, with the code itself as productId.
        edit.setText("6901234567892");
        scan.findViewById(R.id.scan_input_ok).performClick();
        assertAnswer("2", "6901234567892");
        assertTrue(scan.isFinishing());

        scan = openScan();
        edit = scan.findViewById(R.id.scan_input_edt);
        // The field is reached without switching pages. The keyboard's send action submits the
        // text like OK does, and a link goes as type 1.
        edit.setText("http://shop.example/p/1");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertAnswer("1", "http://shop.example/p/1");
        assertTrue(scan.isFinishing());

        // A hardware Enter key (down, then up) sends the code once.
        scan = openScan();
        // The handler is wrapped before the key events, so each message they cause is counted.
        List<Object> sent = countSent();
        edit = scan.findViewById(R.id.scan_input_edt);
        edit.setText("6901234567893");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertAnswer("2", "6901234567893");
        // Exactly one message is expected: the down and the up of one Enter press must not each
        // send.
        assertEquals(sent.toString(), 1, sent.size());
    }

    /** Records each message that reaches the page's current handler. */
    private List<Object> countSent() {
        List<Object> sent = new ArrayList<>();
        // The current handler is kept so the wrapper can pass each message on and the page still
        // gets its answer.
        Handler page = main.handler;
        // The page's handler stays replaced for the rest of the test, so a second call would chain
        // one wrapper onto another.
        main.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.obj);
                page.handleMessage(msg);
            }
        };
        return sent;
    }

    /** The gallery: answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the path before
         * the screen queries it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the query names and gets one row holding only the
            // path, so it suits a query for a single path column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File png(File file, BitMatrix code) throws Exception {
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Copies the matrix row by row: index i is column i % w, row i / w, so with w 300,
            // index 301 is (1, 1). Set bits become opaque black and others opaque white.
            pixels[i] = code.get(i % w, i / w) ? 0xff000000 : 0xffffffff;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        // ImageIO works here because Robolectric tests run on the desktop JVM, where java.awt is
        // present.
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void galleryPictureIsDecodedAndReachesPage() throws Exception {
        ScanActivity scan = openScan();
        // A picture without a code (given as a file address) tells the user so.
        scan.findViewById(R.id.scan_bottom_distinguish).performClick();
        // The pick request the click started; answering it below delivers the user's choice.
        Intent picker = shadowOf(scan).getNextStartedActivity();
        // A 200 by 200 matrix with no bits set gives an all-white picture with no code.
        File blank = png(new File(scan.getCacheDir(), "blank.png"), new BitMatrix(200));
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        // Decoding runs asynchronously, so the test polls until the failure toast appears; the
        // screen stays open for another try.
        TestSupport.waitFor(() -> "解析错误！请拍摄清晰图片（保持竖向拍摄）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());

        // A gallery picture (content address) holding a code reaches the page once, as its text, and the
        // wait dialog goes.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Gallery.path = png(new File(scan.getCacheDir(), "qr.png"), qr("http://shop.example/p/7", 300)).getPath();
        List<Object> sent = countSent();
        scan.findViewById(R.id.scan_bottom_distinguish).performClick();
        picker = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/7")));
        // Here the page's answer is the decoded text itself.
        assertEquals("http://shop.example/p/7", TestSupport.await(main, id));
        assertTrue(scan.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1000); // time for a second decode, were one running
        // Runs any message that a second decode would have posted, so the list below would show
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("http://shop.example/p/7"), sent);
    }

    private static TextView checkText(ScanActivity scan, int child) {
        // The frame layout holds one child per page, and each child has its own check text with
        // the same id; the child index picks which page's view is returned.
        ViewGroup frame = scan.findViewById(R.id.scan_framelayout);
        return frame.getChildAt(child).findViewById(R.id.scan_remember_password_text);
    }

    @Test
    public void tabsCheckBoxRefusedCameraAndTimeout() throws Exception {
        // The text colours of the check box when on (c_ffffff) and when off (c_999999).
        int on = main.getResources().getColor(R.color.c_ffffff), off = main.getResources().getColor(R.color.c_999999);
        ScanActivity scan = openScan();
        // The check box of the camera page (child 1) is stored and shown on the typing page (child 0).
        ((View) checkText(scan, 1).getParent()).performClick();
        assertTrue(scan.getSharedPreferences("Host", 0).getBoolean("scan_iscollect", false));
        scan.findViewById(R.id.scan_bottom_input).performClick();
        assertEquals(on, checkText(scan, 0).getCurrentTextColor());
        scan.findViewById(R.id.scan_top_history).performClick();
        // The history button sends type 5 with an empty productId and closes the screen.
        assertAnswer("5", "");
        assertTrue(scan.isFinishing());

        // Kept for the next scan screen; turned off on the typing page, shown so on the camera page.
        scan = openScan();
        // A new screen reads the stored value and shows the camera page's box as on.
        assertEquals(on, checkText(scan, 1).getCurrentTextColor());
        ((View) checkText(scan, 0).getParent()).performClick();
        assertFalse(scan.getSharedPreferences("Host", 0).getBoolean("scan_iscollect", true));
        scan.findViewById(R.id.scan_bottom_scan).performClick();
        assertEquals(off, checkText(scan, 1).getCurrentTextColor());
        scan.findViewById(R.id.scan_bottom_collect).performClick();
        // The collect button sends type 4 with an empty productId.
        assertAnswer("4", "");
        assertTrue(scan.isFinishing());

        scan = openScan();
        // Without a granted camera permission, the screen asks for it when it opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the permission under request code 1 closes the screen.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());

        scan = openScan();
        scan.findViewById(R.id.scan_top_back).performClick();
        assertTrue(scan.isFinishing());

        // Five minutes without a scan close the screen.
        scan = openScan();
        // Four minutes of idle main looper leave the screen open and one more minute closes it, so
        // the timeout falls after four minutes and no later than five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(scan.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(scan.isFinishing());
    }
}
