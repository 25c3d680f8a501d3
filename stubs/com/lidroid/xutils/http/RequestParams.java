/* Stand-in for xUtils 2 (no registry serves it): only the members this app calls. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** body parts in order: a String value or a File */
    public final Map<String, Object> body = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        body.put(name, value);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        body.put(name, file);
    }
}
