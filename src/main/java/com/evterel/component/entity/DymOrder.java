/*
 * Maps running-order rows to objects through the shared SqliteHelper database. The static finders
 * read rows and build each object with fromCursor. saveOrUpdate and delete write the row matching
 * this object's orderId and orderType, which together form the table's primary key. Every call
 * opens the database through the helper and runs synchronously on the caller's thread.
 */
package com.evterel.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evterel.component.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of a running order, kept in t_dym_order and keyed by order id and type.
 */
public class DymOrder {

    private static final String TABLE = "t_dym_order";

    public long orderId;
    public String orderType;
    public int orderStatus;
    public long driverId;

    /**
     * Returns null when no order with this id and type is stored.
     */
    public static DymOrder findByIDType(long orderId, String type) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // Both key values are bound as strings; the column's INTEGER affinity makes SQLite compare
        // the id as a number.
        Cursor cursor = db.query(TABLE, null, "orderId = ? AND orderType = ?",
                new String[]{String.valueOf(orderId), type}, null, null, null);
        try {
            // Only the first match is read, and the primary key allows at most one.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            cursor.close();
        }
    }

    public static List<DymOrder> findAll() {
        List<DymOrder> orders = new ArrayList<>();
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
        try {
            // moveToNext from before the first row visits every row, so an empty table gives an
            // empty list rather than null.
            while (cursor.moveToNext()) {
                orders.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return orders;
    }

    /**
     * Inserts the order, or replaces the stored one with the same id and type.
     */
    public void saveOrUpdate() {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("orderType", orderType);
        values.put("orderStatus", orderStatus);
        values.put("driverId", driverId);
        // CONFLICT_REPLACE removes any row with the same (orderId, orderType) and inserts this
        // one. For example, saving order 42 of one type twice leaves a single row holding the
        // later status.
        SqliteHelper.getInstance().openSqliteDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        SqliteHelper.getInstance().openSqliteDatabase().delete(TABLE, "orderId = ? AND orderType = ?",
                new String[]{String.valueOf(orderId), orderType});
    }

    private static DymOrder fromCursor(Cursor cursor) {
        DymOrder order = new DymOrder();
        order.orderId = cursor.getLong(cursor.getColumnIndexOrThrow("orderId"));
        order.orderType = cursor.getString(cursor.getColumnIndexOrThrow("orderType"));
        // A NULL orderStatus or driverId column reads back as 0.
        order.orderStatus = cursor.getInt(cursor.getColumnIndexOrThrow("orderStatus"));
        order.driverId = cursor.getLong(cursor.getColumnIndexOrThrow("driverId"));
        return order;
    }
}
