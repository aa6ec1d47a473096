// Small replacement of the xUtils request type, written for this project: only the method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST; xUtils also lists PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod { GET, POST }
}
