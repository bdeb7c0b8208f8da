/*
 * Stores and reads exhibition records in the "Expositions" SQLite table, converting between table
 * rows and Exposition objects. Every write passes through buildContentValuesFromExposition and
 * every read passes through buildExpositionFromCursor, so the two column mappings must stay in
 * step. The queries differ only in their filter and sort order, and each one closes its cursor
 * before returning. The language given to the constructor is handed to every Exposition built from
 * a row; the database handle is used as given and is never opened or closed here.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ExpositionProvider {
	
	/**
	 * Database handle owned by the caller; every query and write in this class goes through it.
	 */
	private SQLiteDatabase mDataBase;
	/**
	 * Language code passed into each Exposition built from a row; the queries themselves never
	 * filter by it.
	 */
	private String mLang;

	public ExpositionProvider(SQLiteDatabase dataBase, String lang) {
		this.mDataBase = dataBase;
		mLang = lang;
	}
	
	/**
	 * Writes the whole row, and a row that clashes on a unique key (such as _id) is deleted and
	 * written again. Returns the new row id, or -1 on error.
	 */
	public long insertOrReplace(Exposition exposition) {
		ContentValues values = buildContentValuesFromExposition(exposition);
		return mDataBase.insertWithOnConflict("Expositions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Overwrites the row whose _id equals the exposition's id and returns how many rows changed: 0
	 * when that id is not stored yet, since nothing is inserted.
	 */
	public int update(Exposition exposition) {
		ContentValues values = buildContentValuesFromExposition(exposition);
		return mDataBase.update("Expositions", values, "_id = ?", new String[] {String.valueOf(exposition.getId())});
	}
	
	/**
	 * Does the same as insertOrReplace, through SQLiteDatabase.replace, which also uses the
	 * replace conflict rule.
	 */
	public long replace(Exposition exposition) {
		ContentValues values = buildContentValuesFromExposition(exposition);
		return mDataBase.replace("Expositions", null, values);
	}

	/**
	 * Sets is_next to 0 on every row, so that selectAvailableNextExpositions finds nothing until
	 * some rows are written again with is_next = 1.
	 */
	public int resetIsNext() {
		ContentValues values = new ContentValues();
		values.put("is_next", 0);
		return mDataBase.update("Expositions", values, null, null);
	}

	public int deleteAll()
	{
		return mDataBase.delete("Expositions", null, null);
	}

	public void delete(long id)
	{
		mDataBase.delete("Expositions", "_id = ?", new String[] {String.valueOf(id)});
	}

	/**
	 * Returns the exposition with this _id, or null when none matches. With no match the cursor
	 * stays before the first row, so reading its columns throws; the catch prints the trace and
	 * the null start value is returned.
	 */
	public Exposition select(long id)
	{
		Exposition exposition = null;
		Cursor cursor;
		String orderBy = "_id";
		cursor = mDataBase.query("Expositions", null, "_id = ?", new String[] {String.valueOf(id)}, null, null, orderBy);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
		}
		try {
			DranomexHelper.logVerbose("LOG_TAG", "ROWS " + cursor.getCount());
			exposition = buildExpositionFromCursor(cursor);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		cursor.close();
		return exposition;
	}
	
	/**
	 * Collects just the _id column of every row; an empty table gives an empty set.
	 */
	public HashSet<Integer> selectAvailableExpositionIds()
	{ 
		Cursor cursor;
		String orderBy = "_id";
		cursor = mDataBase.query("Expositions", new String [] { "_id" }, null, null, null, null, orderBy);

		HashSet<Integer> ids = new HashSet<>();
		if (cursor.moveToFirst()) {
			do {
				int exp_id = cursor.getInt(cursor.getColumnIndex("_id"));
				ids.add(exp_id);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return ids;
	}

	/**
	 * Maps each exposition id to its visitor-mode flag by building a full Exposition for every
	 * row.
	 */
	public HashMap<Long, Boolean> selectAllExpositionsVisitorStatus() {
		Cursor cursor = mDataBase.query("Expositions", null, null, null, null, null, "date_start ASC");
		HashMap<Long, Boolean> expIdIsVisitorMap = new HashMap<>();
		if (cursor.moveToFirst()) {
			do {
				Exposition exposition = buildExpositionFromCursor(cursor);
				expIdIsVisitorMap.put(exposition.getId(), exposition.isVisitorMode());
			} while (cursor.moveToNext());
		}
		cursor.close();
		return expIdIsVisitorMap;
	}

	/**
	 * Keys the map by the id cast to int, so an id outside int range would wrap to a different
	 * key; rows whose keys clash overwrite one another, and the later row in date_start order
	 * wins.
	 */
	public HashMap<Integer, Exposition> selectAllExpositionsHashMap()
	{
		Cursor cursor;
		String orderBy = "date_start ASC";
		cursor = mDataBase.query("Expositions", null, null, null, null, null, orderBy);
		HashMap<Integer, Exposition> expos = new HashMap<>();
		if (cursor.moveToFirst()) {
			do {
				Exposition exposition = buildExpositionFromCursor(cursor);
				expos.put((int) exposition.getId(), exposition);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return expos;
	}

	public ArrayList<Exposition> selectActivatedExpositionsAsManagerOrVisitor() {
		Date date_now = new Date();

		// Matches rows in visitor mode (is_visitor = 1) or rows with any positive manager company
		// id; a row with manager_comp_id 0 and is_visitor 0 is left out.
		String selection = "is_visitor =? OR manager_comp_id > ?";
    	String[] selectionArgs = new String[] { "1", "0" };
		String orderBy = "date_start ASC";
		Cursor cursor = mDataBase.query("Expositions", null, selection, selectionArgs, null, null, orderBy);
		
		ArrayList<Exposition> myExpos = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				Exposition expo = buildExpositionFromCursor(cursor);
				myExpos.add(expo);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return myExpos;
	}
	
	/**
	 * True only for two or more rows; an empty table or a single exposition gives false.
	 */
	public boolean hasManyExpositions() {
		boolean has_many = false;
		Cursor cursor = mDataBase.rawQuery("select count(*) from Expositions as cnt", null);
		if (cursor.moveToFirst()) {
			int cnt = cursor.getInt(0);
			has_many = (cnt > 1);
		}
		cursor.close();
		
		return has_many;
	}
	
	public ArrayList<Exposition> selectAvailableExpositions()
	{
		// Visitor expositions come first, then rows with higher manager_comp_id, then earlier
		// start, then name. For example, a row with is_visitor 1 and manager 0 sorts ahead of one
		// with is_visitor 0 and manager 7.
		String orderBy = "is_visitor DESC, manager_comp_id DESC, date_start ASC, short_name ASC";

		Cursor cursor = mDataBase.query("Expositions", null, null, null, null, null, orderBy);
		
		ArrayList<Exposition> expos = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				Exposition expo = buildExpositionFromCursor(cursor);
				expos.add(expo);
			} while (cursor.moveToNext());
		}
		cursor.close();		
		
		return expos;
	}	

	/**
	 * Returns the rows flagged is_next = 1, in _id order.
	 */
	public ArrayList<Exposition> selectAvailableNextExpositions() {

		Cursor cursor;

		String selection = "is_next = ?";
		String [] selectionArgs = new String[] { String.valueOf(1) };
		String orderBy = "_id";

		cursor = mDataBase.query("Expositions", null,
				selection, selectionArgs, null, null, orderBy);

		ArrayList<Exposition> expos = new ArrayList<>();

		Exposition expo;
		if (cursor.moveToFirst()) {
			do {
				expo = buildExpositionFromCursor(cursor);
				expos.add(expo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return expos;
	}

	/**
	 * Reads the cursor's current row; the caller must have moved it onto a row. getColumnIndex
	 * gives -1 for a column the table lacks, so each name here must match the table schema.
	 */
	private Exposition buildExpositionFromCursor(Cursor cursor) {
		long id 			= cursor.getLong(cursor.getColumnIndex("_id"));
		// Stored as an integer; only the value 1 counts as true.
		boolean in_update 	= cursor.getInt(cursor.getColumnIndex("in_update")) == 1;
		String name_ru 		= cursor.getString(cursor.getColumnIndex("name"));
		String name_en 		= cursor.getString(cursor.getColumnIndex("name_en"));
		String short_name_ru= cursor.getString(cursor.getColumnIndex("short_name"));
		String short_name_en= cursor.getString(cursor.getColumnIndex("short_name_en"));
		String desc_ru 		= cursor.getString(cursor.getColumnIndex("description"));
		String desc_en 		= cursor.getString(cursor.getColumnIndex("description_en"));
		String image_url 	= cursor.getString(cursor.getColumnIndex("image_url"));
		String logo_url 	= cursor.getString(cursor.getColumnIndex("logo_url"));
		long date_start 	= cursor.getLong(cursor.getColumnIndex("date_start"));
		long date_finish 	= cursor.getLong(cursor.getColumnIndex("date_finish"));
		int is_next 		= cursor.getInt(cursor.getColumnIndex("is_next"));
		int manager_comp_id = cursor.getInt(cursor.getColumnIndex("manager_comp_id"));
		String city 		= cursor.getString(cursor.getColumnIndex("city"));
		String address 		= cursor.getString(cursor.getColumnIndex("address"));
		String contact_ru 	= cursor.getString(cursor.getColumnIndex("contacts"));
		String contact_en 	= cursor.getString(cursor.getColumnIndex("contacts_en"));
		String website 		= cursor.getString(cursor.getColumnIndex("website"));
		long company_id 	= cursor.getLong(cursor.getColumnIndex("company_id"));
		int is_visitor 		= cursor.getInt(cursor.getColumnIndex("is_visitor"));
		String dop_link 	= cursor.getString(cursor.getColumnIndex("dop_link"));
		String layout_links = cursor.getString(cursor.getColumnIndex("layout_expo"));
		String driving_txt 	= cursor.getString(cursor.getColumnIndex("driving_directions"));
		String visitor_code = cursor.getString(cursor.getColumnIndex("visitor_code"));
		String rubricators 	= cursor.getString(cursor.getColumnIndex("rubricators"));
		String layout_regions 	= cursor.getString(cursor.getColumnIndex("layout_regions"));
		// Column desc_ru holds the Russian HTML description and column desc_html the English one,
		// matching the write side.
		String desc_html_ru 	= cursor.getString(cursor.getColumnIndex("desc_ru"));
		String desc_html_en 	= cursor.getString(cursor.getColumnIndex("desc_html"));
		String chat_exhibitor 	= cursor.getString(cursor.getColumnIndex("chat_exhibitor"));
		String chat_visitor 	= cursor.getString(cursor.getColumnIndex("chat_visitor"));
		String contact_info 	= cursor.getString(cursor.getColumnIndex("contact_info"));
		String contact_info_en  = cursor.getString(cursor.getColumnIndex("contact_info_en"));
		String menu_params 		= cursor.getString(cursor.getColumnIndex("menu_params"));
		String language_params 	= cursor.getString(cursor.getColumnIndex("language_params"));
		String additional_info 	= cursor.getString(cursor.getColumnIndex("additional_info"));
		String additional_info_en  = cursor.getString(cursor.getColumnIndex("additional_info_en"));

		// The Russian/English pairs are stored under the keys "RU" and "EN", the same keys the
		// write side reads.
		Exposition expo = new Exposition(mLang, id);
		expo.setName(name_ru, "RU");
		expo.setName(name_en, "EN");
		expo.setShortName(short_name_ru, "RU");
		expo.setShortName(short_name_en, "EN");
		expo.setDescription(desc_ru, "RU");
		expo.setDescription(desc_en, "EN");
		expo.setCompanyId(company_id);
		expo.setImageUrl(image_url);
		expo.setLogoUrl(logo_url);
		expo.setDateStart(date_start);
		expo.setDateFinish(date_finish);
		expo.setIsNext(is_next);
		expo.setManagerCompId(manager_comp_id);
		expo.setIsVisitor(is_visitor);

		expo.setCity(city);
		expo.setAddress(address);
		expo.setContacts(contact_ru);
		expo.setContactsEn(contact_en);
		expo.setWebsite(website);
		expo.setDopLink(dop_link);
		expo.setInUpdate(in_update);
		expo.setLayoutExpo(layout_links);
		expo.setDrivingDirections(driving_txt);
		expo.setVisitorCode(visitor_code);
		expo.setRubricators(rubricators);
		expo.setLayoutRegions(layout_regions);

		expo.setDescHtmlRu(desc_html_ru);
		expo.setDescHtmlEn(desc_html_en);
		expo.setChatExhibitor(chat_exhibitor);
		expo.setChatVisitor(chat_visitor);
		expo.setContactInfo(contact_info);
		expo.setContactInfoEn(contact_info_en);
		expo.setMenuParams(menu_params);
		expo.setLanguageParams(language_params);
		expo.setAdditionalInfo(additional_info);
		expo.setAdditionalInfoEn(additional_info_en);
		expo.activate();

		return expo;
	}

	/**
	 * Puts every mapped column, _id included, into the values, so inserts and replaces set the id
	 * explicitly instead of letting SQLite pick one.
	 */
	private ContentValues buildContentValuesFromExposition(Exposition expo) {
		ContentValues values = new ContentValues();
		values.put("_id", expo.getId());
		values.put("in_update", expo.getInUpdate());
		values.put("name", expo.getName("RU"));
		values.put("name_en", expo.getName("EN"));
		values.put("short_name", expo.getShortName("RU"));
		values.put("short_name_en", expo.getShortName("EN"));
		values.put("description", expo.getDescription("RU"));
		values.put("description_en", expo.getDescription("EN"));
		values.put("image_url", expo.getImageUrl());
		values.put("logo_url", expo.getLogoUrl());
		values.put("date_start", expo.getDateStart());
		values.put("date_finish", expo.getDateFinish());
		values.put("manager_comp_id", expo.getManagerCompId());
		values.put("is_next", expo.getIsNext());
		values.put("city", expo.getCity());
		values.put("address", expo.getAddress());
		values.put("contacts", expo.getContacts());
		values.put("contacts_en", expo.getContactsEn());
		values.put("website", expo.getWebsite());
		values.put("company_id", expo.getCompanyId());
		values.put("is_visitor", expo.getIsVisitor());
		values.put("dop_link", expo.getDopLink());
		values.put("layout_expo", expo.getLayoutExpo());
		values.put("driving_directions", expo.getDrivingDirections());
		values.put("visitor_code", expo.getVisitorCode());
		values.put("rubricators", expo.getRubricators());
		values.put("layout_regions", expo.getLayoutRegions());
		values.put("desc_ru", expo.getDescHtmlRu());
		values.put("desc_html", expo.getDescHtmlEn());
		values.put("chat_exhibitor", expo.getChatExhibitor());
		values.put("chat_visitor", expo.getChatVisitor());
		values.put("language_params", expo.getLanguageParams());
		values.put("menu_params", expo.getMenuParams());
		values.put("contact_info", expo.getContactInfo());
		values.put("contact_info_en", expo.getContactInfoEn());
		values.put("additional_info", expo.getAdditionalInfo());
		values.put("additional_info_en", expo.getAdditionalInfoEn());

		return values;
	}
}
