package com.cyrelia.common.data.share;

/**
 * A web page to share by its URL.
 */
public class ShareWebBean implements IShareMedia {
    private String mWebPageUrl;

    public String getWebPageUrl() {
        return mWebPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.mWebPageUrl = webPageUrl;
    }

    @Override
    public int category() {
        return 1;
    }
}
