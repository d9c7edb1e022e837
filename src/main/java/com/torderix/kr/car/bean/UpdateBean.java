/*
 * Models an update-check response: a header with a code, and a body. The body carries version,
 * ostype, appCode, productCode and channelCode, a success flag, an error code and message, and
 * result data. The result data gives isUpdate, constraintUpdate and version as ints, plus url,
 * describe and versionUrl as strings. Callers go body, then isSuccessful, then resultData before
 * reading any update field, since each level may be null.
 */
package com.torderix.kr.car.bean;

public class UpdateBean {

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

   public static class Body {
       /**
        * Body's version is a String while ResultData's version is an int, so comparing the two
        * needs a conversion.
        */
       private String version;

       private boolean isSuccessful;

       private String ostype;

       private String appCode;

       private String productCode;

       private String channelCode;

       private String errorCode;

       private String errorMsg;

       private ResultData resultData;

       public String getAppCode() {
           return appCode;
       }

       public String getChannelCode() {
           return channelCode;
       }

       public String getErrorCode() {
           return errorCode;
       }

       public String getErrorMsg() {
           return errorMsg;
       }

       public String getOstype() {
           return ostype;
       }

       public String getProductCode() {
           return productCode;
       }

       public ResultData getResultData() {
           return resultData;
       }

       public String getVersion() {
           return version;
       }

       public boolean isSuccessful() {
           return isSuccessful;
       }

       public void setAppCode(String appCode) {
           this.appCode = appCode;
       }

       public void setChannelCode(String channelCode) {
           this.channelCode = channelCode;
       }

       public void setErrorCode(String errorCode) {
           this.errorCode = errorCode;
       }

       public void setErrorMsg(String errorMsg) {
           this.errorMsg = errorMsg;
       }

       public void setOstype(String ostype) {
           this.ostype = ostype;
       }

       public void setProductCode(String productCode) {
           this.productCode = productCode;
       }

       public void setResultData(ResultData resultData) {
           this.resultData = resultData;
       }

       public void setSuccessful(boolean successful) {
           isSuccessful = successful;
       }

       public void setVersion(String version) {
           this.version = version;
       }
   }


   public static class ResultData{

        /**
         * isUpdate and constraintUpdate are ints rather than booleans, and both read 0 when
         * absent. What each value means is set by the producer and is not checked here.
         */
        private int isUpdate;

        /**
         * Kept as an int, so numeric comparisons work directly, for example 12 > 11. It reads 0
         * when absent.
         */
        private int version;

        private int constraintUpdate;

        /**
         * url and versionUrl are separate strings. Nothing here says which one a caller should use
         * or requires either to be set.
         */
        private String url;

        private String describe;

       private String versionUrl;

       public int getConstraintUpdate() {
           return constraintUpdate;
       }

       public String getDescribe() {
           return describe;
       }

       public int getIsUpdate() {
           return isUpdate;
       }

       public String getUrl() {
           return url;
       }

       public int getVersion() {
           return version;
       }

       public void setConstraintUpdate(int constraintUpdate) {
           this.constraintUpdate = constraintUpdate;
       }

       public void setDescribe(String describe) {
           this.describe = describe;
       }

       public void setIsUpdate(int isUpdate) {
           this.isUpdate = isUpdate;
       }

       public void setUrl(String url) {
           this.url = url;
       }

       public void setVersion(int version) {
           this.version = version;
       }

       public String getVersionUrl() {
           return versionUrl;
       }

       public void setVersionUrl(String versionUrl) {
           this.versionUrl = versionUrl;
       }
   }

    public static class Header {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
