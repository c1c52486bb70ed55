package callbacks;

import app.log.TagLogger;

/**
 * Receives the stages of one ApiCall on the main thread: onPreExecute, then onSuccess and onResult
 * with the response data, then onComplete and onFinish with whether the call succeeded.
 */
public interface RequestCallback<T> {

    void onPreExecute();

    default void onSuccess(T data) {
    }

    default void onResult(Object result) {
    }

    default void onComplete(boolean isSuccessful) {
    }

    void onFinish(boolean isSuccessful);

    /**
     * Pairs a listener with the logger of the call that feeds it.
     */
    final class Dispatcher {
        public final TagLogger logger;
        public final RequestCallback listener;

        public Dispatcher(TagLogger logger, RequestCallback listener) {
            this.logger = logger;
            this.listener = listener;
        }
    }
}
