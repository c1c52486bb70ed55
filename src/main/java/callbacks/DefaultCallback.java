package callbacks;

/**
 * onPreExecute and onFinish are no-ops here; the other interface methods are left to subclasses.
 */
public abstract class DefaultCallback<T> implements RequestCallback<T> {

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onFinish(boolean b) {

    }
}
