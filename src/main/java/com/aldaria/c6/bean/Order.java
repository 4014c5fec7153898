/*
 * Sorts ImageTypeBean entries by ascending id: ids 3 and 7 give -4, so 3 comes first.
 */
package com.aldaria.c6.bean;

import java.util.Comparator;

public class Order implements Comparator<ImageTypeBean.DataBean> {

    @Override
    public int compare(ImageTypeBean.DataBean o1, ImageTypeBean.DataBean o2) {
        return o1.getId() -  o2.getId();
    }
}
