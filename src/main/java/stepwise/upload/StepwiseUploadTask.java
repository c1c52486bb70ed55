/*
 * Acts as the base for one upload step running as an AsyncTask that takes and yields an
 * UploadBase. It holds the current request and the owning service. Subclasses decide through
 * shouldRun whether the step applies to a request, and start it through the no-argument execute().
 */
package stepwise.upload;

import upload.UploadBase;
import upload.UploadState;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService;

public abstract class StepwiseUploadTask extends AsyncTask<UploadBase, Void, UploadBase> {


  public UploadBase request;

  /**
   * The lint suppression silences the static-field-leak warning for this service reference held by
   * the task.
   */
  @SuppressLint("StaticFieldLeak")
  public NNGStepwiseTaskService service;

  public StepwiseUploadTask(NNGStepwiseTaskService service, UploadState expectedState) {
    this.service = service;
  }

  /**
   * This no-argument method is a separate overload from AsyncTask.execute(Params...), so calling
   * it does not start the background work by itself.
   */
  public abstract void execute();

  public abstract boolean shouldRun(UploadBase request);

}
