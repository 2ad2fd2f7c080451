// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: the images and video
// tables in an in-memory SQLite database, with the columns the app reads and writes. As on the device, a row's
// bucket, names, size, dates and mime type are derived from its _data path when not given, and deleting a row
// deletes its file.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"images", "video"};
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
            + " date_modified INTEGER, datetaken INTEGER, mime_type TEXT, _size INTEGER, orientation INTEGER,"
            + " duration INTEGER, resolution TEXT, width INTEGER, height INTEGER)";
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
    }

    // Match codes: 2 * table index for the table, plus 1 for one row of it.
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only the external images and video collections and their rows match here; any other
        // media URI, such as audio or files, throws, while the device provider serves those.
        matcher.addURI("media", "external/images/media", 0);
        matcher.addURI("media", "external/images/media/#", 1);
        matcher.addURI("media", "external/video/media", 2);
        matcher.addURI("media", "external/video/media/#", 3);
        // The helper has no database name, so the tables live in memory and start empty for each
        // provider, unlike the device's stored database.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** For an item URI, narrows the selection to its _id; the id goes in as a parameter. */
    private static String where(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code / 2], projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        putIfAbsent(row, "date_added", System.currentTimeMillis() / 1000);
        derive(row);
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, row);
        if (id < 0) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // As on the device, deleting a row deletes its file.
        Cursor rows = helper.getReadableDatabase().query(TABLES[code / 2], new String[]{"_data"},
                where(code, selection), whereArgs(code, uri, selectionArgs), null, null, null);
        while (rows.moveToNext())
            if (rows.getString(0) != null) new File(rows.getString(0)).delete();
        rows.close();
        int count = helper.getWritableDatabase().delete(TABLES[code / 2], where(code, selection),
                whereArgs(code, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        derive(row);
        int count = helper.getWritableDatabase().update(TABLES[code / 2], row, where(code, selection),
                whereArgs(code, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device provider reports a MIME type for its media URIs.
        return null;
    }

    /** Fills what the device derives from _data, keeping any value the caller gave. */
    private static void derive(ContentValues row) {
        String data = row.getAsString("_data");
        if (data == null) {
            return;
        }
        File file = new File(data);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String parent = file.getParent();
        if (parent != null) {
            putIfAbsent(row, "bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
            putIfAbsent(row, "bucket_display_name", new File(parent).getName());
        }
        putIfAbsent(row, "_display_name", name);
        putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
        putIfAbsent(row, "_size", file.length());
        putIfAbsent(row, "date_modified", file.lastModified() / 1000);
        // datetaken always comes from the file's modification time here; the device takes it from
        // a photo's own metadata when there is any.
        putIfAbsent(row, "datetaken", file.lastModified());
        // Extensions outside MIME_TYPES leave mime_type unset here, while the device recognises
        // many more media types.
        String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType != null) {
            putIfAbsent(row, "mime_type", mimeType);
        }
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    private static void putIfAbsent(ContentValues row, String key, long value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }
}
