/*
 * Route strings for the API. Each is a group letter and a method name joined by a slash.
 */
package com.aldaria.library.base.api;

/**
 * 接口路由，形如 "C/GetCode"
 */
public class ApiRoute {
    public static final String GetAD = "A/GetAD";
    public static final String Semail = "U/Semail";
    public static final String GETWEATHER = "W/GetWeather";
    public static final String SDA = "U/SDA";
    public static final String Snotes = "U/Snotes";
    public static final String SBody = "U/SBody";
    public static final String GetAlbum = "A/GetAlbum";
}
