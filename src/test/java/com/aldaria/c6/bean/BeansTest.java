/*
 * Checks that VersionBean and ViewPagerBean, with their nested DataBean objects, survive Java
 * serialisation by writing each to bytes, reading it back and comparing one inner field.
 */
package com.aldaria.c6.bean;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;

/** The beans that declare Serializable go through an object stream with what they hold. */
public class BeansTest {

    /**
     * Serialises to memory and reads back a new object graph; a member that is not Serializable
     * makes writeObject throw NotSerializableException and fails the test.
     */
    private static Object copy(Object bean) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bean);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void aVersionAndABannerListGoThroughAnObjectStreamWithTheirData() throws Exception {
        VersionBean version = new VersionBean();
        version.setData(new VersionBean.DataBean());
        // Set on the nested bean, so the check fails unless the inner DataBean is written too.
        version.getData().setFwver("1.0.1");
        assertEquals("1.0.1", ((VersionBean) copy(version)).getData().getFwver());

        ViewPagerBean banner = new ViewPagerBean();
        banner.setData(Collections.singletonList(new ViewPagerBean.DataBean()));
        banner.getData().get(0).setUrl("http://example.com/ad-1.html");
        assertEquals("http://example.com/ad-1.html", ((ViewPagerBean) copy(banner)).getData().get(0).getUrl());
    }
}
