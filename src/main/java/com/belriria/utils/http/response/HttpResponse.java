/*
 * Holds one server answer as a mutable bean with a getter and setter for each JSON field. Nothing
 * here checks values, so a field that was never set keeps its default: code is 0, which is neither
 * the ok nor the not-logged-in value, and the three strings stay null. Callers should compare
 * status with equals and treat data as raw text to parse further.
 */
package com.belriria.utils.http.response;

/**
 * The server's answer: {"code":int,"status":String,"message":String,"data":String}.
 * code: 1 ok, 2 not logged in, other an error (show the message);
 * status: the account flag ("-1" frozen, "01" logged in on another phone);
 * data: the payload text.
 */
public class HttpResponse {

    private int code;
    private String status;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
