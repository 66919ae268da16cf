package hk.edu.garderio.aic.basic_dhs.View;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that zooms by pinch, between its fitted size and four times that. A touch that is not
 * a pinch is handled as usual, so a tap reaches the click listener; a pinch does not.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger ends the press begun by the first, so lifting them is not a tap.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1)
            return true;
        return super.onTouchEvent(event);
    }
}
