/*
 * Opens a URI string with an external app chosen by its scheme. launchUri reads the scheme before
 * the first colon, looks up a method name in schemeActions and calls that method by reflection
 * with the context and the whole URI. Each handler builds an Intent with FLAG_ACTIVITY_NEW_TASK
 * and returns whether an activity was started. Unknown schemes and any reflection or handler
 * failure give false.
 */
package app.uri

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.lang.reflect.InvocationTargetException

object UriActionRunner {
    /**
     * Keys are case-sensitive schemes. Each value must name a public static method of this object
     * that takes Context and String and returns Boolean; otherwise the lookup throws and launchUri
     * returns false.
     */
    @JvmField
    var schemeActions: Map<String, String> = HashMap<String, String>(8).apply {
        put("tel", "doActionView")
        put("mailto", "doActionView")
        put("sms", "doOpenSMS")
        put("mms", "doOpenSMS")
        put("geo", "doActionView")
        put("market", "doActionView")
        put("intent", "doOpenNewIntent")
    }

    fun launchUri(context: Context?, uri: String?): Boolean {
        if (context == null || uri.isNullOrEmpty())
            return false
        // getScheme이 존재하게 되면 해당 scheme을 가지고
        // 실행하여야 할 method name을 결정
        val schemeEnd = uri.indexOf(':')
        // No colon (-1) or a colon at the start (0) means there is no scheme. For example, tel:123
        // gives schemeEnd 3 and scheme tel.
        if (schemeEnd <= 0)
            return false

        val scheme = uri.substring(0, schemeEnd)
        val schemeAction = schemeActions[scheme] ?: return false

        try {
            val actionMethod = UriActionRunner::class.java
                    .getMethod(schemeAction, Context::class.java, String::class.java)
            // The handlers are JvmStatic, so invoke ignores the receiver passed here.
            return actionMethod.invoke(UriActionRunner::class.java, context, uri) as Boolean
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false

    }

    @JvmStatic
    fun doActionView(context: Context?, parameter: String?): Boolean {
        context ?: return false
        // Tries a view intent first. A send intent is tried only if starting the view intent
        // throws, and false comes back only when that second start also fails.
        var actionIsDone = false

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(parameter))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            actionIsDone = true
        } catch (e: Exception) {
        }

        try {
            if (!actionIsDone) {
                val intent = Intent(Intent.ACTION_SEND, Uri.parse(parameter))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * Opens the messaging app for an sms: or mms: address.
     */
    @JvmStatic
    fun doOpenSMS(context: Context?, parameter: String?): Boolean {
        context ?: return false
        return try {
            // SENDTO with the sms or mms URI lets the messaging app take the address from it.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(parameter))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Starts the app that an intent: address names; when it is not installed, its store page opens
     * instead.
     */
    @JvmStatic
    fun doOpenNewIntent(context: Context?, parameter: String?): Boolean {
        context ?: return false
        val intent = try {
            Intent.parseUri(parameter, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            return false
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            // Starting failed. If the intent names no package there is nothing to look up;
            // otherwise the store details page for that package opens through doActionView.
            val packageName = intent.`package` ?: return false
            doActionView(context, "market://details?id=$packageName")
        }
    }
}
