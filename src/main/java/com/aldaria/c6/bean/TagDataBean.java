package com.aldaria.c6.bean;

/**
 * One saved URL or text of the NFC tag history.
 */
public class TagDataBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
