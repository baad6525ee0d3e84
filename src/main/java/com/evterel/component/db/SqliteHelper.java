/*
 * Single shared SQLiteOpenHelper for the app's database file, created on the first getInstance
 * call from the Application context. Both tables are created the first time the database is
 * opened. onUpgrade leaves the existing tables as they are.
 */
package com.evterel.component.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evterel.component.app.XApp;

/**
 * The app's local database: running orders (t_dym_order) and contacts (t_contacts).
 */
public class SqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "evterel.db";
    private static final int DB_VERSION = 1;

    private static SqliteHelper instance;

    /**
     * synchronized so two threads calling at once still share one helper.
     */
    public static synchronized SqliteHelper getInstance() {
        if (instance == null) {
            instance = new SqliteHelper();
        }
        return instance;
    }

    private SqliteHelper() {
        // Takes XApp's static instance, so the first call must come after XApp.onCreate has run.
        super(XApp.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public SQLiteDatabase openSqliteDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes an order id unique only within its type, and
        // DymOrder.saveOrUpdate relies on it to replace rows.
        db.execSQL("CREATE TABLE t_dym_order (orderId INTEGER NOT NULL, orderType TEXT NOT NULL, "
                + "orderStatus INTEGER, driverId INTEGER, PRIMARY KEY (orderId, orderType))");
        db.execSQL("CREATE TABLE t_contacts (name TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
