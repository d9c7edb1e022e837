/*
 * Models a payment response: an untyped header and a body carrying ostype, a success flag, an
 * error code and message, and result data. The result data holds the string fields nonce_str,
 * sign, prepay_id and timeStamp. It also holds a nested PayBean order record and an orderInfor
 * string. Callers use the loose string fields or the PayBean depending on which the response
 * filled, so each must be checked for null.
 */
package com.torderix.kr.car.bean;

public class PayBaseBean {

    /**
     * Typed as Object and exposed both as a public field and through getHeader/setHeader, so no
     * header shape is enforced.
     */
    public Object header;

    public Body body;

    public Object getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public void setHeader(Object header) {
        this.header = header;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body{
        private String ostype;

        private boolean isSuccessful;

        private String errorCode;

        private String errorMsg;

        private ResultData resultData;

        public String getOstype() {
            return ostype;
        }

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

        public void setOstype(String ostype) {
            this.ostype = ostype;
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
         * Under a name-based mapper, these fields match keys spelled exactly nonce_str and
         * prepay_id, so renaming them would break the match.
         */
        private String nonce_str;

        private String sign;

        private String prepay_id;

        /**
         * Kept as a String, so any numeric use of timeStamp needs parsing by the caller.
         */
        private String timeStamp;

        private PayBean resultObject;

        private String orderInfor;

        public String getNonce_str() {
            return nonce_str;
        }

        public String getSign() {
            return sign;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public PayBean getResultObject() {
            return resultObject;
        }

        public String getOrderInfor() {
            return orderInfor;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setResultObject(PayBean resultObject) {
            this.resultObject = resultObject;
        }

        public void setOrderInfor(String orderInfor) {
            this.orderInfor = orderInfor;
        }
    }

}
