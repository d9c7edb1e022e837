/*
 * Stand-in for xUtils' request methods (com.lidroid.xutils, not served by any registry).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only POST here, where xUtils also lists GET, PUT, DELETE and others.
     */
    public enum HttpMethod {POST}
}
