/*
 * Serializable holder for one message string, fixed at construction and read through its getter.
 */
package com.aldaria.c6.bean;

import java.io.Serializable;

public class Event implements Serializable
{
    private String messgae;

    public Event(String messgae)
    {
        this.messgae = messgae;
    }

    public String getMessgae()
    {
        return messgae;
    }
}
