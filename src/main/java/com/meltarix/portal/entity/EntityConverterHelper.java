package com.meltarix.portal.entity;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads one column of a cursor's current row by name; a column the row holds as NULL reads as 0,
 * false or null.
 */
public final class EntityConverterHelper {

    /**
     * Static helpers only; never instantiated.
     */
    private EntityConverterHelper() {
    }

    public static long readLong(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int readInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static boolean readBoolean(Cursor cursor, String column) {
        // Any non-zero value reads as true; NULL reads as 0 and so as false.
        return readInt(cursor, column) != 0;
    }

    @Nullable
    public static String readString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * For columns that always hold a value: throws when the row holds NULL.
     */
    @NonNull
    public static String readStringNonNull(Cursor cursor, String column) {
        String value = readString(cursor, column);
        // Turns a NULL into an error here rather than a null passed on as non-null.
        if (value == null) {
            throw new IllegalStateException("Column " + column + " is NULL");
        }
        return value;
    }

    @Nullable
    public static Long readBoxedLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // isNull is checked first, so NULL stays distinct from a stored 0.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Nullable
    public static Integer readBoxedInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
