/*
 * Stores favourite companies in the "FavCompanies" table, with _id as the local row key and id as
 * the server id. Writes go through buildContentValuesFromFavComp, which leaves _id out unless it
 * is positive; reads go through buildFavCompFromCursor. Lists come back with the highest server id
 * first.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FavCompProvider {

	/**
	 * Database handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase mDataBase;
	private String mLang;

	public FavCompProvider(SQLiteDatabase dataBase, String lang) {
		this.mDataBase = dataBase;
		this.mLang = lang;
	}

	public long replace(FavComp favComp) {
		ContentValues values = buildContentValuesFromFavComp(favComp);
		return mDataBase.replace("FavCompanies", null, values);
	}

	public long insertOrReplace(FavComp favComp) {
		ContentValues values = buildContentValuesFromFavComp(favComp);
		return mDataBase.insertWithOnConflict("FavCompanies", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Uses the ignore conflict rule, so a row that clashes on a unique key leaves the stored row
	 * unchanged instead of replacing it.
	 */
	public long insert(FavComp favComp) {
		ContentValues values = buildContentValuesFromFavComp(favComp);
		return mDataBase.insertWithOnConflict("FavCompanies", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public int deleteAll() {
		return mDataBase.delete("FavCompanies", null, null);
	}

	/**
	 * Deletes by local _id; an id with no row deletes nothing.
	 */
	public void deleteByLocalId(int local_id) {
        mDataBase.delete("FavCompanies", "_id = ?",
				new String[]{String.valueOf(local_id)});
	}

	/**
	 * Deletes every row with this exposition and company pair, whatever its local or server id.
	 */
	public void deleteByCompanyId(long expo_id, long company_id) {
		mDataBase.delete("FavCompanies", "expo_id = ? AND company_id = ?", 
				new String[]{String.valueOf(expo_id), String.valueOf(company_id)});
	}

	public ArrayList<FavComp> selectAll()
	{
		String orderBy = "id DESC";
		Cursor cursor = mDataBase.query("FavCompanies", null, null, null, null, null, orderBy);

		ArrayList<FavComp> myFavComps = new ArrayList<>();

		FavComp favComp;
		if (cursor.moveToFirst()) {
			do {
				favComp = buildFavCompFromCursor(cursor);
				myFavComps.add(favComp);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return myFavComps;
	}

	public ArrayList<FavComp> selectByExpoId(long exposition_id) {

		String selection = "expo_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(exposition_id) };
		String orderBy = "id DESC";
		Cursor cursor = mDataBase.query("FavCompanies", null, selection, selectionArgs, null, null, orderBy);

		ArrayList<FavComp> myFavComps = new ArrayList<>();

		FavComp favComp;
		if (cursor.moveToFirst()) {
			do {
				favComp = buildFavCompFromCursor(cursor);
				myFavComps.add(favComp);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return myFavComps;
	}

	/**
	 * Returns the row with this local _id, or null when none matches.
	 */
	public FavComp selectByInternal(long internal_id) {

		String filter = "_id = ?";
		String [] filter_args = new String [] { String.valueOf(internal_id) };
		String orderBy = "_id";
		Cursor cursor = mDataBase.query("FavCompanies", null, filter, filter_args, null, null, orderBy);

		FavComp favComp = null;
		if (cursor.moveToFirst()) {
			favComp = buildFavCompFromCursor(cursor);
		}

		cursor.close();
		return favComp;
	}

	/**
	 * The user id and creation time are not read, so FavComp objects built here keep 0 in those
	 * fields.
	 */
	private FavComp buildFavCompFromCursor(Cursor cursor) {

		int localId 		= cursor.getInt(cursor.getColumnIndex("_id"));
        int apiId           = cursor.getInt(cursor.getColumnIndex("id"));
		long expositionId   = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long companyId      = cursor.getLong(cursor.getColumnIndex("company_id"));
        int trash           = cursor.getInt(cursor.getColumnIndex("trash"));

		FavComp comp = new FavComp();
		comp.setLocalId(localId);
        comp.setApiId(apiId);
		comp.setExpositionId(expositionId);
		comp.setCompanyId(companyId);
		comp.setTrash(trash == 1);

		return comp;
	}

	private ContentValues buildContentValuesFromFavComp(FavComp favComp) {
		ContentValues values = new ContentValues();
        // A local id of 0 or -1 means the object has no stored row yet, so _id is left out and the
        // row is written without an explicit _id; a positive id targets that row in replace and
        // insertOrReplace.
        if(favComp.getLocalId() > 0) {
            values.put("_id", favComp.getLocalId());
        }
		values.put("id", favComp.getApiId());
		values.put("expo_id", favComp.getExpositionId());
		values.put("company_id", favComp.getCompanyId());
		// The trash flag is stored as 1 or 0, and buildFavCompFromCursor reads only 1 as true.
		values.put("trash", favComp.isTrash() ? 1 : 0);

		return values;
	}
}
