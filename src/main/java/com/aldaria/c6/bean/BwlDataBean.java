package com.aldaria.c6.bean;

/**
 * One memo note. type is the stored "issync" flag: "0" the band has it, "1" added or edited and
 * not yet acknowledged by the band.
 */
public class BwlDataBean {

    private String title;
    private String content;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
