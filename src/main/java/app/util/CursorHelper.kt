package app.util

import android.database.Cursor

/**
 * Reads a column of the cursor's current row by name: null when the cursor has no such column or
 * the value is null.
 */
object CursorHelper {
    private fun index(cursor: Cursor, column: String): Int? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) null else index
    }

    @JvmStatic
    fun getString(cursor: Cursor, column: String): String? = index(cursor, column)?.let { cursor.getString(it) }

    @JvmStatic
    fun getInt(cursor: Cursor, column: String): Int? = index(cursor, column)?.let { cursor.getInt(it) }

    @JvmStatic
    fun getLong(cursor: Cursor, column: String): Long? = index(cursor, column)?.let { cursor.getLong(it) }
}
