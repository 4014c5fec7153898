/*
 * Plain data holder for a paged list result: a code, a message, a boolean Result, three page
 * counters and a list of DataBean entries. Getters and setters pass values through unchanged, with
 * no checks. Each DataBean is six strings with no logic.
 */
package com.aldaria.c6.bean;

import java.util.List;

public class ImageBean {

    private String Code;
    /**
     * CurentPage, PageCount and PageSize are stored as given. Nothing ties them together, so page
     * 3 with a PageCount of 2 is kept as is.
     */
    private int CurentPage;
    private String Msg;
    private int PageCount;
    private int PageSize;
    /**
     * Reads false until set, so a bean that was never filled reads as failed.
     */
    private boolean Result;
    /**
     * Null until setData is called. getData returns the list itself, so changes a caller makes to
     * it show up in this bean.
     */
    private List<DataBean> Data;

    public String getCode() {
        return Code;
    }

    public int getCurentPage() {
        return CurentPage;
    }

    public String getMsg() {
        return Msg;
    }

    public int getPageCount() {
        return PageCount;
    }

    public int getPageSize() {
        return PageSize;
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

    public void setCurentPage(int CurentPage) {
        this.CurentPage = CurentPage;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setPageCount(int PageCount) {
        this.PageCount = PageCount;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {

        /**
         * addtime is a string, so no date parsing or checking happens here.
         */
        private String addtime;
        private String data;
        private String pic;
        private String title;
        private String typename;
        private String uname;

        public String getAddtime() {
            return addtime;
        }

        public String getData() {
            return data;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getTypename() {
            return typename;
        }

        public String getUname() {
            return uname;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }
    }
}
