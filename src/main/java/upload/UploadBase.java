/*
 * Carries upload progress across Parcel boundaries: the current state, a sequence number, and the
 * history of states. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them: state, sequence, history. Subclasses read these three first through super(parcel).
 */
package upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UploadBase implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A new upload starts READY until something assigns another state.
   */
  public UploadState state = UploadState.READY;

  public int sequence;

  public ArrayList<UploadState> history = new ArrayList<>();

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(state);
    dest.writeInt(sequence);
    dest.writeSerializable(history);
  }
  /**
   * Android requires this CREATOR to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<UploadBase> CREATOR = new Parcelable.Creator<UploadBase>() {
        public UploadBase createFromParcel(Parcel parcel) {
          return new UploadBase(parcel);
        }
        public UploadBase[] newArray(int size) {
          return new UploadBase[size];
        }
      };

  public UploadBase(Parcel parcel) {
    state = (UploadState) parcel.readSerializable();
    sequence = parcel.readInt();
    history = (ArrayList<UploadState>) parcel.readSerializable();
  }

  public UploadBase() {

  }
}
