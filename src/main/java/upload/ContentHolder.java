/*
 * Lets a holder list its photo contents by string key and swap one content for another by key.
 */
package upload;

import com.navercorp.nng.android.sdk.api.entity.community.Content;

import java.util.Map;

public interface ContentHolder {

  void replaceContent(String contentKey, Content replacer);

  Map<String, Content> getPhotoContents();
}
