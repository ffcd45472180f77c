package com.calteren.customer.Control.ScanCode.Zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera (old android.hardware.Camera API) in portrait, with one-shot preview frames.
 * openDriver runs on a background thread, the rest on the main thread, hence the synchronization.
 */
public class CameraManager {
    private final Context context;
    private Camera camera;
    private Point cameraResolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera c = Camera.open();
        if (c == null) {
            throw new IOException("No back camera");
        }
        camera = c;
        c.setPreviewDisplay(holder);
        c.setDisplayOrientation(90);
        // Preview sizes are landscape: compare with the screen's long side as width.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = Math.max(dm.widthPixels, dm.heightPixels), screenH = Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Parameters parameters = c.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - screenW) + Math.abs(size.height - screenH);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            c.setParameters(parameters);
        }
        cameraResolution = new Point(best.width, best.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** The preview size: x = width, y = height (landscape, as the camera delivers frames). */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /** Asks for one preview frame; it reaches handler as obtainMessage(message, width, height, data). */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }
}
