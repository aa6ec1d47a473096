// Small replacement of the xUtils response holder, written for this project.
package com.lidroid.xutils.http;

/**
 * Only the result is kept; xUtils also holds the status and headers.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
