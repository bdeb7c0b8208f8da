package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads and writes the Items table. Items are read as cards with their Attaches rows.
 */
public class ItemProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ItemProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Item item) {
        ContentValues values = buildContentValuesFromItem(item);
        return mDataBase.insertWithOnConflict("Items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The exposition's items whose trash flag is trash and whose archive flag is isArchived (0 or
     * 1), as cards with their attached files.
     *
     * @param searchString kept are items whose search text contains it, ignoring case; empty keeps all
     * @param sortField    0 sorts by title (in the provider's language), 1 by check date, 2 by rating
     * @param sortDirection 0 ascending, anything else descending
     * @param imageOnly    true keeps only items with an image
     * @param companyId    0 keeps every company, otherwise only this one's items
     */
    public ArrayList<ItemCard> search(boolean trash, String searchString, int sortField, int sortDirection,
                                      boolean imageOnly, int isArchived, int companyId, long expositionId) {
        StringBuilder selection = new StringBuilder("expo_id = ? AND trash = ? AND archive = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expositionId));
        args.add(trash ? "1" : "0");
        args.add(String.valueOf(isArchived));
        if (companyId != 0) {
            selection.append(" AND company_id = ?");
            args.add(String.valueOf(companyId));
        }
        if (imageOnly) {
            selection.append(" AND image IS NOT NULL AND image <> ''");
        }
        if (!TextUtils.isEmpty(searchString)) {
            // search_string is stored in lower case; SQLite's LIKE ignores case for ASCII only.
            selection.append(" AND search_string LIKE ?");
            args.add("%" + searchString.toLowerCase() + "%");
        }

        String[] sortColumns = {mLang.equalsIgnoreCase("en") ? "title_en" : "title", "datecheck", "rating"};
        String orderBy = (sortField >= 0 && sortField < sortColumns.length ? sortColumns[sortField] : sortColumns[0])
                + (sortDirection == 0 ? " ASC" : " DESC") + ", _id";

        Cursor cursor = mDataBase.query("Items", null, selection.toString(),
                args.toArray(new String[0]), null, null, orderBy);
        ArrayList<ItemCard> cards = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                cards.add(buildItemCardFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        AttachProvider attachProvider = new AttachProvider(mDataBase, mLang);
        for (ItemCard card : cards) {
            card.setAttaches(attachProvider.selectByItemId(card.getId()));
        }
        return cards;
    }

    /**
     * Returns null when no row has this _id.
     */
    public ItemCard selectById(long id) {
        ItemCard card = null;
        Cursor cursor = mDataBase.query("Items", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, "_id");
        if (cursor.moveToFirst()) {
            card = buildItemCardFromCursor(cursor);
            card.setAttaches(new AttachProvider(mDataBase, mLang).selectByItemId(id));
        }
        cursor.close();
        return card;
    }

    private ItemCard buildItemCardFromCursor(Cursor cursor) {
        ItemCard card = new ItemCard();
        card.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        card.setExpositionId(cursor.getLong(cursor.getColumnIndex("expo_id")));
        card.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        card.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        card.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        card.setFulltext(cursor.getString(cursor.getColumnIndex("fulltext")));
        card.setFulltextEn(cursor.getString(cursor.getColumnIndex("fulltext_en")));
        card.setImage(cursor.getString(cursor.getColumnIndex("image")));
        card.setDateCheck(cursor.getString(cursor.getColumnIndex("datecheck")));
        card.setTrash(cursor.getInt(cursor.getColumnIndex("trash")) == 1);
        card.setArchive(cursor.getInt(cursor.getColumnIndex("archive")) == 1);
        card.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        card.setSearchString(cursor.getString(cursor.getColumnIndex("search_string")));
        return card;
    }

    private ContentValues buildContentValuesFromItem(Item item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("expo_id", item.getExpositionId());
        values.put("company_id", item.getCompanyId());
        values.put("title", item.getTitle());
        values.put("title_en", item.getTitleEn());
        values.put("fulltext", item.getFulltext());
        values.put("fulltext_en", item.getFulltextEn());
        values.put("image", item.getImage());
        values.put("datecheck", item.getDateCheck());
        values.put("trash", item.isTrash() ? 1 : 0);
        values.put("archive", item.isArchive() ? 1 : 0);
        values.put("rating", item.getRating());
        values.put("search_string", item.getSearchString().toLowerCase());
        return values;
    }
}
