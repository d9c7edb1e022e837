/*
 * Stand-in for xUtils' HTTP error (com.lidroid.xutils, not served by any registry).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
