/*
 * Wraps a Retrofit Call and drives a RequestCallback from it, posting every stage to the main
 * looper. enqueue first posts a PreExecuteTask and then starts the call. On an HTTP success the
 * listener gets onSuccess and onResult. On an HTTP error or a transport failure, the
 * ApiCallExceptionHandler gets the code and message instead. In every case finish runs a
 * CompleteTask and then onFinish.
 */
package callbacks;

import android.os.Handler;
import android.os.Looper;

import app.error.ApiCallExceptionHandler;
import app.error.ErrorType;
import app.log.TagLogger;
import config.TimeoutConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit call whose stages reach a RequestCallback on the main thread; failures go to an
 * ApiCallExceptionHandler.
 */
public class ApiCall<T> {

    private static final TagLogger logger = TagLogger.FACTORY.create("ApiCall");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Call<T> call;
    /**
     * When true, the listener gets only the response body; when false, it gets the whole Response.
     * BatchCall sets this to true.
     */
    public final boolean observable;
    public final boolean wrapped;
    public final TimeoutConfig timeoutConfig;
    public final Object tag;

    public ApiCall(Call<T> call, boolean observable, boolean wrapped, TimeoutConfig timeoutConfig, Object tag) {
        this.call = call;
        this.observable = observable;
        this.wrapped = wrapped;
        this.timeoutConfig = timeoutConfig;
        this.tag = tag;
    }

    /**
     * A plain response type hands the body on; a Response or Result type hands the whole response.
     */
    @SuppressWarnings("unchecked")
    public void enqueue(final RequestCallback listener, final ApiCallExceptionHandler handler) {
        final RequestCallback.Dispatcher dispatcher = new RequestCallback.Dispatcher(logger, listener);
        mainHandler.post(new PreExecuteTask(dispatcher));
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                mainHandler.post(() -> {
                    if (response.isSuccessful()) {
                        // For a 2xx reply on an observable call the listener sees the deserialised
                        // body, which Retrofit leaves null when the reply had none, as with 204.
                        Object data = observable ? response.body() : response;
                        listener.onSuccess(data);
                        listener.onResult(data);
                        finish(dispatcher, true);
                    } else {
                        logger.debug("onError::%s %s", response.code(), c.request().url());
                        // A non-2xx reply passes its HTTP status (404, say) with the common error
                        // type and the status message.
                        handler.showErrorToast(response.code(), ErrorType.COMMON_ERROR.code, response.message());
                        finish(dispatcher, false);
                    }
                });
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                mainHandler.post(() -> {
                    logger.error(t);
                    // Some throwables have no message; toString then still gives at least the
                    // class name.
                    String message = t.getMessage() == null ? t.toString() : t.getMessage();
                    handler.showErrorToast(ResultCode.NETWORK_DISCONNECTED.code, ErrorType.COMMON_ERROR.code, message);
                    finish(dispatcher, false);
                });
            }
        });
    }

    /**
     * The CompleteTask runs synchronously before onFinish, so both happen in that order within the
     * same main-thread pass.
     */
    private static void finish(RequestCallback.Dispatcher dispatcher, boolean isSuccessful) {
        new CompleteTask(dispatcher, isSuccessful).run();
        dispatcher.listener.onFinish(isSuccessful);
    }
}
