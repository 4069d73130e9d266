/*
 * SQLite helper built on OrmLite that creates the SystemConfig and Notification tables and hands
 * out a cached SystemConfig DAO. Alongside it are raw-SQL helpers that splice the caller's table,
 * column, where and order text straight into query strings, so callers must pass valid SQL
 * fragments. The query helpers return open cursors that the caller owns and must close.
 */
package com.syvivia.common.dbEntity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syvivia.common.R;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.dbModel.SystemConfig;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public Dao systemConfigDao;


    public DatabaseHelper(Context context) {
        // Database file Nabu at schema version 11; raising the version makes the platform call
        // onUpgrade on existing installs.
        super(context, "Nabu", null, 11, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables and their rows alone, which lets
            // onUpgrade rerun this method. A failure is only logged, so the helper carries on
            // without the missing table.
            TableUtils.createTableIfNotExists(connectionSource, SystemConfig.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
        }

    }

    public void CreateColumn(SQLiteDatabase db, String table, String columnName, String columnDataTypes, String additionalReferences, String constString) {
        // One row is read only for the cursor's column names; getColumnIndex gives -1 when the
        // column is absent, and that triggers ALTER TABLE.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " Limit 1", null);
        int columnIndex = c.getColumnIndex(columnName);
        c.close();
        if (columnIndex < 0)
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN "
                    + columnName + " " + columnDataTypes + " " + additionalReferences + " " + constString);

    }

    public void printAllTableData(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

        if (cursor == null) {
            Log.d("DB_PRINT", "Cursor is null for table: " + tableName);
            return;
        }

        String[] columnNames = cursor.getColumnNames();

        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String colName : columnNames) {
                int index = cursor.getColumnIndex(colName);
                String value = cursor.getString(index);
                row.append(colName).append(": ").append(value).append(" | ");
            }
            Log.d("DB_PRINT", row.toString());
        }

        cursor.close();
    }

    public Cursor GetRecordCount(String tblName, String where) {
        // where must be non-empty, since the text always follows WHERE; the single result row
        // holds the count in column qty.
        Cursor c = this.getReadableDatabase().rawQuery("SELECT COUNT(*)  qty   FROM  " + tblName + " WHERE " + where, new String[]{});
        return c;
    }

    public Cursor ReturnsColumns(String tblName, String Columnes, String where) {
        Cursor c = this.getReadableDatabase().rawQuery("SELECT  " + Columnes + " FROM " + " " + tblName + " WHERE " + where, new String[]{});
        return c;
    }

    public Cursor ReturnsColumnsDistinct(String tblName, String Columnes, String aggregation, String Order) {
        String aggregationPart = "";
        // The aggregation belongs to the selected columns, not to the GROUP BY part
        if (!TextUtils.isEmpty(aggregation))
            aggregationPart = aggregation;


        // Example: Columnes "a, b", aggregation ", COUNT(*)" and Order "a" give SELECT a, b,
        // COUNT(*) FROM T GROUP BY a, b ORDER BY a, so aggregation must start with its own comma.
        Cursor c = this.getReadableDatabase().rawQuery("SELECT  " + Columnes + aggregationPart + " FROM " + " " + tblName + " GROUP BY " + Columnes
                + (TextUtils.isEmpty(Order) ? "" : " " + "ORDER BY" + " " + Order)
                , new String[]{});
        return c;
    }

    public void dropIndex(SQLiteDatabase db, String indexName) {
        try {
            // Any exception, such as one for an index that does not exist, is ignored.
            db.execSQL("DROP INDEX " + indexName + ";");
        } catch (Exception ex) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only adds tables that do not exist yet; existing tables keep their old columns.
        this.onCreate(sqLiteDatabase, connectionSource);
    }

    public String[] getSystemConfigColumns() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("PRAGMA table_info(SystemConfig);", null);
        if (c == null) {
            return new String[0];
        }
        String[] ColumnsNames = new String[c.getCount()];
        // Rows are walked but no names are stored, so the entries stay null
        while (c.moveToNext()) {
        }
        c.close();
        return ColumnsNames;
    }

    public Dao<SystemConfig, Integer> getSystemConfigDao() throws SQLException {
        // The DAO is created on the first call and reused afterwards.
        if (systemConfigDao == null) {
            systemConfigDao = getDao(SystemConfig.class);
        }
        return systemConfigDao;
    }

}
