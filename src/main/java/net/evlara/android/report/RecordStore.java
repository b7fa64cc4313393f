/*
 * Keeps ReportRecord rows in a single SQLite table. save gives each record the row id it was
 * stored under, and delete later finds the row by that id. load returns the oldest rows of one
 * type, in ascending id order, up to a limit. Every public method is synchronized on the shared
 * instance. getInstance replaces that instance when it is given a different application context.
 */
package net.evlara.android.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps report records in SQLite until they are deleted after the server has accepted them.
 */
public class RecordStore extends SQLiteOpenHelper {
    private static RecordStore instance;
    private final Context context;

    private RecordStore(Context context) {
        super(context, "report_records.db", null, 1);
        this.context = context;
    }

    /**
     * One store for each application.
     */
    public static synchronized RecordStore getInstance(Context context) {
        // Compares by identity with the application context, which is one object per process, so
        // the same store is normally returned.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RecordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses the ids of deleted rows, so ordering by id in load follows
        // insertion order.
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, key TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized boolean save(List<ReportRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow throws on a failed row, and endTransaction without
        // setTransactionSuccessful rolls back every insert. So either all records are stored, or
        // save throws instead of returning false.
        db.beginTransaction();
        try {
            for (ReportRecord r : records) {
                ContentValues values = new ContentValues();
                values.put("type", r.getType());
                values.put("key", r.getKey());
                values.put("content", r.getContent());
                values.put("time", r.getTime());
                // The id is written back onto the record so that delete can later match its row.
                r.id = db.insertOrThrow("records", null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The oldest records of a type, at most limit of them, or null when none are kept.
     */
    public synchronized List<ReportRecord> load(int type, int limit) {
        List<ReportRecord> records = new ArrayList<ReportRecord>();
        // A null column list selects all columns in table order (id, type, key, content, time),
        // which the getters below rely on. For example, limit 50 becomes LIMIT 50 on the rows
        // sorted by id.
        Cursor c = getReadableDatabase().query("records", null, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                records.add(new ReportRecord(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getLong(4)));
            }
        } finally {
            c.close();
        }
        // Callers must check for null, not for an empty list.
        return records.isEmpty() ? null : records;
    }

    public synchronized void delete(ReportRecord record) {
        // A record that was never saved keeps id 0, which AUTOINCREMENT never assigns, so deleting
        // it removes nothing.
        getWritableDatabase().delete("records", "id = ?", new String[]{String.valueOf(record.id)});
    }

    public synchronized void delete(List<ReportRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // Each delete(r) asks for the same database and runs inside this transaction, so all rows
        // go in one commit; synchronized is re-entrant, so the nested call does not block.
        db.beginTransaction();
        try {
            for (ReportRecord r : records) {
                delete(r);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
