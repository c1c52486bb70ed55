/*
 * Opens the SQLite database that holds pending log rows and creates its one table. Any version
 * change, up or down, drops the table and creates it again, which discards stored logs.
 */
package app.jackpot.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/*
 * JackpotLogDbHelper
 */
internal class JackpotLogDbHelper(context: Context) : SQLiteOpenHelper(context,
                                                                              JACKPOT_DB_NAME,
                                                                              null,
                                                                              JACKPOT_DB_VER) {
    /**
     * _id as INTEGER PRIMARY KEY is SQLite's row id, so inserts that omit it get a new id. The
     * type name LONG gives create_at numeric affinity.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val sb = StringBuilder()
        sb
                .append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY,")
                .append("log")
                .append(" TEXT,")
                .append("status")
                .append(" TEXT,")
                .append("create_at")
                .append(" LONG")
                .append(")")
        db.execSQL(sb.toString())
    }

    /**
     * Drops and recreates the table. Any stored rows are lost.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val sb = StringBuilder()
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
        db.execSQL(sb.toString())
        onCreate(db)
    }

    /**
     * Does the same as onDowngrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val sb = StringBuilder()
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
        db.execSQL(sb.toString())
        onCreate(db)
    }

    companion object {
        /**
         * Changing this number runs onUpgrade or onDowngrade on devices that already have the
         * database.
         */
        private const val JACKPOT_DB_VER = 1
        private const val JACKPOT_DB_NAME = "jackpotlog.db"
        private const val TABLE_NAME = "jackpotlog_table"
    }
}
