/*
 * Stores one SQLite row per download url, holding the saved file path, the expected total size and
 * the bytes written so far. DownloadManager reads a row to decide whether to resume and writes
 * rows repeatedly during a transfer. Both access methods are synchronized on the helper instance.
 */
package com.beldano.sdk.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldano.sdk.bean.ProgressBean;

/**
 * 下载进度记录（按 url 一行），用于断点续传
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "aw_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_progress";

    public DownloadDbHelper(Context context) {
        // Uses the application context, so the helper does not keep an activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (url TEXT PRIMARY KEY, path TEXT, size INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops and recreates the table, so all saved progress is lost and every
        // download restarts from zero.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 查找 url 的下载记录，没有时返回 null
     */
    public synchronized ProgressBean findProgressByUrl(String url) {
        if (url == null) {
            return null;
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path", "size", "progress"},
                "url=?", new String[]{url}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ProgressBean bean = new ProgressBean();
            // Columns are read by position, in the projection's order: path, size, progress.
            bean.setPath(cursor.getString(0));
            bean.setSize(cursor.getLong(1));
            bean.setProgress(cursor.getLong(2));
            return bean;
        }
    }

    /**
     * 保存（新增或覆盖）url 的下载记录
     */
    public synchronized void save(String url, ProgressBean bean) {
        if (url == null || bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("path", bean.getPath());
        values.put("size", bean.getSize());
        values.put("progress", bean.getProgress());
        // CONFLICT_REPLACE overwrites the row with the same url primary key, so repeated saves
        // keep exactly one row per url.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
