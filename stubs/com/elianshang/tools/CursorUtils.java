// Stand-in for the maker's utility library com.elianshang.tools: closing a cursor that may be
// null.
package com.elianshang.tools;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
