// Stand-in for the maker's touch module (com.sq.touch), written from its callers: receives each
// batch of touch figures, or the news that collecting could not start.
package com.sq.touch;

import java.util.Map;

public interface CollectCallback {

    void onSuccess(Map<String, Object> map);

    void onFail();
}
