/*
 * Upload request made of a header that carries a code and a body that carries the list of stored
 * Bluetooth records. The nested classes give the request its separate header and body objects,
 * each filled through setters.
 */
package com.torderix.kr.car.bean;

import com.torderix.kr.car.database.BlueToothSQLBean;

import java.util.List;

/**
 * 蓝牙操作记录上传请求
 */
public class BlueToothRecordAllBean {
    private Header header;
    private Body body;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Header {
        private String code;

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class Body {
        private List<BlueToothSQLBean> list;

        public void setList(List<BlueToothSQLBean> list) {
            this.list = list;
        }
    }
}
