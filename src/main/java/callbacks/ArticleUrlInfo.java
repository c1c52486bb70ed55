package callbacks;

import java.util.Map;

/**
 * The address of a web page with the headers to send when loading it.
 */
public final class ArticleUrlInfo {

    public final String url;

    public final Map<String, String> headers;

    public ArticleUrlInfo(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }
}
