/*
 * Serializable result holder whose Data is a single DataBean rather than a list, with a code, a
 * message and a boolean Result alongside. DataBean carries the appnote, appver, fwnote, fwpath,
 * fwver and path strings plus an int flag and an int id, all passed through unchanged.
 */
package com.aldaria.c6.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    private String Code;
    /**
     * Null until setData is called. A bean with Result true may still carry no Data if none was
     * set.
     */
    private DataBean Data;
    private String Msg;
    private boolean Result;

    public String getCode() {
        return Code;
    }

    public DataBean getData() {
        return Data;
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

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    /**
     * This must stay Serializable, because Java serialization of a VersionBean with non-null Data
     * would otherwise fail with NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String appnote;
        private String appver;
        /**
         * flag and id are ints, so they read 0 until set. No meaning is given to any value here.
         */
        private int flag;
        private String fwnote;
        private String fwpath;
        private String fwver;
        private int id;
        private String path;

        public String getAppnote() {
            return appnote;
        }

        public String getAppver() {
            return appver;
        }

        public int getFlag() {
            return flag;
        }

        public String getFwnote() {
            return fwnote;
        }

        public String getFwpath() {
            return fwpath;
        }

        public String getFwver() {
            return fwver;
        }

        public int getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public void setAppnote(String appnote) {
            this.appnote = appnote;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setFwnote(String fwnote) {
            this.fwnote = fwnote;
        }

        public void setFwpath(String fwpath) {
            this.fwpath = fwpath;
        }

        public void setFwver(String fwver) {
            this.fwver = fwver;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
