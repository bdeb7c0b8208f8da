/*
 * Stores Company objects as rows of Companies and reads them back with their favourite state. Both
 * write paths build their values through buildContentValuesFromCompany, so insertOrReplace and
 * update write the same columns, _id included. Reads use COMPANY_COLUMNS, whose subquery gathers
 * the company's FavCompanies rows into fav_expo_ids. buildCompanyFromCursor turns that list back
 * into per-exposition favourite flags. It is static and package-visible so ExhibitorProvider can
 * read the company columns of its own join with the same code.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the Companies table. A company read here carries the expositions in which it
 * is a favourite (its FavCompanies rows).
 */
public class CompanyProvider {

    /**
     * Every Companies column plus fav_expo_ids, the comma-separated expo_id values of the
     * company's FavCompanies rows. Used with "FROM Companies c".
     */
    static final String COMPANY_COLUMNS = "c.*, (SELECT group_concat(f.expo_id) FROM FavCompanies f "
            + "WHERE f.company_id = c._id) AS fav_expo_ids";

    private SQLiteDatabase mDataBase;
    /**
     * Language handed to each Company built by select; writes do not use it.
     */
    private String mLang;

    public CompanyProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on _id or another unique column is removed and
     * this one is stored in its place; the result is the new row id, or -1 when the insert fails.
     */
    public long insertOrReplace(Company company) {
        ContentValues values = buildContentValuesFromCompany(company);
        return mDataBase.insertWithOnConflict("Companies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of rows changed: 0 when no row has this _id.
     */
    public int update(Company company) {
        // _id is in the values too, but it equals the WHERE argument, so the row keeps its key.
        ContentValues values = buildContentValuesFromCompany(company);
        return mDataBase.update("Companies", values, "_id = ?", new String[]{String.valueOf(company.getId())});
    }

    /**
     * Returns null when no row has this _id.
     */
    public Company select(long id) {
        Company company = null;
        // COMPANY_COLUMNS refers to the table as c, so the FROM clause must use that alias.
        Cursor cursor = mDataBase.rawQuery("SELECT " + COMPANY_COLUMNS + " FROM Companies c WHERE c._id = ?",
                new String[]{String.valueOf(id)});
        // Only the first returned row is read.
        if (cursor.moveToFirst()) {
            company = buildCompanyFromCursor(cursor, mLang);
        }
        cursor.close();
        return company;
    }

    public Set<Long> selectAllIds() {
        Set<Long> ids = new HashSet<>();
        // Only _id is fetched. An empty table gives an empty set, and the set keeps no order.
        Cursor cursor = mDataBase.query("Companies", new String[]{"_id"}, null, null, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Reads a row selected with COMPANY_COLUMNS.
     */
    static Company buildCompanyFromCursor(Cursor cursor, String lang) {
        // Columns are found by name, so their order in the SELECT does not matter; in
        // ExhibitorProvider's join, _id is the company's because the exhibitor id is renamed
        // exhibitor_id.
        Company company = new Company(lang, cursor.getLong(cursor.getColumnIndex("_id")));
        company.setName(cursor.getString(cursor.getColumnIndex("name")));
        company.setNameEn(cursor.getString(cursor.getColumnIndex("name_en")));
        company.setShortName(cursor.getString(cursor.getColumnIndex("short_name")));
        company.setShortNameEn(cursor.getString(cursor.getColumnIndex("short_name_en")));
        company.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        company.setDescriptionEn(cursor.getString(cursor.getColumnIndex("description_en")));
        company.setShortDesc(cursor.getString(cursor.getColumnIndex("short_desc")));
        company.setShortDescEn(cursor.getString(cursor.getColumnIndex("short_desc_en")));
        company.setImage(cursor.getString(cursor.getColumnIndex("image")));
        company.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        company.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        company.setContacts(cursor.getString(cursor.getColumnIndex("contacts")));
        company.setContactsEn(cursor.getString(cursor.getColumnIndex("contacts_en")));
        company.setLinkPres(cursor.getString(cursor.getColumnIndex("link_pres")));
        company.setLinkVideo(cursor.getString(cursor.getColumnIndex("link_video")));
        company.setPersonsJSON(cursor.getString(cursor.getColumnIndex("persons_json")));

        // group_concat gives NULL when the company has no FavCompanies row, and TextUtils.isEmpty
        // treats that like an empty string. For example, "3,7" marks the company a favourite in
        // exposition 3 and in exposition 7; a part that is not a number makes Long.parseLong
        // throw.
        String favExpoIds = cursor.getString(cursor.getColumnIndex("fav_expo_ids"));
        if (!TextUtils.isEmpty(favExpoIds)) {
            for (String expoId : favExpoIds.split(",")) {
                company.setFavorite(Long.parseLong(expoId.trim()), true);
            }
        }
        return company;
    }

    private ContentValues buildContentValuesFromCompany(Company company) {
        ContentValues values = new ContentValues();
        // The company's own id is stored as _id, so the key comes from the Company object rather
        // than from SQLite.
        values.put("_id", company.getId());
        values.put("name", company.getName());
        values.put("name_en", company.getNameEn());
        values.put("short_name", company.getShortName());
        values.put("short_name_en", company.getShortNameEn());
        values.put("description", company.getDescription());
        values.put("description_en", company.getDescriptionEn());
        values.put("short_desc", company.getShortDesc());
        values.put("short_desc_en", company.getShortDescEn());
        values.put("image", company.getImage());
        values.put("logo", company.getLogo());
        values.put("website", company.getWebsite());
        values.put("email", company.getEmail());
        values.put("contacts", company.getContacts());
        values.put("contacts_en", company.getContactsEn());
        values.put("link_pres", company.getLinkPres());
        values.put("link_video", company.getLinkVideo());
        values.put("persons_json", company.getPersonsJSON());
        return values;
    }
}
