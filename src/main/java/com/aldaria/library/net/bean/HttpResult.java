/*
 * A response bean that adds an error number to BaseBean.
 */
package com.aldaria.library.net.bean;

public class HttpResult extends BaseBean {
    private int errNum;

    public int getErrNum() {
        return errNum;
    }
}
