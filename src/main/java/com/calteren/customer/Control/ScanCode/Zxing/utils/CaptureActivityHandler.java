/*
 * Runs barcode scanning across two threads. This handler, on the main looper, asks the camera for
 * one preview frame at a time and routes it to a DecodeHandler on its own HandlerThread. The
 * DecodeHandler rotates the frame, crops it and decodes it, then posts success or failure back
 * here. Success goes to the fragment, and failure requests the next frame, so only one frame is in
 * flight at a time. quitSynchronously stops both the preview and the decode thread.
 */
package com.calteren.customer.Control.ScanCode.Zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.calteren.customer.Control.ScanCode.Fragment.Fragment_Scan;
import com.calteren.customer.Control.ScanCode.Zxing.camera.CameraManager;
import com.calteren.customer.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Main-thread side of scanning: starts the preview, feeds preview frames to a decode thread and
 * hands a hit to Fragment_Scan.handleDecode. decodeMode: 256 = 1D product/industrial codes,
 * 512 = QR codes (768 = both).
 */
public class CaptureActivityHandler extends Handler {
    private final Fragment_Scan fragment;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    public CaptureActivityHandler(Fragment_Scan fragment, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        // Each bit is tested on its own, so decodeMode 768 collects the 1D list plus QR_CODE.
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & 256) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & 512) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists. Without that, decodeHandler could not be built.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), hints);
        // The preview must be running before the first one-shot frame request. Each frame reaches
        // decodeHandler as R.id.decode, with the width in arg1 and the height in arg2.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            fragment.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
            // A failed decode or a restart asks for exactly one more frame. A success asks for
            // none, so scanning stays paused after a hit until restart_preview arrives.
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Order matters. stopPreview clears the one-shot callback so that no new frame arrives. quit
     * then ends the decode looper after any frame already queued, join waits up to 500 ms, and the
     * last step drops results that were posted in the meantime.
     */
    public void quitSynchronously() {
        cameraManager.stopPreview();
        Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    /** Runs on the decode thread: one NV21 preview frame per R.id.decode message. */
    private class DecodeHandler extends Handler {
        /**
         * One reader serves every frame; it is reset after each attempt.
         */
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper, Map<DecodeHintType, Object> hints) {
            super(looper);
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == R.id.quit) {
                // Ending the looper lets the HandlerThread finish, which the join in
                // quitSynchronously waits for.
                Looper.myLooper().quit();
            } else if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        private void decode(byte[] data, int width, int height) {
            // Turn the luminance plane 90 degrees clockwise to portrait: width and height swap.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) of the landscape frame moves to row x, column height-1-y of a
                    // portrait frame whose width is height. With width 4 and height 2, data index
                    // 0 at (0,0) goes to 0*2+2-1-0 = 1, that is row 0, column 1.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // After the turn, the portrait width is the old height.
            int w = height, h = width;
            Rect rect = new Rect(0, 0, w, h);
            Rect crop = fragment.getCropRect();
            if (crop != null) {
                // The crop is in rotated-frame coordinates, and intersect trims it to the frame.
                // If the two do not overlap, intersect leaves rect as the full frame.
                rect.intersect(crop);
            }
            Result result = null;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, w, h,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // nothing found in this frame
            } finally {
                // Runs in finally, so the reader's state is cleared whether or not a code was
                // found.
                reader.reset();
            }
            // On failure result is null, so decode_failed carries no object.
            Message.obtain(CaptureActivityHandler.this,
                    result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
        }
    }
}
