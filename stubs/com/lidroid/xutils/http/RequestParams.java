// Small replacement of the xUtils request parameters, written for this project: form fields sent as UTF-8 x-www-form-urlencoded.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only string body fields are kept; xUtils also takes files, headers and query parameters.
 */
public class RequestParams {
    private final List<String[]> body = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }

    /** The fields as a form body; a null value is sent empty. */
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : body) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }
}
