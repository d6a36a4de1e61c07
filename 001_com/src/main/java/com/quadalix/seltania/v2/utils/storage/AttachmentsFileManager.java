/*
 * Attachment storage helpers. They resolve the private attachments folder, copy files, re-encode
 * bitmaps as JPEG, and read or write whole files as byte arrays. Each method is static and keeps
 * no shared state; the only shared resource is the folder on disk. The byte helpers, copyFile and
 * the final JPEG write all close their streams in finally blocks, through closeQuietly where a
 * close failure must not hide the result.
 */
package com.quadalix.seltania.v2.utils.storage;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AttachmentsFileManager {
    public static final String draftFileName = "attachment.draft";
    /**
     * Name of the subfolder that getAttachmentsDir creates under the app's internal files
     * directory.
     */
    public static final String attachmentsDirName = "attachments";
    public static final String fileProviderAuthority = "com.quadalix.seltania.fileprovider";

    /**
     * Only a writable mount counts; a read-only mount returns false like any other state.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

        }
        return false;
    }

    /**
     * Synchronized so that callers on different threads do not check for and create the folder at
     * the same moment. The folder lives in internal storage, so it does not depend on
     * isExternalStorageMounted.
     */
    public static synchronized File getAttachmentsDir() {
        File attachmentsDir = new File(A2DOApplication.getContext().getFilesDir(), attachmentsDirName);
        if (!attachmentsDir.exists()) {
            attachmentsDir.mkdirs();
        }
        return attachmentsDir;
    }

    /**
     * The output stream is opened inside the first try, so the input is still closed if the
     * destination cannot be created. The channels copy the source from offset 0 for its current
     * size.
     */
    public static void copyFile(@NonNull File srcFile, @NonNull File dstFile) throws IOException {
        FileInputStream inStream = new FileInputStream(srcFile);
        try {
            FileOutputStream outStream = new FileOutputStream(dstFile);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Returns false for a null bitmap. Any existing target is deleted first, so a failed write
     * leaves no stale file behind.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, int maxSize, @NonNull File file) {
        if (bitmap == null) {
            return false;
        }
        if (file.exists()) {
            file.delete();
        }
        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();

        if (maxSize != -1) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
            }
            return false;
        }

        // Lower the JPEG quality in steps of 5 until the output drops below 512000 bytes or quality reaches 40
        int quality = 105;
        int size = 512 * 1000;
        // Worked case: quality starts at 105 so the first pass encodes at 100. Passes follow at
        // 95, 90 and so on; at 45 the loop runs once more and encodes at 40, then stops. That is
        // at most 13 encodes, and the last buffer is kept even if it is still 512000 bytes or
        // larger.
        while (size >= 512 * 1000 && quality > 40) {
            try {
                // Reset clears the previous attempt, so size measures only the current quality's
                // output.
                bytesOutputStream.flush();
                bytesOutputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            quality = quality - 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytesOutputStream);
            size = bytesOutputStream.size();
            if (Log.FILE_LOGGING_ENABLED) {
                Log.debug("IMAGE COMPRESS", "Quality: " + quality);
                Log.debug("IMAGE COMPRESS", "Size: " + size);
            }
        }

        // Writes the last buffer in one call; returns true only when the write and close succeed.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytesOutputStream.toByteArray());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * The array is sized from file.length() cast to int. The first read may return fewer bytes, so
     * the remainder is read into a scratch buffer and copied in at offset size - remain. For
     * example, with a 10-byte file and 6 bytes on the first read, the next chunk lands at index 6.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];

        FileInputStream fis = new FileInputStream(file);
        try {
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fis.close();
        }
        return bytes;
    }

    /**
     * Replaces any earlier contents of the file. Closing in finally releases the descriptor when
     * the write throws.
     */
    public static void writeFileBytes(byte[] bytes, File file) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bos.write(bytes);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    /**
     * Null-tolerant close that logs an IOException instead of throwing, so it can run in finally
     * after a return value is set.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
