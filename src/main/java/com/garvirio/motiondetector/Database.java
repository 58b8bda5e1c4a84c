/*
 * Keeps one row per recorded file in one SQLite table, where the rising id gives the queue order.
 * Whether the result column is null decides which of the two queues a row is in, and
 * UpdateAnalysisResult moves a row from the first queue to the second. Init must run before any
 * other call.
 */
package com.garvirio.motiondetector;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The queue of recorded files in an SQLite file. A file without a result waits for analysis; a
 * file with one waits for upload until it is removed. Both queues are taken oldest first.
 */
public class Database {
    private SQLiteDatabase db;

    public void Init(String dbpath) {
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        // AUTOINCREMENT ids are never reused, so ORDER BY id stays in insertion order after
        // deletions; the UNIQUE filename lets the insert below ignore a repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS files (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT UNIQUE, result TEXT)");
    }

    public void UpdateAnalysisFilename(String filename) {
        // A name that is already queued keeps its place and any result it has.
        db.execSQL("INSERT OR IGNORE INTO files (filename) VALUES (?)", new Object[]{filename});
    }

    public String GetAnalysisFilename() {
        return query("SELECT filename FROM files WHERE result IS NULL ORDER BY id LIMIT 1");
    }

    public void RemoveAnalysisFilename(String filename) {
        // The result IS NULL guard leaves alone a file that has meanwhile got a result and now
        // waits for upload.
        db.execSQL("DELETE FROM files WHERE filename = ? AND result IS NULL", new Object[]{filename});
    }

    public void UpdateAnalysisResult(String filename, String result) {
        // Any non-null result, the empty string included, puts the file into the upload queue.
        db.execSQL("UPDATE files SET result = ? WHERE filename = ?", new Object[]{result, filename});
    }

    public String GetSendingFilename() {
        return query("SELECT filename FROM files WHERE result IS NOT NULL ORDER BY id LIMIT 1");
    }

    public String GetResult(String filename) {
        return query("SELECT result FROM files WHERE filename = ?", filename);
    }

    public void RemoveSendingFilename(String filename) {
        db.execSQL("DELETE FROM files WHERE filename = ? AND result IS NOT NULL", new Object[]{filename});
    }

    /** The first column of the first row, or null where there is none. */
    private String query(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
