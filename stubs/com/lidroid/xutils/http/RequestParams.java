// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the file parts of a multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;

public class RequestParams {

    private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    /** Read by HttpUtils to write the body. */
    public LinkedHashMap<String, File> getFileParams() {
        return files;
    }
}
