// Stand-in for the Meiqia SDK's PhotoView (com.meiqia): an ImageView that reports taps (no zooming).
package com.meiqia.meiqiasdk.third.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
    private float lastX;
    private float lastY;
    private boolean longPressed;

    public PhotoView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            longPressed = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        longPressed = true;
        return super.performLongClick();
    }

    /**
     * A tap (a click that did not follow a long press) goes to the photo tap listener.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        boolean afterLongPress = longPressed;
        longPressed = false;
        if (photoTapListener != null && !afterLongPress) {
            float x = getWidth() > 0 ? lastX / getWidth() : 0f;
            float y = getHeight() > 0 ? lastY / getHeight() : 0f;
            photoTapListener.onPhotoTap(this, x, y);
            return true;
        }
        return handled;
    }
}
