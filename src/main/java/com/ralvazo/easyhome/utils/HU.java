/*
 * Provides one lazily created HttpUtils subclass instance that every caller shares.
 */
package com.ralvazo.easyhome.utils;

import com.lidroid.xutils.HttpUtils;

public class HU extends HttpUtils{
    private static HU hu;

    public static HU getInstance(){
        if(hu==null){
            hu=new HU();
        }
        return hu;
    }

}
