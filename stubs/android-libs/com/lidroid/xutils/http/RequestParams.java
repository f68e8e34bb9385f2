/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry here serves: only the members the app calls. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Body parameters of a request: each file under its field name. */
public class RequestParams {
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String key, File file, String mimeType) {
        files.put(key, file);
    }
}
