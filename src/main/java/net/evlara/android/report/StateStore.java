/*
 * Keeps ServerState rows in SQLite, keyed by the pair of type and key. save upserts a list in one
 * transaction, and find reads one row's time back into a new ServerState. Both methods pass the
 * key through String.valueOf, so a null key is stored and looked up as the text "null".
 */
package net.evlara.android.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Keeps the server state in SQLite, one row per type and key.
 */
public class StateStore extends SQLiteOpenHelper {
    private static StateStore instance;
    private final Context context;

    private StateStore(Context context) {
        super(context, "report_states.db", null, 1);
        this.context = context;
    }

    /**
     * One store for each application.
     */
    public static synchronized StateStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StateStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what makes CONFLICT_REPLACE in save overwrite an existing
        // row rather than add a second row for the same pair.
        db.execSQL("CREATE TABLE states (type INTEGER, key TEXT, time INTEGER, PRIMARY KEY (type, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The state of that type for the key, or null when there is none.
     */
    public synchronized ServerState find(int type, String key) {
        // Only time is read; type and key are copied from the arguments into the result.
        Cursor c = getReadableDatabase().query("states", new String[]{"time"}, "type = ? AND key = ?",
                new String[]{String.valueOf(type), String.valueOf(key)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ServerState s = new ServerState();
            s.setType(type);
            s.setKey(key);
            s.setTime(c.getLong(0));
            return s;
        } finally {
            c.close();
        }
    }

    /**
     * Adds the states, replacing those with the same type and key.
     */
    public synchronized void save(List<ServerState> states) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ServerState s : states) {
                ContentValues values = new ContentValues();
                values.put("type", s.getType());
                values.put("key", String.valueOf(s.getKey()));
                values.put("time", s.getTime());
                // On a clash, the old row for the pair is replaced, so the latest time wins;
                // within one list, a later duplicate overwrites an earlier one.
                db.insertWithOnConflict("states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
