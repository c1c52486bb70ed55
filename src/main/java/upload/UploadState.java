/*
 * Enumerates upload states, from READY through PHOTO_UPLOAD, VIDEO_TRANSCODE, VIDEO_UPLOAD and
 * API_CALL to DONE, plus CANCEL.
 */
package upload;

public enum UploadState {

  READY(-1, -1, -1),
  PHOTO_UPLOAD(-1, -1, -1),
  VIDEO_TRANSCODE(-1, -1, -1),
  VIDEO_UPLOAD(-1, -1, -1),
  API_CALL(-1, -1, -1),
  DONE(-1, -1, -1),
  CANCEL(-1, -1, -1);

  UploadState(int b, int f, int p) {

  }

}
