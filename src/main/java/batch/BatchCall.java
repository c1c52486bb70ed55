package batch;

import callbacks.ApiCall;
import config.TimeoutConfig;

import retrofit2.Call;

/**
 * The call of a batch request, which answers several API requests as one list.
 */
public class BatchCall<T> extends ApiCall<T> {

    public BatchCall(Call<T> call, TimeoutConfig timeoutConfig) {
        super(call, true, false, timeoutConfig, null);
    }
}
