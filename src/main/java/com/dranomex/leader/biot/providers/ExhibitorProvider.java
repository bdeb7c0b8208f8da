/*
 * Builds Exhibitor objects from Exhibitors rows joined with Companies, and writes them back
 * through insertOrReplace. Every read query starts from SELECT_JOINED, and selectList or select
 * adds the join and the filter. Each result row goes through buildExhibitorFromCursor, which hands
 * the Companies columns to CompanyProvider together with the provider's language. Count queries
 * use the Exhibitors table alone. One provider holds one database and one language for all its
 * calls.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Exhibitors table. Exhibitors are read joined with their Companies row,
 * which carries the company's favourite state per exposition.
 */
public class ExhibitorProvider {

    /**
     * The exhibitor's own _id is renamed exhibitor_id, so the plain name _id in a result row is
     * read as the company's. The string ends with a space so that a JOIN clause can follow it
     * directly.
     */
    private static final String SELECT_JOINED = "SELECT e._id AS exhibitor_id, e.company_id, e.exposition_id, "
            + "e.space_number, e.scheme_pos, e.order_level, " + CompanyProvider.COMPANY_COLUMNS
            + " FROM Exhibitors e ";

    private SQLiteDatabase mDataBase;
    /**
     * Passed to CompanyProvider.buildCompanyFromCursor, so a company's localized fields follow the
     * language given at construction.
     */
    private String mLang;

    public ExhibitorProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A row for the same company and exposition is replaced.
     */
    public long insertOrReplace(Exhibitor exhibitor) {
        // _id is put into the values only when it is positive. A new exhibitor (id -1) therefore
        // gets its row id from SQLite, and that id is returned, or -1 on error.
        ContentValues values = buildContentValuesFromExhibitor(exhibitor);
        return mDataBase.insertWithOnConflict("Exhibitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("Exhibitors", null, null);
    }

    public int deleteByExpoId(long expositionId) {
        return mDataBase.delete("Exhibitors", "exposition_id = ?", new String[]{String.valueOf(expositionId)});
    }

    /**
     * Returns null when the company is not an exhibitor of this exposition.
     */
    public Exhibitor select(long expositionId, long companyId) {
        Exhibitor exhibitor = null;
        Cursor cursor = mDataBase.rawQuery(SELECT_JOINED + "LEFT JOIN Companies c ON c._id = e.company_id "
                        + "WHERE e.exposition_id = ? AND e.company_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(companyId)});
        // Only the first matching row is read. An empty cursor leaves the result null, and the
        // cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            exhibitor = buildExhibitorFromCursor(cursor);
        }
        cursor.close();
        return exhibitor;
    }

    /**
     * The exposition's exhibitors; those whose company is not stored come without a company.
     */
    public ArrayList<Exhibitor> selectByExpoId(long expositionId) {
        return selectList("LEFT JOIN Companies c ON c._id = e.company_id WHERE e.exposition_id = ?", expositionId);
    }

    /**
     * The exhibitors of the exposition whose company is a favourite in it.
     */
    public ArrayList<Exhibitor> selectFavoritesByExpoId(long expositionId) {
        // This is an inner JOIN, unlike the other queries, so an exhibitor whose company has no
        // Companies row is dropped here even when it is a favourite. EXISTS matches the
        // FavCompanies row on both the exposition and the company.
        return selectList("JOIN Companies c ON c._id = e.company_id WHERE e.exposition_id = ? "
                + "AND EXISTS (SELECT 1 FROM FavCompanies f "
                + "WHERE f.expo_id = e.exposition_id AND f.company_id = e.company_id)", expositionId);
    }

    private ArrayList<Exhibitor> selectList(String clauses, long expositionId) {
        // Rows are sorted by order_level and then by _id, so ties keep a fixed order. For example,
        // levels 0 (_id 7), 0 (_id 3) and 1 (_id 2) come out as 3, 7, 2. No rows give an empty
        // list, never null.
        Cursor cursor = mDataBase.rawQuery(SELECT_JOINED + clauses + " ORDER BY e.order_level, e._id",
                new String[]{String.valueOf(expositionId)});
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                exhibitors.add(buildExhibitorFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    public boolean hasExhibitors(long expositionId) {
        return count("exposition_id = ?", expositionId) > 0;
    }

    /**
     * True when at least one exhibitor of the exposition has a place on the scheme.
     */
    public boolean hasSchemePos(long expositionId) {
        return count("exposition_id = ? AND scheme_pos IS NOT NULL AND scheme_pos <> ''", expositionId) > 0;
    }

    private int count(String selection, long expositionId) {
        int count = 0;
        // The selection is appended as SQL text and must hold exactly one placeholder, which is
        // bound to the exposition id.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Exhibitors where " + selection,
                new String[]{String.valueOf(expositionId)});
        // count(*) returns one row even when nothing matches, so the result is 0 rather than an
        // error.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    private Exhibitor buildExhibitorFromCursor(Cursor cursor) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setId(cursor.getLong(cursor.getColumnIndex("exhibitor_id")));
        exhibitor.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        exhibitor.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        exhibitor.setSpaceNumber(cursor.getString(cursor.getColumnIndex("space_number")));
        exhibitor.setSchemePos(cursor.getString(cursor.getColumnIndex("scheme_pos")));
        exhibitor.setOrderLevel(cursor.getInt(cursor.getColumnIndex("order_level")));
        // With the LEFT JOIN a missing company gives NULL in every Companies column.
        if (!cursor.isNull(cursor.getColumnIndex("_id"))) {
            exhibitor.setCompany(CompanyProvider.buildCompanyFromCursor(cursor, mLang));
        }
        return exhibitor;
    }

    private ContentValues buildContentValuesFromExhibitor(Exhibitor exhibitor) {
        ContentValues values = new ContentValues();
        if (exhibitor.getId() > 0) {
            values.put("_id", exhibitor.getId());
        }
        values.put("company_id", exhibitor.getCompanyId());
        values.put("exposition_id", exhibitor.getExpositionId());
        values.put("space_number", exhibitor.getSpaceNumber());
        values.put("scheme_pos", exhibitor.getSchemePos());
        values.put("order_level", exhibitor.getOrderLevel());
        return values;
    }
}
