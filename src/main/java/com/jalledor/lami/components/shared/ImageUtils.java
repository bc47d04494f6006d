/*
 * Re-encodes a picture file as a JPEG at quality 30 in outFile. Large sources are downsampled by a
 * factor derived from the file size. Any failure is logged rather than thrown, so callers cannot
 * tell whether outFile was written.
 */
package com.jalledor.lami.components.shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static void compressTo(Uri uri, File outFile) {
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options outOptions = new BitmapFactory.Options();
            outOptions.inJustDecodeBounds = true;
            String srcPath = uri.getPath();

            File temp = new File(srcPath);

            long srcSize = temp.length();
            long destSize = 200 * 1024; // 200K
            // Files under 200K are decoded at full resolution and are still re-encoded below.
            if (srcSize < destSize) {
                // small image, no need to be compressed.
            } else {
                int srcHeight = outOptions.outHeight;
                int srcWidth = outOptions.outWidth;
                // The sample factor aims the decoded size at destSize, and adding 0.5 before
                // truncation rounds it: an 800K source gives sqrt(4) = 2, so inSampleSize is 2. A
                // 1000K source gives about 2.24, which also becomes 2.
                double scale = Math.sqrt(1.0f * srcSize / destSize);
                outOptions.outHeight = (int) (srcHeight / scale);
                outOptions.outWidth = (int) (srcWidth / scale);
                outOptions.inSampleSize = (int) (scale + 0.5);
            }

            outOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(srcPath, outOptions);
            // decodeFile returns null for unreadable or non-image files, and throwing here sends
            // that case to the logging catch.
            if (bitmap == null) {
                throw new IOException("Failed to decode " + srcPath);
            }

            fos = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            Log.d("LAMI", "Compress file to " + outFile.getAbsolutePath());
            fos.close();
        } catch (IOException e) {
            Log.e("LAMI", "Failed to compress picture", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // Runs after the finally block, so it also runs when writing failed.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
