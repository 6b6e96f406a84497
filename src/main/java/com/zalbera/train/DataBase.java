/*
 * SQLiteOpenHelper used as a thin SQL runner. The schema comes from callers through createTable,
 * not from onCreate. Rows are written, read and deleted using table and column names the caller
 * passes in, which are placed into the SQL text unescaped.
 */
package com.zalbera.train;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

    public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the given create statement. On later starts the table already exists and the
     * statement fails; the existing table is kept.
     */
    public void createTable(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            // the table exists
        }
    }

    /**
     * Replaces the row whose keyColumn is key. The key is the first column, and values is the
     * caller's escaped list of the other columns in order.
     */
    public void insert(String table, String key, String values, String keyColumn) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and insert share one transaction, which gives replace semantics. Saving a
            // key twice leaves exactly one row, and a failure in either step rolls both back.
            db.delete(table, keyColumn + "=?", new String[]{key});
            // Only the key is bound. values is pasted in verbatim, so values "'1','a'" for table t
            // gives insert into t values(?,'1','a').
            db.execSQL("insert into " + table + " values(?," + values + ")", new Object[]{key});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor getData(String sql) {
        // The caller owns the returned Cursor and has to close it.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void delete(String table, String column, String value) {
        getWritableDatabase().delete(table, column + "=?", new String[]{value});
    }
}
