/*
 * Stores the chat messages of expositions in ChatMsg and reads them back newest first. Two private
 * helpers map each ChatMsg field to a column and must stay in step. insert adds a row,
 * hasChatMsgForExposition checks for any row with one count query, and selectByExpositionId builds
 * the full list. The exposition column here is named expoId, not exposition_id as in the
 * Broadcasts table.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads, writes and counts rows of the ChatMsg table.
 */
public class ChatMsgProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ChatMsgProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A plain insert: a message whose _id is already stored is not written again, and -1 is
     * returned for it.
     */
    public long insert(ChatMsg chatMsg) {
        ContentValues values = buildContentValuesFromChatMsg(chatMsg);
        // There is no conflict clause here, so an existing row is never overwritten and keeps its
        // read flag and sender fields.
        return mDataBase.insert("ChatMsg", null, values);
    }

    public boolean hasChatMsgForExposition(long expositionId) {
        boolean hasRows = false;
        // count(*) returns a single row, so hasRows is true exactly when at least one message has
        // this expoId.
        Cursor cursor = mDataBase.rawQuery("select count(*) from ChatMsg where expoId = ?",
                new String[]{String.valueOf(expositionId)});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    /**
     * The exposition's messages, newest first.
     */
    public ArrayList<ChatMsg> selectByExpositionId(long expositionId) {
        Cursor cursor = mDataBase.query("ChatMsg", null, "expoId = ?",
                new String[]{String.valueOf(expositionId)}, null, null, "sent DESC, _id DESC");
        ArrayList<ChatMsg> messages = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                messages.add(buildChatMsgFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    private ChatMsg buildChatMsgFromCursor(Cursor cursor) {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        chatMsg.setExpositionId(cursor.getLong(cursor.getColumnIndex("expoId")));
        chatMsg.setFromUser(cursor.getLong(cursor.getColumnIndex("fromUser")));
        chatMsg.setToUser(cursor.getLong(cursor.getColumnIndex("toUser")));
        chatMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        chatMsg.setSent(cursor.getLong(cursor.getColumnIndex("sent")));
        // Any stored value other than 1 gives read false.
        chatMsg.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        chatMsg.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
        chatMsg.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
        chatMsg.setSecondName(cursor.getString(cursor.getColumnIndex("secondname")));
        chatMsg.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        chatMsg.setPost(cursor.getString(cursor.getColumnIndex("post")));
        // Reads the same misspelled column that the write uses, so renaming only one side loses
        // the avatar.
        chatMsg.setAvatar(cursor.getString(cursor.getColumnIndex("avagar")));
        return chatMsg;
    }

    private ContentValues buildContentValuesFromChatMsg(ChatMsg chatMsg) {
        ContentValues values = new ContentValues();
        values.put("_id", chatMsg.getId());
        values.put("expoId", chatMsg.getExpositionId());
        values.put("fromUser", chatMsg.getFromUser());
        values.put("toUser", chatMsg.getToUser());
        values.put("message", chatMsg.getMessage());
        values.put("sent", chatMsg.getSent());
        values.put("read", chatMsg.isRead() ? 1 : 0);
        values.put("lastname", chatMsg.getLastName());
        values.put("firstname", chatMsg.getFirstName());
        values.put("secondname", chatMsg.getSecondName());
        values.put("company", chatMsg.getCompany());
        values.put("post", chatMsg.getPost());
        // The column is spelled "avagar" in the table.
        values.put("avagar", chatMsg.getAvatar());
        return values;
    }
}
