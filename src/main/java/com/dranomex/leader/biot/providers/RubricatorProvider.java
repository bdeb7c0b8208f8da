/*
 * Stores company rubrics in the Rubricators table and answers two lookups over them. One finds
 * which rubrics a company has under given categories, and the other finds which companies carry
 * one rubric at an exposition. insertOrReplace writes rows whole, and deleteAll clears them
 * together.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Reads and writes the Rubricators table.
 */
public class RubricatorProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public RubricatorProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Rubricator rubricator) {
        ContentValues values = buildContentValuesFromRubricator(rubricator);
        // CONFLICT_REPLACE drops a row that clashes with this one, for example on _id, and inserts
        // this one. The result is the new row id, or -1 on error.
        return mDataBase.insertWithOnConflict("Rubricators", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // A null where clause removes every row and returns how many were removed.
        return mDataBase.delete("Rubricators", null, null);
    }

    /**
     * The company's rubrics within the given categories (an exposition's rubricator ids): each
     * category id (directory_pid) maps to the directory ids the company has under it. No
     * categories give an empty map.
     */
    public HashMap<Long, HashSet<Long>> selectByCompanyId(long companyId, LinkedHashSet<Long> categoryIds) {
        HashMap<Long, HashSet<Long>> rubrics = new HashMap<>();
        // Returning early skips the query, since an empty set would leave no placeholders in the
        // IN list.
        if (categoryIds.isEmpty()) {
            return rubrics;
        }

        StringBuilder placeholders = new StringBuilder();
        // Slot 0 is the company id and slots 1..n are the category ids in the set's order, one for
        // each placeholder. For example, company 3 with categories {5, 9} gives "IN (?,?)" and
        // args ["3", "5", "9"].
        String[] args = new String[categoryIds.size() + 1];
        args[0] = String.valueOf(companyId);
        int i = 1;
        for (Long categoryId : categoryIds) {
            // Only the first placeholder goes without a leading comma.
            placeholders.append(i > 1 ? ",?" : "?");
            args[i++] = String.valueOf(categoryId);
        }

        Cursor cursor = mDataBase.query("Rubricators", new String[]{"directory_pid", "directory_id"},
                "company_id = ? AND directory_pid IN (" + placeholders + ")", args, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                long categoryId = cursor.getLong(0);
                // The first row of a category creates its set, and a directory id seen twice under
                // one category is kept once.
                if (!rubrics.containsKey(categoryId)) {
                    rubrics.put(categoryId, new HashSet<Long>());
                }
                rubrics.get(categoryId).add(cursor.getLong(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rubrics;
    }

    /**
     * The ids of the companies that have the rubric directoryId at the exposition.
     */
    public HashSet<Long> selectCompanyIds(long expositionId, long directoryId) {
        HashSet<Long> companyIds = new HashSet<>();
        Cursor cursor = mDataBase.query("Rubricators", new String[]{"company_id"}, "exposition_id = ? AND directory_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(directoryId)}, null, null, null);
        // A new cursor sits before the first row, so moveToNext alone visits every row and skips
        // the loop when there are none.
        while (cursor.moveToNext()) {
            companyIds.add(cursor.getLong(0));
        }
        cursor.close();
        return companyIds;
    }

    private ContentValues buildContentValuesFromRubricator(Rubricator rubricator) {
        ContentValues values = new ContentValues();
        values.put("_id", rubricator.getId());
        values.put("exposition_id", rubricator.getExpositionId());
        values.put("company_id", rubricator.getCompanyId());
        values.put("directory_id", rubricator.getDirectoryId());
        values.put("value", rubricator.getValue());
        values.put("value_en", rubricator.getValueEn());
        values.put("directory_pid", rubricator.getDirectoryPid());
        return values;
    }
}
