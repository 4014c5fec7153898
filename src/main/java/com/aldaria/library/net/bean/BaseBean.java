package com.aldaria.library.net.bean;

import java.io.Serializable;

/**
 * 基础数对象
 */
public class BaseBean implements Serializable {
    /**
     * 序列号
     */
    private static final long serialVersionUID = 407724677531788876L;
}
