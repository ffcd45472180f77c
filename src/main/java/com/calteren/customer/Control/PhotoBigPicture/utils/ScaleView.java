/*
 * Makes an ImageView pinch-zoomable. Every touch goes to a ScaleGestureDetector, and each scale
 * step it reports is folded into one matrix that the view draws with.
 */
package com.calteren.customer.Control.PhotoBigPicture.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that zooms its picture with two fingers. */
public class ScaleView extends ImageView {
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector detector;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view applies setImageMatrix only when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Each step multiplies onto the stored matrix around the fingers' focus point, so
                // the zoom accumulates: two steps of 1.1 give 1.21. Nothing caps it at either end.
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims every touch, so the view keeps getting the move events of a
        // gesture after its first down.
        return true;
    }
}
