/*
 * Wraps a feed post for upload, adding a content key, retry count, quality value and FeedDetail to
 * the base progress fields. Photo contents are exposed under keys made from each content's
 * hashCode, and replaceContent uses those keys to swap in new content. Both methods read
 * feedDetail directly, so it must be set before either is called.
 */
package upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.navercorp.nng.android.sdk.api.entity.community.Content;
import com.navercorp.nng.android.sdk.api.entity.community.FeedContent;
import com.navercorp.nng.android.sdk.api.entity.community.FeedDetail;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoContent;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent;

import java.util.HashMap;
import java.util.Map;

public class UploadRequest extends UploadBase implements ContentHolder, FeedDetailProvider {

  /**
   * Defaults to 75 unless changed; it travels through the Parcel with the other fields.
   */
  public int quality = 75;

  public String contentKey;

  public int retryCount;

  public FeedDetail feedDetail;


  @Override
  public void replaceContent(String contentKey, Content replacer) {
    // keys are the hash codes of the contents, as produced by getPhotoContents()
    for (FeedContent feedContent : feedDetail.getContents()) {
      // The key is parsed back to an int, so a key of "-12345" matches a content whose hashCode is
      // -12345. A non-numeric key throws NumberFormatException, and every content with that hash
      // is replaced, not just the first.
      if (feedContent.getContent().hashCode() == Integer.parseInt(contentKey)) {
        feedContent.setContent(replacer);
      }
    }
  }

  @Override
  public FeedDetail getFeedDetail() {
    return feedDetail;
  }


  @Override
  public Map<String, Content> getPhotoContents() {
    Map<String, Content> photoContents = new HashMap<>();
    for (FeedContent feedContent : feedDetail.getContents()) {
      Content content = feedContent.getContent();
      // Only PhotoUriContent and PhotoContent entries are collected; other content types are
      // skipped.
      if (content instanceof PhotoUriContent || content instanceof PhotoContent) {
        // Keys are hash strings, so two photo contents with equal hashCodes share one entry and
        // the later one wins.
        photoContents.put(String.valueOf(content.hashCode()), feedContent.getContent());
      }
    }
    return photoContents;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The first three writes repeat UploadBase's order because the Parcel constructor reads them
    // through super(parcel); the four fields after them must match the reads below one for one.
    dest.writeSerializable(state);
    dest.writeInt(sequence);
    dest.writeSerializable(history);
    dest.writeString(contentKey);
    dest.writeParcelable(feedDetail, flags);
    dest.writeInt(retryCount);
    dest.writeInt(quality);
  }

  /**
   * Shadows the base CREATOR so that unparceling yields an UploadRequest with all its fields.
   */
  public static final Parcelable.Creator<UploadRequest> CREATOR =
      new Parcelable.Creator<UploadRequest>() {
        public UploadRequest createFromParcel(Parcel parcel) {
          return new UploadRequest(parcel);
        }

        public UploadRequest[] newArray(int size) {
          return new UploadRequest[size];
        }
      };

  public UploadRequest() {

  }

  public UploadRequest(Parcel parcel) {
    super(parcel);
    contentKey = parcel.readString();
    // FeedDetail's class loader is passed so the nested Parcelable can be rebuilt.
    feedDetail = parcel.readParcelable(FeedDetail.class.getClassLoader());
    retryCount = parcel.readInt();
    quality = parcel.readInt();
  }
}
