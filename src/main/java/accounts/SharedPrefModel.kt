/*
 * Keeps a per-process cache in front of one SharedPreferences file that subclasses pick through
 * prefName and prefMode. On a miss, reads fill the cache from the file. Writes go to the file only
 * while canWrite is set, using apply or commit according to useCommit, but they update the cache
 * in every case.
 */
package accounts

import android.annotation.SuppressLint
import app.context.AppGlobals
import app.log.TagLogger
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("CommitPrefEdits")
abstract class SharedPrefModel {
    protected val context = AppGlobals.accessor.context
    protected abstract val prefName: String
    protected abstract val prefMode: Int
    protected val canWrite = AtomicBoolean(true)
    protected val useCommit = AtomicBoolean(false)
    private val memoryCache = mutableMapOf<String, Any?>()
    private val pendingWrites = mutableMapOf<String, Any?>()

    /**
     * Returns default only when the key is still absent from the cache after the load attempt, so
     * a key cached with a null value yields null.
     */
    operator fun get(key: String, default: Any?): Any? {
        // On a cache miss, all stored preferences are loaded into the cache
        if (!memoryCache.contains(key)) {
            val pref = context.getSharedPreferences(prefName, prefMode)
            // Nothing is loaded when the file lacks the key, and entries already cached are never
            // overwritten by the file's values.
            if (pref.contains(key)) {
                for ((k,v) in pref.all) {
                    if (!memoryCache.contains(k)) {
                        memoryCache[k] = v
                        pendingWrites[k] = v
                    }
                }
            }
        }
        return if (memoryCache.contains(key)) memoryCache[key] else default
    }

    fun put(key: String, value: Any?) {
        if (canWrite.get()) {
            val pref = context.getSharedPreferences(prefName, prefMode)
            val editor = pref.edit()
            // Other types are stored as toString text. For example, put(k, 2.5) writes "2.5" while
            // the cache keeps the Double, and a new process reads it back as a String.
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value?.toString())
            }
            if (!useCommit.get()) {
                editor.apply()
            } else {
                editor.commit()
            }
        }
        memoryCache[key] = value
    }

    companion object {
        val logger = TagLogger.create("BaseSharedPrefModel")
    }
}
