/*
 * Holds a header and body response. The body reports success, or an error code and message, and
 * carries result data with a list of image entries. Each entry pairs an image ID with an int time.
 * Callers read body, then resultData, then info. Any level can be null, since nothing here fills
 * defaults.
 */
package com.torderix.kr.car.bean;

import java.util.List;

public class AdsBean {

    /**
     * Read directly as a public field. Unlike body, it has no getter or setter.
     */
    public Header header;

    public Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Header{

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class Body{

        /**
         * The accessor pair is isSuccessful and setSuccessful, following boolean bean naming
         * rather than getIsSuccessful.
         */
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
         * Stays null when no list was set, so check it before iterating.
         */
        private List<ImageInfo> info;

        private String msg;

        public List<ImageInfo> getInfo() {
            return info;
        }

        public String getMsg() {
            return msg;
        }

        public void setInfo(List<ImageInfo> info) {
            this.info = info;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class ImageInfo{

        /**
         * The field keeps the capitalised name ImageID, while its accessors are getImageID and
         * setImageID.
         */
        private String ImageID;

        private int time;

        public String getImageID() {
            return ImageID;
        }

        public int getTime() {
            return time;
        }

        public void setImageID(String imageID) {
            ImageID = imageID;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
