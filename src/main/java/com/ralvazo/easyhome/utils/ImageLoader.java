package com.ralvazo.easyhome.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    private static ImageLoader imageLoader;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context);
        }
        return imageLoader;
    }

    /** Loads the picture at url off the main thread and shows it in the view. */
    public void addTask(String url, ImageView view) {
        BitmapHelp.getBitmapUtils(context).display(view, url);
    }
}
