/*
 * Serializable result holder for a list of DataBean entries, plus a code, a message and a boolean
 * Result. Each DataBean holds twelve fields with plain getters and setters and no checks.
 */
package com.aldaria.c6.bean;

import java.io.Serializable;
import java.util.List;

public class ViewPagerBean implements Serializable {

    private String Code;
    private String Msg;
    private boolean Result;
    /**
     * Null until setData is called. The getter returns the same list, not a copy.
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

    /**
     * This must stay Serializable. The outer bean holds these in a List, and serializing an
     * ArrayList writes each element, failing with NotSerializableException on any element that is
     * not Serializable.
     */
    public static class DataBean implements Serializable {

        private String addtime;
        private String content;
        /**
         * Typed Object, so any value set here is kept as is. Callers must check its type before
         * casting, and Java serialization only succeeds if the object stored here is itself
         * Serializable or null.
         */
        private Object edittime;
        private int hits;
        private int id;
        /**
         * The ints here read 0 until set, and no range is checked for intervls or hits.
         */
        private int intervls;
        private String pic;
        /**
         * Only stored here; no ordering by sort happens in this class.
         */
        private int sort;
        /**
         * Typed Object like edittime, with the same casting and serialization rules.
         */
        private Object status;
        private String title;
        private int type;
        private String url;

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }

        public Object getEdittime() {
            return edittime;
        }

        public int getHits() {
            return hits;
        }

        public int getId() {
            return id;
        }

        public int getIntervls() {
            return intervls;
        }

        public String getPic() {
            return pic;
        }

        public int getSort() {
            return sort;
        }

        public Object getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setEdittime(Object edittime) {
            this.edittime = edittime;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIntervls(int intervls) {
            this.intervls = intervls;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
