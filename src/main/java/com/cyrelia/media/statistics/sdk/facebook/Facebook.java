/*
 * Forwards the SDK's generic events to Facebook App Events. init makes sure the Facebook SDK is
 * initialized, registers name mappings and creates the logger that report uses, so report must
 * come after init. report copies the parameters into a Bundle under converted keys and converts
 * the event name. It then either logs a purchase built from the revenue and currency parameters or
 * logs the named event with the Bundle.
 */
package com.cyrelia.media.statistics.sdk.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.media.EventConverter;
import com.sq.tools.report.media.IMediaReporter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Facebook implements IMediaReporter {

    private static final String TAG = "【Advertising】";
    private final EventConverter mEventConverter = new EventConverter();
    private AppEventsLogger mLogger;

    @Override
    public void init(Context context) {
        // Initializes the Facebook SDK only when it has not already been initialized.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        initConverter();
        // Stays null until init runs, and report calls it with no null check.
        mLogger = AppEventsLogger.newLogger(context.getApplicationContext());
    }

    private void initConverter() {
        // event_login keeps its own name.
        mEventConverter.map("event_login", "event_login")
                .map("reg", "fb_mobile_complete_registration")
                .map("event_completed_tutorial", "fb_mobile_tutorial_completion")
                .map("event_level_achieved", "fb_mobile_level_achieved")
                .map("event_initiated_checkout", "fb_mobile_initiated_checkout")
        ;
    }

    @Override
    public void report(String event, Map<String, String> eventParams) {
        Bundle facebookAppEvent = new Bundle();
        if (eventParams != null && !eventParams.isEmpty()) {
            for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                facebookAppEvent.putString(mEventConverter.convertParam(entry.getKey()), entry.getValue());
            }
        }
        String facebookEvent = mEventConverter.convert(event);
        if (facebookEvent != null && !facebookEvent.isEmpty()) {
            // A purchase goes through the library's built-in purchase logging instead of logEvent,
            // and the Bundle built above is not used.
            if ("event_purchased".equals(facebookEvent)) {
                // FB特殊对待
                double price = -1;
                Currency currency = null;
                // af_currency is read as an ISO 4217 code and af_revenue as a number; parse
                // failures are swallowed, which leaves currency null or price at -1.
                if (eventParams != null) {
                    String currencyStr = eventParams.get("af_currency");
                    if (currencyStr != null) {
                        try {
                            currency = Currency.getInstance(eventParams.get("af_currency"));
                        } catch (Exception ignore) {
                        }
                    }
                    String priceStr = eventParams.get("af_revenue");
                    if (priceStr != null) {
                        try {
                            price = Double.parseDouble(priceStr);
                        } catch (Exception ignore) {
                        }
                    }
                }
                // For example, af_revenue "4.99" with af_currency "USD" logs 4.99 USD; a missing
                // or unparsable value on either side logs 0 with no currency.
                if (currency != null && price >= 0) {
                    mLogger.logPurchase(BigDecimal.valueOf(price), currency);
                } else {
                    mLogger.logPurchase(BigDecimal.valueOf(0), null);
                }
                SqLogUtil.i(TAG + "-->Facebook : sdk内置fb_mobile_purchase , price=" + price + ", currency=" + currency);
            } else {
                mLogger.logEvent(facebookEvent, facebookAppEvent);
                // The log shows the original parameters, not the converted Bundle keys.
                SqLogUtil.i(TAG + "-->Facebook : " + facebookEvent + " , params : " + eventParams);
            }
        } else {
            SqLogUtil.e(TAG + "-->Facebook : 无法上报" + event);
        }
    }

    @Override
    public void setUserConsent(Map<String, Boolean> consent) {
    }

    @Override
    public void setCustomId(Context context, String customId) {
    }

    @Override
    public String getUniqueId(Context context) {
        // This reporter has no ID to give, so callers must not ask; the call always throws.
        throw new UnsupportedOperationException("facebook不支持获取唯一标识");
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getRefer(Context context) {
        return null;
    }
}
