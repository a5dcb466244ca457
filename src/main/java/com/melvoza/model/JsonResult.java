/*
 * Wraps the outcome of an API call: a success flag, a message, a text payload, and an optional
 * error code, error type and record id. Each constructor fills message and data with an empty
 * string when they are not passed. errCode and errType stay null until set, and id stays null
 * unless the id constructor or setId supplies it.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * <p>
 * api返回数据
 */

public class JsonResult implements Serializable {

    private Boolean success;
    private Integer errCode;
    private String errType;
    private String message;
    /**
     * The payload is a String, so anything structured has to be turned into text before it is
     * stored here.
     */
    private String data;
    private Integer id;

    /**
     * The no-argument form reports success with an empty message and payload.
     */
    public JsonResult() {
        this.success = true;
        this.message = "";
        this.data = "";
    }

    public JsonResult(Boolean success) {
        this.success = success;
        this.message = "";
        this.data = "";
    }

    public JsonResult(Boolean success, String message) {
        this.success = success;
        this.message = message;
        this.data = "";
    }

    public JsonResult(Boolean success, String message, String data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * A literal null as the third argument matches both this constructor and the String overload,
     * so it will not compile without a cast.
     */
    public JsonResult(Boolean success, String message, Integer id) {
        this.success = success;
        this.message = message;
        this.data = "";
        this.id = id;
    }

    public String getData() {
        return this.data;
    }

    public Integer getErrCode() {
        return this.errCode;
    }

    public String getErrType() {
        return this.errType;
    }

    public Integer getId() {
        return this.id;
    }

    public String getMessage() {
        return this.message;
    }

    public Boolean getSuccess() {
        return this.success;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrCode(Integer errCode) {
        this.errCode = errCode;
    }

    public void setErrType(String errType) {
        this.errType = errType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
