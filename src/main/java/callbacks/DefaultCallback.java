/*
 * RequestCallback base with no-op onPreExecute and onFinish for subclasses to override.
 */
package callbacks;

public abstract class DefaultCallback implements RequestCallback<Object> {

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onFinish(boolean b) {

    }
}
