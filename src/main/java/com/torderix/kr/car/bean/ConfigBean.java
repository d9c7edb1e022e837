/*
 * Models a configuration response: a header and a body that reports success, or an error code and
 * message. The body carries result data holding an untyped map, a URL, an md5 string, an int
 * version and rows of ApiListBean entries. One response can therefore deliver a list of API
 * entries together with those values. Callers go body, then resultData, then rows, checking each
 * level for null.
 */
package com.torderix.kr.car.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigBean {

    private Header header;

    private Body body;

    public Body getBody() {
        return body;
    }

    public Header getHeader() {
        return header;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public static class Header{
        private String code;
    }

    public static class Body{

        private boolean isSuccessful;

        private String errorCode;

        private String errorMsg;

        private ResultData resultData;

        public boolean isSuccessful() {
            return isSuccessful;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResultData getResultData() {
            return resultData;
        }

        public void setSuccessful(boolean successful) {
            isSuccessful = successful;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setResultData(ResultData resultData) {
            this.resultData = resultData;
        }
    }

    public static class ResultData{

        /**
         * Typed as Object, so Gson fills it by JSON shape, for example a LinkedTreeMap for a JSON
         * object. Readers must check the type before casting.
         */
        @SerializedName("map")
        private Object map;

        private String url;

        private String md5;

        /**
         * Each row is built as an ApiListBean. Row keys therefore land only when named apiCode,
         * apiData and apiRequestMethod, matching that class's fields.
         */
        private List<ApiListBean> rows;

        /**
         * Kept as an int, so it reads 0 when the response leaves it out.
         */
        private int version;

        public Object getMap() {
            return map;
        }

        public String getUrl() {
            return url;
        }

        public List<ApiListBean> getRows() {
            return rows;
        }

        public int getVersion() {
            return version;
        }

        public void setMap(Object map) {
            this.map = map;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setRows(List<ApiListBean> rows) {
            this.rows = rows;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }


}
