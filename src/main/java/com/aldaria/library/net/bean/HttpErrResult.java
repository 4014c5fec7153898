/*
 * Holds the error fields of a response envelope, filled by Gson from the raw JSON when the error
 * number is non-zero.
 */
package com.aldaria.library.net.bean;

public class HttpErrResult extends BaseBean {
    private String errMsg;
    private int errNum;
    /**
     * The converter reports this message when errNum is -1, and errMsg for any other non-zero
     * value.
     */
    private String retMsg;


    public String getErrMsg() {
        return errMsg;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getRetMsg() {
        return retMsg;
    }


    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    @Override
    public String toString() {
        return "HttpErrResult{" +
                "errNum=" + errNum +
                ", errMsg='" + errMsg + '\'' +
                ", retMsg='" + retMsg + '\'' +
                '}';
    }
}
