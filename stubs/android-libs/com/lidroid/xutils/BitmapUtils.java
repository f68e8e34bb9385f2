/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry here serves: only the members the app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads a picture from its URL off the main thread and sets it on the view. */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * The context is ignored, and display keeps no memory or disk cache, unlike xUtils, so every
     * call downloads the picture again.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.encode(url)).openConnection();
                    final Bitmap bitmap;
                    try {
                        byte[] data = HttpUtils.readAll(conn.getInputStream());
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } finally {
                        conn.disconnect();
                    }
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    android.util.Log.w("BitmapUtils", "can't load " + url, e);
                }
            }
        });
    }
}
