/*
 * Hands out one lazily created BitmapUtils that every caller shares.
 */
package com.ralvazo.easyhome.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    private BitmapHelp() {

    }

    /**
     * Only the context from the first call is used, and later calls return the existing instance
     * and ignore their argument.
     */
    public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
