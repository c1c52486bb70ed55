/*
 * Counts started activities to tell when the app as a whole enters or leaves the foreground, and
 * leaves subclasses to react through onForeground and onBackground. A start that finds the count
 * at zero reports foreground before counting itself. A stop that brings the count back to zero
 * reports background after counting. At those two edges an activity implementing ViewVisibility
 * also gets onShown or onHidden.
 */
package app.navigation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.log.TagLogger

abstract class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private var numStarted = 0

    abstract fun onForeground(ctx: Activity?)
    abstract fun onBackground(ctx: Activity?)

    private val logger = TagLogger.FACTORY.create("AppLifeCycleTracker")

    /**
     * The return inside apply leaves this method without assigning, so a stop with the count
     * already at 0 keeps it at 0, and onActivityStopped then still sees 0 and reports background
     * again.
     */
    private fun calculateStackedActivityNumber(isStarted: Boolean) {
        numStarted = if (isStarted) {
            numStarted + 1
        } else {
            (numStarted - 1).apply {
                if (this < 0) {
                    // keep the count from going below zero
                    return
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        logger.debug("AppLifeCycleTracker onActivityCreated $numStarted")
    }

    override fun onActivityStarted(activity: Activity) {
        logger.debug("AppLifeCycleTracker onActivityStarted $numStarted")
        // Example: A starts (0, so foreground, then 1), B starts (2), A stops (1), B stops (0, so
        // background).
        if (numStarted == 0) {
            onForeground(activity)
            if (activity is ViewVisibility) {
                (activity as ViewVisibility).onShown()
            }
        }
        calculateStackedActivityNumber(true)
    }

    override fun onActivityStopped(activity: Activity) {
        logger.debug("AppLifeCycleTracker onActivityStopped $numStarted")
        calculateStackedActivityNumber(false)
        if (numStarted == 0) {
            onBackground(activity)
            if (activity is ViewVisibility) {
                (activity as ViewVisibility).onHidden()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.debug("AppLifeCycleTracker onActivityDestroyed $numStarted")
    }
}
