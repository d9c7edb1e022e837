/*
 * Holds an isPDF flag kept as a String rather than a boolean, and an int imageCount that reads 0
 * when never set.
 */
package com.torderix.kr.car.bean;

public class HardwareBean {
    private String isPDF;

    private int imageCount;

    public int getImageCount() {
        return imageCount;
    }

    public String getIsPDF() {
        return isPDF;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setIsPDF(String isPDF) {
        this.isPDF = isPDF;
    }
}
