/*
 * Decodes images with BitmapFactory into downsampled thumbnails, full bitmaps and notification
 * icons, and compresses bitmaps to JPEG bytes. Both thumbnail methods first decode only the
 * bounds. They then double a power-of-two sample size while the halved dimensions stay past
 * THUMBNAIL_MAX_WIDTH and THUMBNAIL_MAX_HEIGHT, and decode again with that sample size.
 * generateNotificationIcon loads the whole file through loadBitmap and scales it to the platform's
 * notification large-icon dimensions from the application context's resources.
 */
package com.quadalix.seltania.v2.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.quadalix.seltania.A2DOApplication;

public class ImageUtils {

    public static final int DEFAULT_THUMBNAIL_SIZE = 30;
    public static final int THUMBNAIL_MAX_WIDTH = 40;
    public static final int THUMBNAIL_MAX_HEIGHT = 25;

    public static android.graphics.Bitmap createThumbnailFromFile(String file) {
        try {
            /*
             * First decode with inJustDecodeBounds=true to check dimensions
             */
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(new File(file));
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }

            float width = options.outWidth;
            float height = options.outHeight;
            int inSampleSize = 1;

            // Halving continues only while both halves are still over their limits. Example for
            // 1600x1000: it gives 800x500, 400x250, 200x125, 100x62.5, then 50x31.25 with sample
            // size 32, and stops because 25 is not over 40. If the bounds decode fails, the
            // reported size stays too small to enter the loop and the sample size stays 1.
            while (!(width / 2 <= THUMBNAIL_MAX_WIDTH) && !(height / 2 <= THUMBNAIL_MAX_HEIGHT)) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }

            /*
             * Decode bitmap with inSampleSize set
             */

            final BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = inSampleSize;
            // A fresh stream is needed because the first one was read for the bounds and then
            // closed.
            FileInputStream in2 = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                closeQuietly(in2);
            }
        } catch (FileNotFoundException e) {
            // Only a missing or unopenable file is caught here, and it yields null.
            Log.error("ERROR", "generateThumbnailFromFile: " + e.toString());
        }
        return null;
    }

    public static Bitmap createThumbnailFromBytes(byte[] imageData) {

        /*
         * Create a thumbnail
         */

        int sampleSize = 1;
        int width;
        int height;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        width = options.outWidth;
        height = options.outHeight;

        // Same halving as the file variant, but with integer division and >=, so halves exactly at
        // the limits still halve. For example, 80x50 gives sample size 2 here and 1 from a file.
        while ((((width / 2) >= THUMBNAIL_MAX_WIDTH)) && ((height / 2) >= THUMBNAIL_MAX_HEIGHT)) {
            width = width / 2;
            height = height / 2;

            sampleSize *= 2;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(imageData,
                0, imageData.length, opts);

    }

    public static byte[] compressBitmapToJpeg(Bitmap bitmap, int maxquality) {

        if (bitmap == null)
            return null;

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // maxquality goes to Bitmap.compress unchanged as the JPEG quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxquality, bos);

        return bos.toByteArray();
    }

    /**
     * Decodes the whole image file; null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String file) {
        return BitmapFactory.decodeFile(file);
    }

    /**
     * The picture scaled to the size of a notification's large icon; null when the file cannot be
     * decoded.
     */
    public static Bitmap generateNotificationIcon(String file) {
        Bitmap bitmap = loadBitmap(file);

        if (bitmap == null)
            return null;

        Resources res = A2DOApplication.getContext().getResources();
        // The last argument turns on filtering while scaling; the aspect ratio is not kept if the
        // source shape differs from the icon's.
        return Bitmap.createScaledBitmap(bitmap,
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
    }

    private static void closeQuietly(FileInputStream in) {
        try {
            // Called from finally blocks, so a close failure is swallowed rather than replacing
            // the method's result.
            in.close();
        } catch (IOException e) {
            // nothing more can be done here
        }
    }
}
