/*
 * Describes an API entry: a code, a URL, an int status and a nested data block. The data block
 * holds an int type, two strings, an untyped obj and a list of key/value entries. Each of those
 * entries carries its own int type and a class type given as a string. Which fields are filled
 * depends on what produced the data; the class itself checks nothing.
 */
package com.torderix.kr.car.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseApi {
    private String apiCode;

    private String apiUrl;

    private ApiData apiData;

    private int status;

    public String getApiCode() {
        return apiCode;
    }

    public ApiData getApiData() {
        return apiData;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setApiData(ApiData apiData) {
        this.apiData = apiData;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ApiData{
        private int type;

        private String str;

        private String content;

        /**
         * Typed as Object, so Gson fills it by the JSON shape it finds: a map for a JSON object, a
         * list for an array, or a Double for a number. Callers must check the runtime type before
         * casting.
         */
        @SerializedName("obj")
        private Object obj;

        private List<ApiArray> arr;

        public int getType() {
            return type;
        }

        public String getStr() {
            return str;
        }

        public String getContent() {
            return content;
        }

        public Object getObj() {
            return obj;
        }

        public List<ApiArray> getArr() {
            return arr;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStr(String str) {
            this.str = str;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        public void setArr(List<ApiArray> arr) {
            this.arr = arr;
        }
    }


    public static class ApiArray{
        private int type;

        /**
         * The class type is only a string here; turning it into a real type is left to whoever
         * reads the entry.
         */
        private String classType;

        private String key;

        private String value;

        public int getType() {
            return type;
        }

        public String getClassType() {
            return classType;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setClassType(String classType) {
            this.classType = classType;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
