/*
 * Stand-in for xUtils' response holder (com.lidroid.xutils, not served by any registry): result is
 * the answer's body text.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
}
