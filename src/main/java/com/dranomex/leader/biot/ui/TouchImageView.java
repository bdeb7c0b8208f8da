package com.dranomex.leader.biot.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image into the view and lets the user pan with one finger and zoom
 * with two (pinch), from the fitted size up to MAX_ZOOM times it.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private final PointF mLastPoint = new PointF();
    private boolean mDragging;
    // Scale that fits the whole image into the view; zoom is measured relative to it.
    private float mFitScale = 1f;
    private float mZoom = 1f;
    // Zoom requested before the view had a size or an image, applied on the next fit.
    private float mPendingZoom = 0f;
    private float mPendingX;
    private float mPendingY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = newZoom / mZoom;
                mZoom = newZoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it (zoom 1), then applies a pending zoomTo.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        mFitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        mZoom = 1f;
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((viewWidth - imageWidth * mFitScale) / 2f, (viewHeight - imageHeight * mFitScale) / 2f);
        if (mPendingZoom > 0) {
            float zoom = mPendingZoom;
            mPendingZoom = 0f;
            zoomTo(zoom, mPendingX, mPendingY);
        } else {
            applyMatrix();
        }
    }

    /**
     * Zooms to zoom times the fitted size and centres the image point (imageX, imageY) in the
     * view, as far as the image edges allow.
     */
    public void zoomTo(float zoom, float imageX, float imageY) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            mPendingZoom = zoom;
            mPendingX = imageX;
            mPendingY = imageY;
            return;
        }
        mZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        float scale = mFitScale * mZoom;
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f - imageX * scale, getHeight() / 2f - imageY * scale);
        applyMatrix();
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Keeps the image edges from moving inside the view; an image smaller than the view stays
     * centred on that axis.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            float[] values = new float[9];
            mMatrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float imageWidth = drawable.getIntrinsicWidth() * scale;
            float imageHeight = drawable.getIntrinsicHeight() * scale;
            float dx = fixTranslation(values[Matrix.MTRANS_X], getWidth(), imageWidth);
            float dy = fixTranslation(values[Matrix.MTRANS_Y], getHeight(), imageHeight);
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    private static float fixTranslation(float translation, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        if (translation < viewSize - imageSize) {
            return viewSize - imageSize - translation;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastPoint.set(event.getX(), event.getY());
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastPoint.x, event.getY() - mLastPoint.y);
                    applyMatrix();
                }
                mLastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }
}
