// Stand-in for the afinal library (not served by any registry): only what this app calls.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form parameters of a FinalHttp post. */
public class AjaxParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Adds (or replaces) a parameter; a null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** The parameters form-encoded in UTF-8: k1=v1&k2=v2. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
