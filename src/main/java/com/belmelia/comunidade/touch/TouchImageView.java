package com.belmelia.comunidade.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers or a double tap, and panned with one finger
 * while zoomed.
 *
 * The chosen scale type places the image as in a plain ImageView; that placement is zoom 1.
 * Internally the view always draws with a MATRIX scale type, built from that placement and the
 * user's zoom and pan. Zoom stays between 1 and MAX_ZOOM, and a zoomed image never leaves a gap
 * at an edge it overflows.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    public interface OnTouchImageViewListener {
        /**
         * Called after every change of zoom or position.
         */
        void onMove();
    }

    /**
     * The scale type asked for. It has no initializer on purpose: ImageView's constructor may
     * already have set it (scaleType attribute) through setScaleType, before this class's own
     * fields are initialised.
     */
    private ScaleType scaleType;
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private float zoom;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchImageViewListener touchImageViewListener;
    /**
     * Last average point of the fingers, in content coordinates (padding removed).
     */
    private PointF lastPoint;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        zoom = 1f;
        lastPoint = new PointF();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                return true;
            }
        });
        // Double tap and drag would fight with the double tap zoom below.
        scaleDetector.setQuickScaleEnabled(false);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Touches are consumed here, so clicks are passed on by hand.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                }
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.touchImageViewListener = listener;
    }

    @Override
    public void setScaleType(ScaleType type) {
        scaleType = type;
        super.setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public boolean isZoomed() {
        return zoom != 1f;
    }

    /**
     * The visible part of the image, as fractions of the image's width and height (0 to 1). The
     * whole image, or no image, gives (0, 0, 1, 1).
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        if (zoomMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        Matrix inverse = new Matrix();
        if (!zoomMatrix.invert(inverse)) {
            return new RectF(0, 0, 1, 1);
        }
        RectF visible = new RectF(0, 0, getContentWidth(), getContentHeight());
        inverse.mapRect(visible);
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        return new RectF(clamp(visible.left / width, 0, 1), clamp(visible.top / height, 0, 1),
                clamp(visible.right / width, 0, 1), clamp(visible.bottom / height, 0, 1));
    }

    /**
     * The centre of the visible part of the image, as fractions of the image's width and height.
     */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * True while the image, zoomed or larger than the view, hides some of itself on that side.
     * ExtendedViewPager asks this before turning a drag into a page change.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoomMatrix == null || getDrawable() == null) {
            return false;
        }
        RectF rect = getImageRect();
        if (direction < 0) {
            return rect.left < -0.5f;
        }
        return rect.right > getContentWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // The image follows the average point of the fingers still down.
        int action = event.getActionMasked();
        int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != liftedIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count > 0) {
            x = x / count - getPaddingLeft();
            y = y / count - getPaddingTop();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                panBy(x - lastPoint.x, y - lastPoint.y);
                lastPoint.set(x, y);
                break;
        }
        return true;
    }

    /**
     * Puts the image back where its scale type places it, at zoom 1.
     */
    private void fitImage() {
        // Reached from ImageView's constructor before init has run.
        if (zoomMatrix == null) {
            return;
        }
        computeBaseMatrix();
        zoom = 1f;
        zoomMatrix.set(baseMatrix);
        applyMatrix();
    }

    /**
     * Places the image in the content area the way ImageView does for the chosen scale type.
     */
    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = getContentWidth();
        float viewHeight = getContentHeight();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        float scaleX = viewWidth / width;
        float scaleY = viewHeight / height;
        switch (scaleType) {
            case CENTER:
            case MATRIX:
                scaleX = scaleY = 1f;
                break;
            case CENTER_CROP:
                scaleX = scaleY = Math.max(scaleX, scaleY);
                break;
            case CENTER_INSIDE:
                scaleX = scaleY = Math.min(1f, Math.min(scaleX, scaleY));
                break;
            case FIT_XY:
                break;
            default:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;
        }

        float spaceX = viewWidth - width * scaleX;
        float spaceY = viewHeight - height * scaleY;
        float offsetX;
        float offsetY;
        switch (scaleType) {
            case MATRIX:
            case FIT_START:
                offsetX = 0;
                offsetY = 0;
                break;
            case FIT_END:
                offsetX = spaceX;
                offsetY = spaceY;
                break;
            default:
                offsetX = spaceX / 2;
                offsetY = spaceY / 2;
                break;
        }
        baseMatrix.setScale(scaleX, scaleY);
        baseMatrix.postTranslate(offsetX, offsetY);
    }

    /**
     * Multiplies the zoom by factor, keeping the point (focusX, focusY) of the content area still.
     * Back at zoom 1 the image returns to its scale-type placement.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = clamp(zoom * factor, 1f, MAX_ZOOM);
        if (newZoom == 1f) {
            zoom = 1f;
            zoomMatrix.set(baseMatrix);
        } else {
            float applied = newZoom / zoom;
            zoom = newZoom;
            zoomMatrix.postScale(applied, applied, focusX, focusY);
            keepInView(true);
        }
        applyMatrix();
    }

    /**
     * Moves the image by (dx, dy), only along the directions in which it is larger than the view.
     */
    private void panBy(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getImageRect();
        if (rect.width() <= getContentWidth()) {
            dx = 0;
        }
        if (rect.height() <= getContentHeight()) {
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        zoomMatrix.postTranslate(dx, dy);
        keepInView(false);
        applyMatrix();
    }

    /**
     * Shifts the image so that, along each direction where it is larger than the view, it covers
     * the view edge to edge. Along a direction where it fits, it is centred when center is true
     * and left where it is otherwise.
     */
    private void keepInView(boolean center) {
        RectF rect = getImageRect();
        float dx = correction(rect.left, rect.right, getContentWidth(), center);
        float dy = correction(rect.top, rect.bottom, getContentHeight(), center);
        zoomMatrix.postTranslate(dx, dy);
    }

    private static float correction(float start, float end, float size, boolean center) {
        if (end - start <= size) {
            return center ? (size - (end - start)) / 2 - start : 0;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        setImageMatrix(zoomMatrix);
        invalidate();
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    /**
     * Where the image is drawn, in content coordinates.
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(rect);
        return rect;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
