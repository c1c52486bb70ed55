/*
 * Reads the asset 37wan_config.xml with an XmlPullParser and fills a SqWanConfigBean from the text
 * of the gameid, partner and referer elements. Any failure, such as a missing context, asset
 * manager or file, or malformed XML, yields null rather than a partly filled bean.
 */
package com.cyrelia.common.data.parser;

import android.content.Context;
import android.content.res.AssetManager;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.IProParser;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.util.SQContextWrapper;

import java.io.InputStream;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SqWanConfigParser implements IProParser<SqWanConfigBean> {
    private static final String FILE_NAME_SQ_WAN_CONFIG = "37wan_config.xml";
    private static final String KEY_SQ_WAN_CONFIG_GAME_ID = "gameid";
    private static final String KEY_SQ_WAN_CONFIG_PARTNER = "partner";
    private static final String KEY_SQ_WAN_CONFIG_REFER = "referer";

    @Override
    public SqWanConfigBean parse() {
        SqWanConfigBean wanConfigBean = null;

        Context context = SQContextWrapper.getApplicationContext();
        if (null == context) {
            SqLogUtil.e("解析" + FILE_NAME_SQ_WAN_CONFIG + "失败, 无法获取AssetManager");
            return wanConfigBean;
        }

        AssetManager assetManager = context.getAssets();
        if (null == assetManager) {
            SqLogUtil.e("解析" + FILE_NAME_SQ_WAN_CONFIG + "失败, 无法获取AssetManager");
            return wanConfigBean;
        }

        // The asset is opened inside try so a missing file lands in the catch; finally closes the
        // stream in every case and ignores close errors.
        InputStream is = null;
        try {
            is = assetManager.open(FILE_NAME_SQ_WAN_CONFIG);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "utf-8");
            int event = parser.getEventType();

            // Elements are matched by name at any depth, and a repeated element overwrites the
            // earlier value.
            wanConfigBean = new SqWanConfigBean();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // nextText moves the parser to the matching end tag, and values are
                        // trimmed; e.g. "<gameid> 1001 </gameid>" stores "1001". An element with
                        // child elements makes nextText throw, which discards the whole bean.
                        if (parser.getName().equals(KEY_SQ_WAN_CONFIG_GAME_ID)) {
                            wanConfigBean.setGameId(parser.nextText().trim());
                        }
                        if (parser.getName().equals(KEY_SQ_WAN_CONFIG_PARTNER)) {
                            wanConfigBean.setPartner(parser.nextText().trim());
                        }
                        if (parser.getName().equals(KEY_SQ_WAN_CONFIG_REFER)) {
                            wanConfigBean.setRefer(parser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            SqLogUtil.e("解析" + FILE_NAME_SQ_WAN_CONFIG + "异常" + e);
            // Reset so that values read before the error are not returned.
            wanConfigBean = null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    //忽略
                }
            }
        }

        return wanConfigBean;
    }

    @Override
    public SqWanConfigBean reflectBean(Properties p) {
        return null;
    }
}
