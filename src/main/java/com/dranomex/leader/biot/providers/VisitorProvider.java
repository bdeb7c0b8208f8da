/*
 * Maps Visitor objects to rows of the SQLite "Visitors" table and back. Every write goes through
 * buildContentValuesFromVisitor, which copies each field plus search_text taken from
 * getSearchString. Every read goes through buildVisitorFromCursor, which rebuilds a Visitor with
 * language "RU" and recomputes its search string from the row's fields. Each query method closes
 * its cursor before returning, and the single-row lookups return null when nothing matches.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitorProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public VisitorProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the new
     * row is inserted in its place. Because "id" is always put, the visitor's id decides which row
     * gets replaced.
     */
    public long insertOrReplace(Visitor visitor) {
        ContentValues cv = buildContentValuesFromVisitor(visitor);
        return mDataBase.insertWithOnConflict("Visitors", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gives the same replace-on-conflict write as insertOrReplace, through SQLiteDatabase.replace.
     */
    public long replace(Visitor visitor) {
        ContentValues cv = buildContentValuesFromVisitor(visitor);
        return mDataBase.replace("Visitors", null, cv);
    }

    /**
     * A null where clause removes every row of the table.
     */
    public int deleteAll() {
        return mDataBase.delete("Visitors", null, null);
    }

    /**
     * If several rows share the user id, ordering by id returns the one with the lowest id.
     */
    public Visitor selectByUserId(long user_id) {
        Cursor c = mDataBase.query("Visitors",
                null,
                "user_id = ?",
                new String[]{String.valueOf(user_id)},
                null,
                null,
                "id ASC");

        Visitor visitor = null;

        if (c.moveToFirst()) {
            visitor = buildVisitorFromCursor(c);
        }
        c.close();
        return visitor;
    }

    /**
     * Returns null when no row has this id.
     */
    public Visitor selectByVisitorId(long visitor_id) {
        Cursor c = mDataBase.query("Visitors",
                null,
                "id = ?",
                new String[]{String.valueOf(visitor_id)},
                null,
                null,
                "id ASC");

        Visitor visitor = null;

        if (c.moveToFirst()) {
            visitor = buildVisitorFromCursor(c);
        }
        c.close();
        return visitor;
    }

    /**
     * A null or empty searchStr returns every visitor of the exposition. Otherwise it runs a
     * substring LIKE against search_text. Any % or _ in searchStr acts as a wildcard. SQLite LIKE
     * ignores case only for ASCII, and search_text is stored lowercase, so searchStr is
     * lowercased here too.
     */
    public ArrayList<Visitor> selectByExpoId(long expo_id, String searchStr) {
        // Results come back ordered by ascending id, and the list is empty when nothing matches.
        // For example, searchStr "Ivan" becomes the pattern "%ivan%".
        Cursor c = null;
        if (!TextUtils.isEmpty(searchStr)) {
            c = mDataBase.query("Visitors",
                    null,
                    "exposition_id = ? AND search_text like ?",
                    new String[]{String.valueOf(expo_id), "%" + searchStr.toLowerCase() + "%"},
                    null,
                    null,
                    "id ASC");
        } else {
            c = mDataBase.query("Visitors",
                    null,
                    "exposition_id = ?",
                    new String[]{String.valueOf(expo_id)},
                    null,
                    null,
                    "id ASC");
        }

        ArrayList<Visitor> visitors = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                visitors.add(buildVisitorFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return visitors;
    }

    /**
     * Covers every exposition, sorted by order_id and then by last name.
     */
    public ArrayList<Visitor> selectAll() {
        Cursor c = mDataBase.query("Visitors",
                null,
                null,
                null,
                null,
                null,
                "order_id, lastname");

        ArrayList<Visitor> list = new ArrayList<Visitor>();
        if (c.moveToFirst()) {
            do {
                list.add(buildVisitorFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * count(*) always yields exactly one row, read by column index 0. Here "cnt" is an alias for
     * the table, not for the count.
     */
    public boolean hasVisitorsForExposition(long expositionId){
        boolean result = false;
        Cursor c = mDataBase.rawQuery("select count(*) from Visitors as cnt where exposition_id= ?",
                new String[] {String.valueOf(expositionId)});
        if(c.moveToFirst()){
            result = c.getInt(0) > 0;
        }
        c.close();
        return result;
    }

    /**
     * Keyed by visitor id. When two rows share an id, the one later in the sort wins. A HashMap
     * does not keep the order_id / lastname order.
     */
    public HashMap<Long, Visitor> selectAllMap() {
        Cursor c = mDataBase.query("Visitors",
                null,
                null,
                null,
                null,
                null,
                "order_id, lastname");
        HashMap<Long, Visitor> visitors = new HashMap<Long, Visitor>();
        if (c.moveToFirst()) {
            do {
                Visitor visitor = buildVisitorFromCursor(c);
                visitors.put(visitor.getId(), visitor);
            } while (c.moveToNext());
        }
        c.close();
        return visitors;
    }

    /**
     * Columns are looked up by name on every row. The stored search_text column is not read;
     * activate at the end rebuilds the search string from the fields just loaded. A NULL text
     * column comes back as a null String and replaces the "" default.
     */
    private Visitor buildVisitorFromCursor(Cursor c) {
        // The ids are read as int and widened to long by the setters.
        int id = c.getInt(c.getColumnIndex("id"));
        int user_id = c.getInt(c.getColumnIndex("user_id"));
        int exposition_id = c.getInt(c.getColumnIndex("exposition_id"));
        String lastname = c.getString(c.getColumnIndex("lastname"));
        String firstname = c.getString(c.getColumnIndex("firstname"));
        String secondname = c.getString(c.getColumnIndex("secondname"));
        String company = c.getString(c.getColumnIndex("company"));
        String post = c.getString(c.getColumnIndex("post"));
        String email = c.getString(c.getColumnIndex("email"));
        String mobilephone = c.getString(c.getColumnIndex("mobilephone"));
        String country = c.getString(c.getColumnIndex("country"));
        String city = c.getString(c.getColumnIndex("city"));
        String avatar = c.getString(c.getColumnIndex("avatar"));
        String whatsapp = c.getString(c.getColumnIndex("whatsapp"));
        String telegram = c.getString(c.getColumnIndex("telegram"));
        String phone = c.getString(c.getColumnIndex("phone"));
        String view_contacts = c.getString(c.getColumnIndex("view_contacts"));
        int order_id = c.getInt(c.getColumnIndex("order_id"));

        Visitor visitor = new Visitor("RU", id);
        visitor.setUserId(user_id);
        visitor.setExpositionId(exposition_id);
        visitor.setLastName(lastname);
        visitor.setFirstName(firstname);
        visitor.setSecondName(secondname);
        visitor.setCompany(company);
        visitor.setPost(post);
        visitor.setEmail(email);
        visitor.setMobilePhone(mobilephone);
        visitor.setCountry(country);
        visitor.setCity(city);
        visitor.setAvatar(avatar);
        visitor.setWhatsApp(whatsapp);
        visitor.setTelegram(telegram);
        visitor.setViewContacts(view_contacts);
        visitor.setOrderId(order_id);
        visitor.setPhone(phone);
        visitor.activate();
        return visitor;
    }

    /**
     * search_text comes from getSearchString, which builds it when empty but otherwise returns the
     * cached value as is. A visitor whose fields changed after activate therefore needs activate
     * again before it is saved, or the stored search text is stale.
     */
    private ContentValues buildContentValuesFromVisitor(Visitor visitor) {
        ContentValues cv = new ContentValues();
        cv.put("id", visitor.getId());
        cv.put("user_id", visitor.getUserId());
        cv.put("exposition_id", visitor.getExpositionId());
        cv.put("lastname", visitor.getLastName());
        cv.put("firstname", visitor.getFirstName());
        cv.put("secondname", visitor.getSecondName());
        cv.put("company", visitor.getCompany());
        cv.put("post", visitor.getPost());
        cv.put("email", visitor.getEmail());
        cv.put("mobilephone", visitor.getMobilePhone());
        cv.put("country", visitor.getCountry());
        cv.put("city", visitor.getCity());
        cv.put("avatar", visitor.getAvatar());
        cv.put("whatsapp", visitor.getWhatsApp());
        cv.put("phone", visitor.getPhone());
        cv.put("telegram", visitor.getTelegram());
        cv.put("view_contacts", visitor.getViewContacts());
        cv.put("order_id", visitor.getOrderId());
        cv.put("search_text", visitor.getSearchString());
        return cv;
    }
}
