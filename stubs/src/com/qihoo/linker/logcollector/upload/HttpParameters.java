/*
 * Stand-in for the log collector's upload parameters (the Qihoo log collector, which no registry
 * serves here): the key/value pairs sent with each log upload, as URL query text.
 */
package com.qihoo.linker.logcollector.upload;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParameters {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    /** Appends the parameters to a URL's query. */
    public String appendTo(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
