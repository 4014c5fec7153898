/*
 * Checks that PrefsUtil key constants used by different screens reach the same stored values:
 * update flags, a serialized VersionBean and plain strings. Each test writes through one key or
 * method and reads through another, so any mismatch between the writer's and the reader's names
 * makes it fail.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldaria.c6.bean.VersionBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    /**
     * Robolectric's application context, set again before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void updateFlagsWrittenByMainAreReadBySettings() {
        // MainActivity writes KEY_APP_UPDATE / KEY_FW_UPDATE, SettingActivity reads the LEVEL_UP keys
        PrefsUtil.putDefaultBoolean(context, PrefsUtil.KEY_APP_UPDATE, true);
        PrefsUtil.putDefaultBoolean(context, PrefsUtil.KEY_FW_UPDATE, true);
        // Each default passed here is the opposite of the expected value, so a key that was never
        // written fails the assert instead of passing on its default.
        assertTrue(PrefsUtil.getDefaultBoolean(context, PrefsUtil.KEY_LEVEL_UP_APP, false));
        assertTrue(PrefsUtil.getDefaultBoolean(context, PrefsUtil.KEY_LEVEL_UP_FRAM, false));
        // Clearing only the firmware flag must leave the app flag set, which shows that the two
        // pairs of keys do not share one value.
        PrefsUtil.putDefaultBoolean(context, PrefsUtil.KEY_FW_UPDATE, false);
        assertFalse(PrefsUtil.getDefaultBoolean(context, PrefsUtil.KEY_LEVEL_UP_FRAM, true));
        assertTrue(PrefsUtil.getDefaultBoolean(context, PrefsUtil.KEY_LEVEL_UP_APP, false));
    }

    @Test
    public void versionStoredByMainIsReadBySettings() {
        VersionBean bean = new VersionBean();
        bean.setCode("0000");
        VersionBean.DataBean data = new VersionBean.DataBean();
        data.setFwver("1.5.6");
        data.setFwpath("http://127.0.0.1/fw.zip");
        bean.setData(data);
        // Written under KEY_VERSION_BEAN and read under KEY_VERSION_INFO with the bean class, so
        // both constants must name one entry and the nested DataBean must survive serialization.
        PrefsUtil.putObject(context, PrefsUtil.KEY_VERSION_BEAN, bean);

        VersionBean read = PrefsUtil.getObject(context, PrefsUtil.KEY_VERSION_INFO, VersionBean.class);
        assertEquals("1.5.6", read.getData().getFwver());
        assertEquals("http://127.0.0.1/fw.zip", read.getData().getFwpath());
    }

    @Test
    public void stringsReadFromTheFilePutStringWrites() {
        PrefsUtil.putString(context, "DEVICE_GUID", "A171118A00000042");
        assertEquals("A171118A00000042", PrefsUtil.getString(context, "DEVICE_GUID", "none"));
        // A key that was never written yields the default passed in.
        assertEquals("none", PrefsUtil.getString(context, "NOT_WRITTEN", "none"));

        PrefsUtil.putString(context, PrefsUtil.KEY_DEVICE_NAME, "C6-A1");
        // A value put under KEY_DEVICE_NAME must come back from getString2 under DEVICE_NAME.
        assertEquals("C6-A1", PrefsUtil.getString2(context, PrefsUtil.DEVICE_NAME, ""));
        // the name must not land on the saved address
        PrefsUtil.putString(context, "LAST_ADDRESS", "C1:22:33:44:55:A6");
        PrefsUtil.putString(context, PrefsUtil.KEY_DEVICE_NAME, "C6-B2");
        assertEquals("C1:22:33:44:55:A6", PrefsUtil.getString2(context, "LAST_ADDRESS", ""));
    }
}
