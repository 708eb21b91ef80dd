// Stand-in for the Meiqia SDK's PhotoView (com.meiqia): holds the photo tap listener type.
package com.meiqia.meiqiasdk.third.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {

        /** x and y are the tap position as fractions (0..1) of the view's width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
