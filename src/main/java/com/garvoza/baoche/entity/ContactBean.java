/*
 * Keeps saved contacts, each a name and phone, in the SQLite table t_contacts of the database
 * returned by SqliteHelper. findAllContacts reads every row into a new list, save inserts this
 * object as a row, and updateName renames the rows whose phone matches this object's phone.
 */
package com.garvoza.baoche.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evterel.component.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

public class ContactBean {

    public String name;
    public String phone;

    public static List<ContactBean> findAllContacts() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();

        List<ContactBean> arrs = new LinkedList<>();

        // The cursor is closed in finally so it is released even if reading a column throws; the
        // database itself is left open.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from t_contacts", null);

            while (cursor.moveToNext()) {
                ContactBean contactBean = new ContactBean();
                contactBean.name = cursor.getString(cursor.getColumnIndex("name"));
                contactBean.phone = cursor.getString(cursor.getColumnIndex("phone"));
                arrs.add(contactBean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrs;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was added.
     */
    public boolean save() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("name", this.name);
        values.put("phone", this.phone);

        return db.insert("t_contacts", null, values) != -1;
    }

    /**
     * Returns true only when exactly one row matches this phone; no match, or several rows with
     * the same phone, gives false, although in the latter case every matching row is still
     * renamed. This object's own name field is not changed.
     */
    public boolean updateName(String name) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);

        return db.update("t_contacts", values, "phone = ?", new String[]{
                this.phone
        }) == 1;
    }
}
