/*
 * Result holder with a code, a message and a boolean Result, passed through unchanged by plain
 * getters and setters. Result reads false until set.
 */
package com.aldaria.c6.bean;

public class PostDayBean {

    private String Code;
    private String Msg;
    private boolean Result;

    public String getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public boolean isResult() {
        return Result;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }
}
