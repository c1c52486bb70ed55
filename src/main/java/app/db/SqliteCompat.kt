/*
 * Stubs raw SQL execution: isSupported always returns false, and execSql always throws
 * UnsupportedOperationException, whatever arguments it gets.
 */
package app.db

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteCompat {
    @JvmStatic
    fun execSql(
        database: SupportSQLiteDatabase?,
        sql: String,
        @SuppressLint("ArrayReturn") args: Array<Any?>?
    ) {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun isSupported(database: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
