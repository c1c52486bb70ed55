/*
 * Runnable that logs onPreExecute through the dispatcher's logger, then calls the listener's
 * onPreExecute, so the hook can go to any executor.
 */
package callbacks;

public final class PreExecuteTask implements Runnable {

    public final RequestCallback.Dispatcher callback;

    public PreExecuteTask(RequestCallback.Dispatcher callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.logger.debug("onPreExecute");
        callback.listener.onPreExecute();
    }
}
