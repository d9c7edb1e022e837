/*
 * Holds one push message: type, pdid, task_id, action, device_id, code and msg as strings, plus an
 * Attach with a title and content. getAttach returns null when no attachment was set, so read it
 * with a null check before reaching title or content.
 */
package com.torderix.kr.car.bean;

public class PushMessageBean {

    private String type;

    private String pdid;

    /**
     * task_id and device_id keep their underscores in the field names, and their accessors follow
     * as getTask_id and getDevice_id.
     */
    private String task_id;

    private String action;

    private Attach attach;

    private String device_id;

    private String code;

    private String msg;

    public String getAction() {
        return action;
    }

    public Attach getAttach() {
        return attach;
    }

    public String getCode() {
        return code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getPdid() {
        return pdid;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAttach(Attach attach) {
        this.attach = attach;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Carries only a title and a content string, and both are null until set.
     */
    public static class Attach{
        private String title;

        private String content;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
