/*
 * Supplies the FeedDetail an object carries.
 */
package upload;

import com.navercorp.nng.android.sdk.api.entity.community.FeedDetail;

public interface FeedDetailProvider {

  FeedDetail getFeedDetail();
}
