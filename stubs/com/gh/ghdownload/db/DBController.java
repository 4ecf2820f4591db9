/*
 * Small working replacement for the download library the file downloader plug-in uses (served by
 * no registry): only what the plug-in calls.
 */
package com.gh.ghdownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gh.ghdownload.entity.DownloadEntry;

import java.util.ArrayList;

/**
 * The downloads in an SQLite table, one row a url, in the order they were first saved.
 */
public class DBController {

    private static DBController instance;
    private final Context context;
    private final SQLiteDatabase db;

    private DBController(Context context) {
        this.context = context;
        db = new SQLiteOpenHelper(context, "download_entries.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE entry (url TEXT PRIMARY KEY, name TEXT, status TEXT,"
                        + " current_length INTEGER, total_length INTEGER, percent INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DBController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DBController(app);
        }
        return instance;
    }

    public DownloadEntry queryByUrl(String url) {
        if (url == null) {
            return null;
        }
        ArrayList<DownloadEntry> entries = query("url = ?", new String[]{url});
        return entries.isEmpty() ? null : entries.get(0);
    }

    public ArrayList<DownloadEntry> queryAll() {
        return query(null, null);
    }

    public void newOrUpdate(DownloadEntry entry) {
        ContentValues values = new ContentValues();
        values.put("url", entry.url);
        values.put("name", entry.name);
        values.put("status", entry.status.name());
        values.put("current_length", entry.currentLength);
        values.put("total_length", entry.totalLength);
        values.put("percent", entry.percent);
        if (db.update("entry", values, "url = ?", new String[]{entry.url}) == 0) {
            db.insert("entry", null, values);
        }
    }

    public void deleteByUrl(String url) {
        db.delete("entry", "url = ?", new String[]{url});
    }

    private ArrayList<DownloadEntry> query(String selection, String[] args) {
        ArrayList<DownloadEntry> entries = new ArrayList<>();
        try (Cursor cursor = db.query("entry", null, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                DownloadEntry entry = new DownloadEntry(cursor.getString(0));
                entry.name = cursor.getString(1);
                entry.status = DownloadEntry.DownloadStatus.valueOf(cursor.getString(2));
                entry.currentLength = cursor.getLong(3);
                entry.totalLength = cursor.getLong(4);
                entry.percent = cursor.getInt(5);
                entries.add(entry);
            }
        }
        return entries;
    }
}
