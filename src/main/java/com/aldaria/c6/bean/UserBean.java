/*
 * Plain holder for six user strings with getters and setters, plus a toString that prints every
 * field for logs.
 */
package com.aldaria.c6.bean;

public class UserBean {
    private String email;
    private String guid;
    private String btadd;
    private String sver;
    private String lang;
    private String cver;

    public String getBtadd() {
        return btadd;
    }

    public String getCver() {
        return cver;
    }

    public String getEmail() {
        return email;
    }

    public String getGuid() {
        return guid;
    }

    public String getLang() {
        return lang;
    }

    public String getSver() {
        return sver;
    }

    public void setBtadd(String btadd) {
        this.btadd = btadd;
    }

    public void setCver(String cver) {
        this.cver = cver;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSver(String sver) {
        this.sver = sver;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each wrapped in single quotes, and unset ones print
        // as null. With only email set to x, the result is UserBean{email='x', guid='null',
        // btadd='null', sver='null', lang='null', cver='null'}.
        return "UserBean{" +
                "email='" + email + '\'' +
                ", guid='" + guid + '\'' +
                ", btadd='" + btadd + '\'' +
                ", sver='" + sver + '\'' +
                ", lang='" + lang + '\'' +
                ", cver='" + cver + '\'' +
                '}';
    }
}
