package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the Directories tree (parent_id links an entry to the one above it).
 */
public class DirectoryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public DirectoryProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Directory directory) {
        ContentValues values = buildContentValuesFromDirectory(directory);
        return mDataBase.insertWithOnConflict("Directories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no row has this _id. The entry comes with its child items.
     */
    public Directory select(long id) {
        return selectOne("_id = ?", String.valueOf(id));
    }

    /**
     * The category whose alias is given, for example "country", with its child items; null when
     * there is none.
     */
    public Directory selectCategory(String alias) {
        return selectOne("alias = ?", alias);
    }

    /**
     * Every entry below the category, depth first: each entry is followed by the entries below
     * it, and entries of one parent are sorted by orderByColumn (a Directories column such as
     * "title", "title_en" or "_id").
     */
    public ArrayList<Directory> selectAllFromCategory(long parentId, String orderByColumn) {
        return selectAllFromCategory(parentId, orderByColumn, null);
    }

    /**
     * As above, keeping only the entries whose id is in ids (null keeps all). Entries left out
     * are still searched for kept entries below them.
     */
    public ArrayList<Directory> selectAllFromCategory(long parentId, String orderByColumn, HashSet<Long> ids) {
        ArrayList<Directory> directories = new ArrayList<>();
        HashSet<Long> visited = new HashSet<>();
        visited.add(parentId);
        addChildren(parentId, orderByColumn, ids, 0, visited, directories);
        return directories;
    }

    private void addChildren(long parentId, String orderByColumn, Set<Long> ids, int level,
                             Set<Long> visited, ArrayList<Directory> directories) {
        ArrayList<Directory> children = new ArrayList<>();
        Cursor cursor = mDataBase.query("Directories", null, "parent_id = ?",
                new String[]{String.valueOf(parentId)}, null, null, orderByColumn);
        if (cursor.moveToFirst()) {
            do {
                children.add(buildDirectoryFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (Directory child : children) {
            // A row that points back up the tree is listed once and not walked again.
            if (!visited.add(child.getId())) {
                continue;
            }
            child.setLevel(level);
            if (ids == null || ids.contains(child.getId())) {
                directories.add(child);
            }
            addChildren(child.getId(), orderByColumn, ids, level + 1, visited, directories);
        }
    }

    private Directory selectOne(String selection, String arg) {
        Directory directory = null;
        Cursor cursor = mDataBase.query("Directories", null, selection, new String[]{arg}, null, null, "_id");
        if (cursor.moveToFirst()) {
            directory = buildDirectoryFromCursor(cursor);
        }
        cursor.close();
        if (directory != null) {
            String titleColumn = mLang.equalsIgnoreCase("en") ? "title_en" : "title";
            directory.setChildItems(selectAllFromCategory(directory.getId(), titleColumn));
        }
        return directory;
    }

    private Directory buildDirectoryFromCursor(Cursor cursor) {
        Directory directory = new Directory(mLang, cursor.getLong(cursor.getColumnIndex("_id")));
        directory.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
        directory.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
        directory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        directory.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        return directory;
    }

    private ContentValues buildContentValuesFromDirectory(Directory directory) {
        ContentValues values = new ContentValues();
        values.put("_id", directory.getId());
        values.put("parent_id", directory.getParentId());
        values.put("alias", directory.getAlias());
        values.put("title", directory.getTitle("RU"));
        values.put("title_en", directory.getTitleEn());
        return values;
    }
}
