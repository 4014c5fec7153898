/*
 * Result holder listing id and typename pairs, plus a code, a message and a boolean Result, all
 * passed through unchanged by getters and setters.
 */
package com.aldaria.c6.bean;

import java.util.List;

public class ImageTypeBean {

    private String Code;
    private String Msg;
    private boolean Result;
    /**
     * Null until setData is called. The list is returned itself, not copied, so sorting it with
     * Order reorders this bean's data.
     */
    private List<DataBean> Data;

    public String getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public boolean isResult() {
        return Result;
    }

    public List<DataBean> getData() {
        return Data;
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

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {

        /**
         * Order sorts entries by this id, ascending.
         */
        private int id;
        private String typename;

        public int getId() {
            return id;
        }

        public String getTypename() {
            return typename;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }
    }
}
