/*
 * Keeps a back stack of full-screen stack views for a lifecycle owner and applies navigation as
 * transactions. A transaction block fills a FragmentTransaction2, then its deferred actions run,
 * and the resulting fragment and record are registered and pushed, hiding the previous top.
 * Transactions that arrive before STARTED are queued and replayed in onResume. Popping and back
 * navigation run on the main thread and reveal the record below. Every push and pop is reported to
 * the StackObserver list.
 */
package app.navigation

import app.ui.DialogManager
import app.ui.Function0Runnable
import app.ui.base.stack.BaseStackView
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import java.util.ArrayList
import java.util.HashMap
import java.util.Stack
import java.util.regex.Pattern

/**
 * Klas ya kusimamia Backstack ya fragments
 */
class FragmentStack(private val lifecycle: Lifecycle) : LifecycleCallbacks, StackingListener {
    /**
     * Keyed by tagName. It is filled by runTransaction and emptied only in onDestroy.
     */
    private val fragmentViewMap: HashMap<String, BaseStackView> = HashMap()
    /**
     * The top record is the visible screen. Records below it keep their views but are hidden.
     */
    val backStack = Stack<BackStackRecord>()
    private var observers = ArrayList<StackObserver>()

    //zinazoshikilia vitendo vya miamala vilivoahirishwa
    private var pendingActions = Stack<Runnable>()

    /**
     * The whole transaction is wrapped in a Runnable so that it can either run now or be replayed
     * later with the same block.
     */
    fun runTransaction(block: FragmentTransaction2.() -> Unit) {
        val action = Runnable {
            val transaction = FragmentTransaction2(this)
            block(transaction)

            //tekeleza vitendo
            for (actionRunnable in transaction.deferredActions) actionRunnable()
            transaction.deferredActions.clear()

            //ingiza fragment(view)
            if (transaction.fragment?.tagName?.isNotEmpty() == true) {
                // topRecord is read before this transaction's record is pushed. So on an empty
                // stack the first fragment skips onReady and the swipe enable here.
                if (topRecord != null) {
                    transaction.fragment!!.onReady()
                    transaction.fragment!!.viewPagerCallback
                        ?.onSwipeEnabledChanged(true)
                }

                fragmentViewMap[transaction.fragment!!.tagName] = transaction.fragment!!
            }

            //ifsli backstackrecord mpya
            transaction.record?.let { record ->
                topRecord?.let { top ->
                    top.fragment?.let { fragment ->
                        fragment.onPrepared()
                        fragment.viewPagerCallback?.onSwipeEnabledChanged(false)
                        // The previous top is only hidden, not removed from its parent. This lets
                        // popTopFragment make it visible again.
                        fragment.visibility = View.GONE
                    }
                }

                backStack.push(record)
                val n = backStack.size
                for (observer in observers)
                    // Observers get the size after the push, for example 2 when a second record
                    // goes on a one-record stack.
                    observer.onPushed(record, n)
            }

            transaction.fragment = null
        }

        // Below STARTED the action waits in pendingActions until onResume runs it.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            action.run()
        } else {
            pendingActions.push(action)
        }
    }

    override fun onCreate2(source: LifecycleOwner) {
        topRecord?.fragment?.onPrepared()
    }

    /**
     * The views are copied out of the map first and then detached from their parents. After that
     * all state is dropped, including queued transactions, so none of them can run after destroy.
     */
    override fun onDestroy(source: LifecycleOwner) {
        val views = ArrayList<BaseStackView>()
        for (key in fragmentViewMap.keys) {
            val view = fragmentViewMap[key]
            if (view != null) views.add(view)
        }
        for (view in views) {
            view.parentView?.removeView(view)
        }
        views.clear()
        pendingActions.clear()
        backStack.clear()
        fragmentViewMap.clear()
    }

    override fun onStart(source: LifecycleOwner) {}

    override fun onStop(source: LifecycleOwner) {
        topRecord?.fragment?.onReady()
    }

    override fun onPause(source: LifecycleOwner) {}

    fun addObserver(observer: StackObserver) {
        observers.add(observer)
    }

    val topRecord: BackStackRecord?
        get() = if (backStack.isEmpty()) null else backStack.peek()

    /**
     * The stack side returns true only with more than one record, so the last record is never
     * counted as something to go back from.
     */
    fun canNavigateBack(): Boolean {
        val top = topRecord?.fragment ?: return false
        if (top is WebViewFragment && top.initialized && top.webView.canGoBack())
            return true

        return backStack.size > 1
    }

    fun popTopFragment() {
        if (backStack.size == 0) return
        // Emptiness is checked again inside the lock because the body may run later on the UI
        // thread. A top record whose fragment is null is left on the stack untouched.
        val body = {
            synchronized(this) {
                if (!backStack.isEmpty()) {
                    //pata fragment ya juu
                    val top = backStack.peek().fragment ?: return@synchronized

                    //onda back
                    val record = backStack.pop()
                    fragmentViewMap.remove(record.toString())

                    top.parentView?.removeView(top)
                    val n = backStack.size
                    for (observer in observers) observer.onPopped(record, n)

                    // The record that is now on top is shown again and gets its swipe re-enabled,
                    // reversing what runTransaction did when it was covered.
                    topRecord?.let { r -> r.fragment?.let { f ->
                        f.onReady()
                        f.viewPagerCallback?.onSwipeEnabledChanged(true)
                        f.visibility = View.VISIBLE } }
                }
            }
        }

        //endesha kwenye UI thread
        if (DialogManager.isInitialized) {
            // Off the main thread the body is posted to uiHandler; on the main thread it runs at
            // once. If DialogManager is not initialized, nothing is popped.
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                DialogManager.uiHandler.post(Function0Runnable(body))
            } else {
                body()
            }
        }
    }

    fun navigateBack(): Boolean {
        // Web history is tried before the stack. A web view that can go back consumes the back
        // press and leaves the stack unchanged.
        val top = topRecord?.fragment ?: return false

        if (top is WebViewFragment) {
            if (top.initialized && top.webView.canGoBack()) {
                if (top.initialized) {
                    val backForwardList = top.webView.copyBackForwardList()
                    // This is the entry just before the current one in the web view's history.
                    val item = backForwardList.getItemAtIndex(backForwardList.currentIndex - 1)

                    val historyUrl = item.url
                    if (Pattern.matches(
                            "https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?",
                            historyUrl
                        )
                    ) {
                        // If the previous entry matches the login-page pattern, it jumps to the
                        // first history entry instead. For example, currentIndex 3 gives a step of
                        // -3, which lands on index 0.
                        top.webView.goBackOrForward(-backForwardList.currentIndex)
                    } else {
                        top.webView.goBack()
                    }
                }
                return true
            }
        }


        if (backStack.size > 1) {
            // tengua top
            popTopFragment()
            return true
        }


        return false
    }

    /**
     * Tekeleza seti ya miamala iliyo pendekezwa kuletwa
     */
    override fun onResume(p0: LifecycleOwner) {
        // Pending transactions run oldest first, because Stack iterates from index 0. The list is
        // cleared only after all of them have run.
        val body = {
            for (actionRunnable in pendingActions)
                actionRunnable.run()

            pendingActions.clear()
        }

        //endesha kwenye UI thread
        if (DialogManager.isInitialized) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                DialogManager.uiHandler.post(Function0Runnable(body))
            } else {
                body()
            }
        }
    }


    /**
     * stackSize is always the back stack size after the push or pop.
     */
    interface StackObserver {
        fun onPushed(record: BackStackRecord, stackSize: Int)
        fun onPopped(record: BackStackRecord, stackSize: Int)
    }

    /**
     * A new instance is made for each run. Its record and fragment are read only after the block
     * and its deferred actions have finished.
     */
    class FragmentTransaction2(val stackingListener: StackingListener) {
        var record: BackStackRecord? = null
        var fragment: BaseStackView? = null
        val deferredActions = ArrayList<() -> Unit>()
    }

    class BackStackRecord(var tag: String, var fragment: BaseStackView?) {
        override fun toString(): String {
            return "BackStackRecord $tag"
        }
    }
}
