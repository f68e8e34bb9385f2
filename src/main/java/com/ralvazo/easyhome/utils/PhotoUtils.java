/*
 * Photo helpers: a folder on external storage for the app's pictures, writing a bitmap into it as
 * JPEG, uploading a file to a URL as one multipart/form-data part, and a stream copy. The upload
 * uses the copy, and so does the asset reader in the same package. The save and upload catch IO
 * failures and log them, so their callers get no file or a null answer rather than an exception.
 */
package com.ralvazo.easyhome.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUtils {
    private static final String PATH_PHOTO = "/data/com.ralvazo.easyhome/photo";

    /** The app's photo folder on external storage. */
    public File getDirectory() {
        // PATH_PHOTO's leading slash does not make it absolute here: File(parent, child) resolves
        // it under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), PATH_PHOTO);
        // Creates the folder and any missing parents; a false return, as when the folder already
        // exists, is not checked.
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap as tmp.jpg into getDirectory(). */
    public void saveBitmap(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(new File(getDirectory(), "tmp.jpg"));
            try {
                // JPEG quality is 90 of 100; the finally closes the file even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("PhotoUtils", "can't save the photo", e);
        }
    }

    /** POSTs the file as the multipart/form-data field uploadlogo; the answer's body, or null on failure. */
    public String uploadFile(String url, String path) {
        // The boundary must not occur in the body; using the current time in milliseconds makes it
        // differ from one upload to the next.
        String boundary = "----" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // The body is the opening boundary, the part headers, a blank line, the file
                // bytes, then the closing boundary ending in --.
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"uploadlogo\"; filename=\""
                        + new File(path).getName() + "\"\r\n");
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                // copy closes the file stream when done but leaves out open, so the closing
                // boundary can still be written.
                copy(new FileInputStream(path), out);
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                out.close();
                // Any status other than 200 counts as failure, including other 2xx codes.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                copy(conn.getInputStream(), result);
                return result.toString("UTF-8");
            } finally {
                // Runs on every path out of the inner try, including the early null return on a
                // non-200 status.
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e("PhotoUtils", "upload failed", e);
            return null;
        }
    }

    /** Copies all of in to out, then closes in. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            // The loop ends when read returns -1 at end of stream; each chunk of n bytes is
            // written as read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
