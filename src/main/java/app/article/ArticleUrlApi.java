package app.article;

import callbacks.ApiClientHolder;
import callbacks.ArticleUrlInfo;
import config.TimeoutConfig;

import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityWebService;

/**
 * Address of a feed's page in the lounge web, for the lounge in the settings' region.
 */
public class ArticleUrlApi extends BaseSettings {

    public ArticleUrlInfo getArticleUrl(long feedId) {
        return ApiClientHolder.getInstance()
                .create(NNGCommunityWebService.class, TimeoutConfig.DEFAULT)
                .getArticleUrl(environment.getCredentials(region).getPlatformId(), feedId);
    }
}
