package helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a Uri into the absolute path of its file: a file:// Uri gives its path, a MediaStore
 * content:// Uri the row's _data column. Gives "" when no path is known, as the callers keep ""
 * for "no file".
 */
public class FilePathDG {

    public static String getDGPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
