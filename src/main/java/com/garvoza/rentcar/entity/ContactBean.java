/*
 * Stores and reads name-and-phone contacts in the t_contacts table of the database opened by
 * SqliteHelper. findAllContacts loads every row into new beans, save inserts this bean's fields as
 * a row, and updateName rewrites the names of rows matching this bean's phone.
 */
package com.garvoza.rentcar.entity;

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
        SQLiteDatabase database = SqliteHelper.getInstance()
                .openSqliteDatabase();

        List<ContactBean> beans = new LinkedList<>();

        Cursor cursor = null;
        try {
            String querySql = "select * from t_contacts";
            cursor = database.rawQuery(querySql, null);
            while (cursor.moveToNext()) {
                ContactBean contactBean = new ContactBean();
                contactBean.name = cursor.getString(cursor.getColumnIndex("name"));
                contactBean.phone = cursor.getString(cursor.getColumnIndex("phone"));
                beans.add(contactBean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    public boolean save() {
        SQLiteDatabase database = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        return database.insert("t_contacts", null, values) != -1;
    }

    public boolean updateName(String newName) {
        SQLiteDatabase database = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // True only when exactly one row had this phone; with two matches both are renamed yet
        // false is returned. The bean's own name field is not changed.
        return database.update("t_contacts", values, "phone = ?", new String[]{phone}) == 1;
    }
}
