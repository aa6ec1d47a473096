// Small replacement of the xUtils HTTP exception, written for this project.
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
