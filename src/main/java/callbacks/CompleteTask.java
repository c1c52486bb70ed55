/*
 * Runnable that, when run, logs the stored result through the dispatcher's logger and hands it to
 * the listener's onComplete.
 */
package callbacks;

public final class CompleteTask implements Runnable {

    public final RequestCallback.Dispatcher callback;

    public final Object result;

    public CompleteTask(RequestCallback.Dispatcher callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.logger.debug("onComplete::%s", result);
        // The cast throws ClassCastException unless result is a Boolean.
        callback.listener.onComplete((Boolean) result);
    }
}
