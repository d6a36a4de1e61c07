/*
 * An image view that shows bitmaps and bitmap resources in grayscale: both setters convert the
 * image with RTBitmaps.toGrayscale and hand the gray copy to the superclass as a bitmap, while a
 * null bitmap or resource 0 clears the image.
 */
package com.jalvoto.android.commontools.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class RTGrayscaleImageView
        extends AppCompatImageView {

    public RTGrayscaleImageView(Context context) {
        super(context);
    }

    public RTGrayscaleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RTGrayscaleImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Bitmap grayscaleBitmap;

        if (bitmap != null) {
            // The gray copy is a new bitmap; the caller's bitmap is left as it was and is not
            // recycled here.
            grayscaleBitmap = RTBitmaps.toGrayscale(bitmap);
            super.setImageBitmap(grayscaleBitmap);
        } else {
            super.setImageResource(0);
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        Bitmap grayscaleBitmap;

        if (resId != 0) {
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), resId);
            // decodeResource gives null for drawables it cannot decode as a bitmap, such as vector
            // or shape XML; those take the normal resource path and are shown in colour.
            if (originalBitmap == null) {
                super.setImageResource(resId);
                return;
            }
            grayscaleBitmap = RTBitmaps.toGrayscale(originalBitmap);
            super.setImageBitmap(grayscaleBitmap);
        } else {
            // Resource 0 goes to the superclass, which leaves the view with no image.
            super.setImageResource(resId);
        }
    }
}
