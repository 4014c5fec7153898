package com.aldaria.c6.bean;

/**
 * One transit-card record: money in fen as decimal text, type (2 recharge, 6 and 9 consumption),
 * card number as hex, date as yyyyMMdd and time as HHmmss digits.
 */
public class CSKBean {

    private byte code;
    private String money;
    private byte type;
    private String carno;
    private String date;
    private String time;

    public void setCode(byte code) {
        this.code = code;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
