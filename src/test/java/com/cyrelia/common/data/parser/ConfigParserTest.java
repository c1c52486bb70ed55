/*
 * Checks the settings the SDK reads once the context wrapper and SpUtils have the application: the
 * values shipped in the assets, and how MultiConfigParser maps raw properties to a
 * MultiConfigBean, including the defaults it uses for keys that are absent.
 */
package com.cyrelia.common.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SQContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.Properties;

/** The SDK's settings: assets/multiconfig, assets/37wan_config.xml and the SDK version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigParserTest {

    @Test
    public void shippedSettingsAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);

        MultiConfigBean multi = SqSdkCommonDataRam.getInstance().getMultiConfig();
        assertEquals("xscs2.test", multi.host);
        assertEquals("ws.xscs2.test", multi.wsHost);
        assertTrue(multi.buglessEnable);
        assertEquals("bugless.xscs2.test", multi.buglessHost);
        assertFalse(multi.httpDns.enable);

        SqWanConfigBean wan = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        assertEquals("1001", wan.getGameId());
        assertEquals("1", wan.getPartner());
        assertEquals("official", wan.getRefer());

        assertEquals("1.0.0", SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion);
    }

    @Test
    public void multiconfigValuesAndDefaults() {
        Properties p = new Properties();
        // debug is set to -2, and the bean below reports isDebug as true for it.
        p.setProperty("debug", "-2");
        p.setProperty("mediaReportEnable", "false");
        // With samsung "1" and amazon "true" both set, pay comes out as samsung.
        p.setProperty("samsung", "1");
        p.setProperty("amazon", "true");
        // The upper-case ZH-HK maps to Locale.TRADITIONAL_CHINESE.
        p.setProperty("lang", "ZH-HK");
        MultiConfigBean bean = new MultiConfigParser().reflectBean(p);
        assertTrue(bean.isDebug);
        // "false" turns off what is on by default
        assertFalse(bean.mediaReportEnable);
        assertTrue(bean.buglessEnable);
        // host is absent from p and falls back to sdk-host.example; buglessEnable, also absent, is
        // true.
        assertEquals("sdk-host.example", bean.host);
        assertEquals("samsung", bean.pay);
        assertEquals(Locale.TRADITIONAL_CHINESE, bean.language);

        // An explicit empty pay wins over the samsung flag and stays empty, and a null Properties
        // gives a null bean.
        p.setProperty("pay", "");
        assertEquals("", new MultiConfigParser().reflectBean(p).pay);
        assertNull(new MultiConfigParser().reflectBean(null));
    }
}
