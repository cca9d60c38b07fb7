/*
 * SQLite access for the activeSearchUnconsume table, keyed by app id and user id with a Y/N
 * activeYn value. Each call opens the database from RepositoryMaster, works on it and closes it in
 * finally. Any exception is logged and swallowed, so callers get no failure signal beyond a null
 * read.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.ActiveSearchUnconsume;
import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.DebugLog;

import java.util.List;

class ActiveSearchUnconsumeDaoImpl implements ActiveSearchUnconsumeDao {
    private static final String TAG = "[ActiveSearchUnconsumeDaoImpl]";

    /**
     * These positions follow the table's column order, because getActiveYn reads a "select *"
     * cursor by index; reordering the schema columns would make it read the wrong field.
     */
    private static final int appIdColumnIndex = 0;
    private static final int userIdColumnIndex = 1;
    private static final int activeYnColumnIndex = 2;

    @Override
    public long insertOrUpdate(ActiveSearchUnconsume data) {
        return 0;
    }

    @Override
    public void insertOrUpdate(List<ActiveSearchUnconsume> data) {}

    /**
     * insertOrThrow raises instead of returning -1 when the row cannot be inserted; the catch
     * below logs that, so the caller still receives no error.
     */
    @Override
    public void insert(long appId, String userId, String activeYn) {
        SQLiteDatabase db = null;

        try {
            db = RepositoryMaster.getDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put(DBScheme.activeSearchUnconsume_appId.getName(), appId);
            contentValues.put(DBScheme.activeSearchUnconsume_userId.getName(), userId);
            contentValues.put(DBScheme.activeSearchUnconsume_activeYn.getName(), activeYn);

            db.insertOrThrow(DBScheme.table_activeSearchUnconsume.getName(), null, contentValues);
        }
        catch (Exception e){
            DebugLog.e(e);
        }
        finally {
            RepositoryMaster.close(db);
        }
    }

    @Override
    public void update(long appId, String userId, String activeYn) {
        SQLiteDatabase db = null;
        try {
            db = RepositoryMaster.getDatabase();

            // For appId 7 the where clause reads appIdName = 7 and userIdName = ?, and its single
            // placeholder is matched by the one-element argument array passed to update.
            StringBuilder where = new StringBuilder();
            DBScheme appIdColumn = DBScheme.activeSearchUnconsume_appId;
            DBScheme userIdColumn = DBScheme.activeSearchUnconsume_userId;
            DBScheme activeYnColumn = DBScheme.activeSearchUnconsume_activeYn;

            ContentValues contentValues = new ContentValues();

            // userId is bound as an argument
            where.append(appIdColumn.getName()).append(" = ").append(appId)
                    .append(" and ")
                    .append(userIdColumn.getName()).append(" = ?");

            contentValues.put(activeYnColumn.getName(), activeYn);

            // This query string is built only for the debug log; the real write goes through
            // db.update with the ContentValues and the bound where argument.
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("update ").append(DBScheme.table_activeSearchUnconsume.getName())
                        .append(" set ")
                        .append(activeYnColumn.getName())
                        .append(" = '")
                        .append(contentValues.get(activeYnColumn.getName()))
                        .append("'").append(" where ")
                        .append(where.toString());
            DebugLog.d("QUERY = %s", queryBuilder.toString());

            // String.valueOf turns a null userId into the text "null", so the placeholder then
            // matches only rows whose userId is literally that string.
            db.update(DBScheme.table_activeSearchUnconsume.getName(), contentValues, where.toString(),
                    new String[]{String.valueOf(userId)});
        }
        catch (Exception e) {
            DebugLog.e(e);
        }
        finally {
            RepositoryMaster.close(db);
        }
    }

    /**
     * Returns the activeYn text of the first matching row, or null when no row matches or the
     * query fails; the helper treats that null both as "no row" and as "active".
     */
    @Override
    public String getActiveYn(long appId, String userId) {
        StringBuilder QUERY = new StringBuilder();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String result = null;

        try {
            db = RepositoryMaster.getDatabase();

            QUERY.append("select * ");

            QUERY.append("from ")
                    .append(DBScheme.table_activeSearchUnconsume.getName())
                    .append(" ");

            // userId is bound as an argument
            QUERY.append("where ")
                    .append(DBScheme.activeSearchUnconsume_appId.getName())
                    .append(" = ").append(appId)
                    .append(" and ")
                    .append(DBScheme.activeSearchUnconsume_userId.getName())
                    .append(" = ?;");

            DebugLog.d("QUERY = %s", QUERY.toString());

            cursor = db.rawQuery(QUERY.toString(), new String[]{String.valueOf(userId)});

            DebugLog.d("getActiveYn(code), count = %d", cursor.getCount());

            // With more than one matching row, only the first in cursor order is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(activeYnColumnIndex);
            }
        }
        catch (Exception e) {
            DebugLog.e(e);
        }
        finally {
            if (cursor != null)
                cursor.close();

            RepositoryMaster.close(db);
        }

        return result;
    }
}
