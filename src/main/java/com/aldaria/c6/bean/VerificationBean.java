/*
 * Serializable result holder with a code, a message and a Result. Here Result is a string rather
 * than a boolean, so it reads null, not false, until set.
 */
package com.aldaria.c6.bean;

import java.io.Serializable;

public class VerificationBean implements Serializable {

    private String Code;
    private String Msg;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public String getResult() {
        return Result;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }
}
