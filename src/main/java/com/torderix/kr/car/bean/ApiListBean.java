/*
 * Carries one API entry: a code, its data as a string and an int request method. All three are set
 * together through the constructor and can be changed through setters. Because it implements
 * Serializable, instances can travel through Java serialization, so every field type must stay
 * serializable.
 */
package com.torderix.kr.car.bean;

import java.io.Serializable;

public class ApiListBean implements Serializable {

    private String apiCode;

    private String apiData;

    private int apiRequestMethod;

    public ApiListBean(String apiCode, String apiData, int apiRequestMethod) {
        this.apiCode = apiCode;
        this.apiData = apiData;
        this.apiRequestMethod = apiRequestMethod;
    }

    public String getApiCode() {
        return apiCode;
    }

    public String getApiData() {
        return apiData;
    }

    public int getApiRequestMethod() {
        return apiRequestMethod;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setApiData(String apiData) {
        this.apiData = apiData;
    }

    public void setApiRequestMethod(int apiRequestMethod) {
        this.apiRequestMethod = apiRequestMethod;
    }
}
