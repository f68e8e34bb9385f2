package com.ralvazo.easyhome.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AssetsUtils {

    /** The asset's text as UTF-8, or "" when it can't be read. */
    public static String readAssets(Context context, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PhotoUtils.copy(context.getAssets().open(name), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
