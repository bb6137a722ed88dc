package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a file: or content: URI, where one can be found. */
public class UriPathResolver {

    private UriPathResolver() {
    }

    public static String resolve(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // A file: URI carries the path itself.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Content URIs are looked up by the DATA column. A provider with no such column, or no
        // row, gives null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // Provider errors are logged and give null rather than reaching the caller.
            TraceLogger.debug("-- resolve() " + e.getMessage());
        }
        return null;
    }
}
