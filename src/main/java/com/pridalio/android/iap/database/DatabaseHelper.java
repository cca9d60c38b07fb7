/*
 * Wraps an SQLite database whose tables a subclass lists, and runs Query objects against it.
 * onCreate runs each table's create query on the database being made. After that, execute either
 * runs a statement or reads a select's rows into a JSON array. It turns runtime and JSON errors
 * into a failed QueryResult instead of throwing.
 */
package com.pridalio.android.iap.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An SQLite database whose tables the subclass lists; runs Query objects and reports their
 * outcome instead of throwing.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * The create queries of the tables, run when the database is made.
     */
    public abstract List<Query> getTables();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses the db handed in, because calling getWritableDatabase from inside onCreate would
        // open the database recursively.
        for (Query table : getTables()) {
            execute(db, table);
        }
    }

    public Context getContext() {
        return context;
    }

    public QueryResult execute(Query query) {
        // The database is opened here, before the other overload's try, so a failure to open
        // throws instead of becoming a failed result.
        return execute(getWritableDatabase(), query);
    }

    public QueryResult execute(SQLiteDatabase db, Query query) {
        try {
            if (!query.isSelect()) {
                db.execSQL(query.getSql(), query.getArgs());
                return new QueryResult(true, null, null);
            }
            JSONArray rows = new JSONArray();
            try (Cursor cursor = db.rawQuery(query.getSql(), query.getStringArgs())) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Every column is read with getString, so numbers come back as text: an
                        // INTEGER 5 becomes "5".
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.put(row);
                }
            }
            return new QueryResult(true, rows, null);
        } catch (RuntimeException | JSONException e) {
            return new QueryResult(false, null, e.getMessage());
        }
    }
}
