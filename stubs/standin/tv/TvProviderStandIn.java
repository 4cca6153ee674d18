// Stand-in for the TV provider of the Android TV host (the system part Live Channels reads): the
// content provider behind TvContract's authority "android.media.tv". It keeps channels, programs
// and channel logos in SQLite, for the URIs the app uses: channels (all or one input's), one
// channel, a channel's logo (read and written through openFile), and programs (all, or one
// channel's within a time window). Deleting a channel deletes its programs and logo with it.
package standin.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TvProviderStandIn extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int LOGO = 3;
    private static final int PROGRAMS = 4;
    private static final UriMatcher _matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        _matcher.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        _matcher.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL);
        _matcher.addURI(TvContract.AUTHORITY, "channel/#/logo", LOGO);
        // Unlike the Android TV provider, which also serves a single program at program/<id>, this
        // stub matches no such URI, so the program URI that insert returns throws Unknown URI when
        // passed back to query or delete.
        _matcher.addURI(TvContract.AUTHORITY, "program", PROGRAMS);
    }

    private SQLiteOpenHelper _helper;

    @Override
    public boolean onCreate() {
        _helper = new SQLiteOpenHelper(getContext(), "tv.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The tables hold only these columns, unlike the Android TV provider's full
                // TvContract schema, so a projection or inserted value naming any other column
                // fails in SQLite.
                db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, input_id TEXT,"
                        + " display_number TEXT, display_name TEXT, original_network_id INTEGER,"
                        + " transport_stream_id INTEGER, service_id INTEGER, internal_provider_data TEXT, logo BLOB)");
                db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, short_description TEXT, thumbnail_uri TEXT, poster_art_uri TEXT,"
                        + " start_time_utc_millis INTEGER, end_time_utc_millis INTEGER)");
                db.execSQL("CREATE TRIGGER channel_gone AFTER DELETE ON channel"
                        + " BEGIN DELETE FROM program WHERE channel_id = OLD._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The where clause for a URI, its values added to args; the caller's selection is ANDed on. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> parts = new ArrayList<String>();
        switch (_matcher.match(uri)) {
        case CHANNELS:
            if (uri.getQueryParameter(TvContract.PARAM_INPUT) != null) {
                parts.add("input_id = ?");
                args.add(uri.getQueryParameter(TvContract.PARAM_INPUT));
            }
            break;
        case CHANNEL:
            parts.add("_id = ?");
            args.add(uri.getLastPathSegment());
            break;
        case PROGRAMS:
            if (uri.getQueryParameter(TvContract.PARAM_CHANNEL) != null) {
                parts.add("channel_id = ?");
                args.add(uri.getQueryParameter(TvContract.PARAM_CHANNEL));
            }
            // a time window selects the programs that overlap it
            if (uri.getQueryParameter(TvContract.PARAM_START_TIME) != null) {
                parts.add("start_time_utc_millis <= ? AND end_time_utc_millis >= ?");
                args.add(uri.getQueryParameter(TvContract.PARAM_END_TIME));
                args.add(uri.getQueryParameter(TvContract.PARAM_START_TIME));
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (selection != null) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                for (String a : selectionArgs) {
                    args.add(a);
                }
            }
        }
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    private static String table(Uri uri) {
        return _matcher.match(uri) == PROGRAMS ? "program" : "channel";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, args);
        return _helper.getReadableDatabase().query(table(uri), projection, w, args.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = _matcher.match(uri);
        if (match != CHANNELS && match != PROGRAMS) {
            throw new IllegalArgumentException("Cannot insert into: " + uri);
        }
        long id = _helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return match == CHANNELS ? TvContract.buildChannelUri(id) : TvContract.buildProgramUri(id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, args);
        return _helper.getWritableDatabase().delete(table(uri), w, args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the Android TV provider, which updates channel and program rows, this stub throws
        // for every update.
        throw new UnsupportedOperationException("update is not used by the app");
    }

    /** Abstract in ContentProvider; nothing in the app's or the host's runs asks for a type. */
    @Override
    public String getType(Uri uri) {
        // The Android TV provider returns the TvContract MIME type for each URI; this stub always
        // returns null.
        return null;
    }

    /**
     * A channel's logo goes through a file: reading gets a copy of the stored bytes; writing gets
     * an empty file whose bytes are stored when it is closed.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (_matcher.match(uri) != LOGO) {
            throw new FileNotFoundException("No file for: " + uri);
        }
        final String id = uri.getPathSegments().get(1);
        final SQLiteDatabase db = _helper.getWritableDatabase();
        Cursor c = db.query("channel", new String[] { "logo" }, "_id = ?", new String[] { id }, null, null, null);
        byte[] logo = null;
        boolean exists = c.moveToFirst();
        if (exists) {
            logo = c.getBlob(0);
        }
        c.close();
        if (!exists || (logo == null && mode.equals("r"))) {
            throw new FileNotFoundException("No logo for channel: " + id);
        }
        try {
            final File file = File.createTempFile("logo-" + id + "-", ".png", getContext().getCacheDir());
            if (mode.equals("r")) {
                Files.write(file.toPath(), logo);
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                file.delete();
                return fd;
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_TRUNCATE,
                    new Handler(Looper.getMainLooper()), new ParcelFileDescriptor.OnCloseListener() {
                @Override
                public void onClose(IOException e) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("logo", Files.readAllBytes(file.toPath()));
                        db.update("channel", values, "_id = ?", new String[] { id });
                    } catch (IOException ioe) {
                        throw new IllegalStateException(ioe);
                    } finally {
                        file.delete();
                    }
                }
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }
}
