/*
 * Stores and reads FAQ entries in the "Faq" table, using the "id" column as the key. The entries
 * for a given type are those with that type_id plus the shared entries with type_id 0; both
 * hasForTypeId and selectAll use this rule. Reads go through buildFaqFromCursor and writes through
 * buildContentValuesFromFaq.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FaqProvider {
	
	private SQLiteDatabase mDataBase;
	private String mLang;

	public FaqProvider(SQLiteDatabase dataBase, String lang) {
		this.mDataBase = dataBase;
		this.mLang = lang;
	}
	
	/**
	 * Inserts the entry and deletes any row that clashes on a unique key first; returns the row
	 * id, or -1 on error.
	 */
	public long insertOrReplace(Faq faq) {
		ContentValues values = buildContentValuesFromFaq(faq);
		return mDataBase.insertWithOnConflict("Faq", null, values, 
				SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public long replace(Faq faq) {
		ContentValues values = buildContentValuesFromFaq(faq);
		return mDataBase.replace("Faq", null, values);
	}

	public int deleteAll()
	{
		return mDataBase.delete("Faq", null, null);
	}
	
	/**
	 * Counts the shared entries (type_id 0) together with those of typeId, so it can be true for a
	 * type that has no entries of its own. For example, typeId 3 with one type-0 row gives true.
	 */
	public boolean hasForTypeId(int typeId) {
		boolean hasRows = false;
		Cursor cursor = mDataBase.rawQuery("select count(*) from Faq as cnt where type_id = 0 OR type_id =?", new String [] { String.valueOf(typeId) });
		if (cursor.moveToFirst()) {
			hasRows = cursor.getInt(0) > 0;
		}

		cursor.close();
		
		return hasRows;
	}

    /**
     * Returns the shared and type-specific entries sorted by ordering, ascending. Both branches of
     * the language check run the same query.
     */
    public ArrayList<Faq> selectAll(int typeId) {

        Cursor cursor;
        String orderBy = "ordering";

        if(mLang.equalsIgnoreCase("en")) {
            cursor = mDataBase.query("Faq", null, "type_id = 0 OR type_id =?",
					new String [] { String.valueOf(typeId) }, null, null, orderBy);
        } else {
            cursor = mDataBase.query("Faq", null, "type_id = 0 OR type_id =?",
                    new String [] { String.valueOf(typeId) }, null, null, orderBy);
        }

        ArrayList<Faq> faqies = new ArrayList<>();
        Faq faq;

        if (cursor.moveToFirst()) {
            do {
                faq = buildFaqFromCursor(cursor);
                faqies.add(faq);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return faqies;
    }

    /**
     * Reads ordering as an int and stores it in the long order field.
     */
    private Faq buildFaqFromCursor(Cursor cursor) {

        int id 		        = cursor.getInt(cursor.getColumnIndex("id"));
        String title 		= cursor.getString(cursor.getColumnIndex("title"));
        String title_en 	= cursor.getString(cursor.getColumnIndex("title_en"));
        String faq 	        = cursor.getString(cursor.getColumnIndex("faq"));
        String faq_en 	    = cursor.getString(cursor.getColumnIndex("faq_en"));
        String app 	        = cursor.getString(cursor.getColumnIndex("app"));
        int order           = cursor.getInt(cursor.getColumnIndex("ordering"));
		int type_id = cursor.getInt(cursor.getColumnIndex("type_id"));

        Faq faqItem = new Faq();
        faqItem.setId(id);
        faqItem.setTitle(title);
        faqItem.setTitleEn(title_en);
        faqItem.setFaq(faq);
        faqItem.setFaqEn(faq_en);
        faqItem.setApp(app);
        faqItem.setOrder(order);
		faqItem.setTypeId(type_id);

        return faqItem;
    }

	/**
	 * Writes the id as given, so an entry made with the no-argument constructor is stored with id
	 * -1.
	 */
	private ContentValues buildContentValuesFromFaq(Faq faq) {
		ContentValues values = new ContentValues();
		values.put("id", faq.getId());
		values.put("title", faq.getTitle());
		values.put("title_en", faq.getTitleEn());
		values.put("faq", faq.getFaq());
		values.put("faq_en", faq.getFaqEn());
		values.put("app", faq.getApp());
        values.put("ordering", faq.getOrder());
		values.put("type_id", faq.getTypeId());
		return values;
	}
}
