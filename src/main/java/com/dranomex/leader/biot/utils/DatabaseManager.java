package com.dranomex.leader.biot.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import java.util.HashMap;

/**
 * One open database per user guid, shared by the UI and the sync service. closeDb() closes it;
 * the next getInstance for that guid opens it again.
 */
public class DatabaseManager {

    private static final HashMap<String, DatabaseManager> ourInstances = new HashMap<>();

    private final Context mContext;
    private final DranomexDatabaseOpenHelper mOpenHelper;
    private SQLiteDatabase mDb;

    public static synchronized DatabaseManager getInstance(Context context, String userGuid) {
        Context appContext = context.getApplicationContext();
        DatabaseManager manager = ourInstances.get(userGuid);
        // A new Application (as in each Robolectric test) gets its own managers.
        if (manager == null || manager.mContext != appContext) {
            manager = new DatabaseManager(appContext, userGuid);
            ourInstances.put(userGuid, manager);
        }
        manager.open();
        return manager;
    }

    private DatabaseManager(Context context, String userGuid) {
        mContext = context;
        mOpenHelper = new DranomexDatabaseOpenHelper(context, userGuid);
    }

    private synchronized void open() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = mOpenHelper.getWritableDatabase();
        }
    }

    public synchronized SQLiteDatabase getDb() {
        return mDb;
    }

    public synchronized void closeDb() {
        mOpenHelper.close();
        mDb = null;
    }
}
