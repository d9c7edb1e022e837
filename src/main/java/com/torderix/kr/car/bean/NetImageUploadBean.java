/*
 * Pairs a token string with imageMaxCount, an int cap that reads 0 until it is set.
 */
package com.torderix.kr.car.bean;

public class NetImageUploadBean {
    private String token;

    private int imageMaxCount;

    public int getImageMaxCount() {
        return imageMaxCount;
    }

    public String getToken() {
        return token;
    }

    public void setImageMaxCount(int imageMaxCount) {
        this.imageMaxCount = imageMaxCount;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
