/*
 * Handles taps on a zoomable image by reading scales, the image view, the displayed bounds and the
 * tap listeners from a PhotoAttacher. A double tap raises the scale one level at the tap point,
 * and a single tap is reported relative to the image or in view coordinates. With no attacher set,
 * both callbacks return false.
 */
package com.belriria.toplay.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoZoomGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoAttacher attacher;

    public PhotoZoomGestureListener(PhotoAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        boolean handled = true;
        if (attacher == null)
            return false;
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Below minimum goes to minimum, from minimum to just under medium goes to medium,
            // anything else goes to maximum; with scales 1, 1.75 and 3, a scale of 1 becomes 1.75,
            // 1.75 becomes 3, and 3 stays 3.
            if (scale < attacher.getMinimumScale()) {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            } else if ((scale >= attacher.getMinimumScale()) && (scale < attacher.getMediumScale())) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else { 
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Returns true whenever an attacher is set, including after a caught
        // ArrayIndexOutOfBoundsException.
        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;
        boolean handled = false; 
        ImageView imageView = attacher.getImageView();
        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Taps inside the displayed image go to the photo listener and end there; with
                // left 100 and width 400, a tap at x 300 gives xTap 0.5.
                if (displayRect.contains(x, y)) {
                    // tap position relative to the displayed image, 0..1 on each axis
                    float xTap = (x - displayRect.left) / displayRect.width();
                    float yTap = (y - displayRect.top) / displayRect.height();
                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xTap, yTap);
                    return true;
                }
            }
        }
        // Other taps go to the view listener with raw view coordinates, and the method returns
        // false.
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
        return handled;
    }
}
