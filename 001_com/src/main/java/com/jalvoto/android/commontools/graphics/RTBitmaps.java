package com.jalvoto.android.commontools.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers only; the class cannot be instantiated.
 */
public class RTBitmaps {
    private RTBitmaps() {
    }

    /**
     * reqWidth limits both width and height. Zero or less decodes at full size.
     */
    public static Bitmap downloadBitmap(String url, int reqWidth) throws IOException {
        final BitmapFactory.Options options;
        InputStream bitmapStream;
        Bitmap result;
        HttpURLConnection connection;

        final URL imageUrl = new URL(url);

        if (reqWidth > 0) {
            BitmapFactory.Options justBoundsOptions = new BitmapFactory.Options();

            justBoundsOptions.inJustDecodeBounds = true;

            connection = (HttpURLConnection) imageUrl.openConnection();

            connection.setDoInput(true);
            connection.connect();
            InputStream boundsStream = connection.getInputStream();
            BitmapFactory.decodeStream(boundsStream, null, justBoundsOptions);
            boundsStream.close();
            connection.disconnect();

            // The bounds-only decode consumed the first stream, so the image is requested a second
            // time for the real decode.
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            bitmapStream = connection.getInputStream();

            /* Calculate inSampleSize to do a fast scale */
            int inSampleSize = calculateInSampleSize(justBoundsOptions, reqWidth);

            /* Reconfigure for minus-size image */
            options = new BitmapFactory.Options();

            options.inSampleSize = inSampleSize;
        } else {
            connection = (HttpURLConnection) imageUrl.openConnection();

            connection.setDoInput(true);
            connection.connect();

            bitmapStream = connection.getInputStream();

            options = null;
        }

        // Returns null if the data cannot be decoded.
        result = BitmapFactory.decodeStream(bitmapStream, null, options);
        bitmapStream.close();
        connection.disconnect();

        return result;
    }

    //region Util

    /***
     * Calculates a minimum in-sample size to render the given bitmap into the specified maximum dimension
     * @param options The options reference returned by a minus-memory size bitmap factory method
     * @param maxDimension The dimension (width and height) in pixels the output bitmap should fit into
     * @return The inSampleSize needed to bring the output bitmap into the bounds of the requested size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxDimension) {
        int inSampleSize;

        /* Raw height and width of image */
        final int height = options.outHeight;
        final int width = options.outWidth;

        // When the bounds decode failed, outWidth and outHeight are -1, so this yields 1.
        if (height > maxDimension || width > maxDimension) {
            double scale = 1;

            int desiredDimension = maxDimension;
            int largestDimension = Math.max(height, width);

            scale = desiredDimension / (double) largestDimension;

            // Rounds to the nearest power of two, so the output can land on either side of
            // maxDimension. 4000 with max 1000 gives scale 0.25, exponent 2, inSampleSize 4. 1400
            // with max 1000 gives scale 0.71, exponent 0, inSampleSize 1.
            int exponent = (int) Math.round(Math.log(scale) / Math.log(0.5));
            inSampleSize = (int) Math.pow(2, exponent);
        } else {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Samples the same way as downloadBitmap. An IOException returns null.
     */
    public static Bitmap decodeFileSampled(File file, int reqWidth) {
        Bitmap result;

        if (reqWidth > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;

                /* Load for evaluation */
                FileInputStream inputStream = new FileInputStream(file);

                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                /* Calculate output size */
                int inSampleSize = calculateInSampleSize(options, reqWidth);

                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                /* Load for render */
                inputStream = new FileInputStream(file);

                result = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

            } catch (IOException e) {
                result = null;
            }
        } else {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        return result;
    }

    /***
     * Writes the bitmap provided to the provided file location.  If bitmap is null, the file is deleted
     * @param bitmap The bitmap to write to the specified file, or null to delete the specified file
     * @param quality The quality of the bitmap (0-100).  The higher the number, the better the quality and the larger the file.  This is ignored on null bitmap
     * @param file The file location to store this bitmap as.
     * @throws IOException
     */
    public static void saveBitmap(Bitmap bitmap, int quality, File file) throws IOException {
        if (bitmap != null) {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Always JPEG whatever the file name, so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            outputStream.flush();
            outputStream.close();
        } else {
            file.delete();
        }
    }

    /***
     * Returns a grayscale copy of the given bitmap.  If you don't need the original bitmap, make sure to recycle it
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap result;

        int bitmapHeight = bitmap.getHeight();

        // The copy is ARGB_8888 whatever the source config. The source bitmap itself is not
        // changed.
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();

        colorMatrix.setSaturation(0); /* 0=grayscale, 1=normal. 2 or more=oversaturated */

        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }

    //endregion
}
