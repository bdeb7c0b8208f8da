/*
 * Models a support chat as a messenger type plus a link, and picks a drawable resource for it from
 * the type. Lists are built either from newline-separated text, typing each line by its host, or
 * from a JSON object whose keys name the type.
 */
package com.dranomex.leader.biot.helpers;

import com.dranomex.leader.biot.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SupportChat {
    private SupportChatType mType;
    private String mLink;
    private String mText;
    private String mColor;

    public String getColor() {
        return mColor;
    }

    public static ArrayList<SupportChat> getSupportChats(String text){
        // split drops trailing empty strings but keeps inner ones: "a\n\nb" gives three chats, the
        // middle one with an empty link, while "a\nb\n" gives two.
        String[] links = text.split("\n");
        ArrayList<SupportChat> values = new ArrayList<>();
        for (String link:links){
            values.add(new SupportChat(link));
        }
        return values;
    }

    public static ArrayList<SupportChat> getSupportChats(JSONObject json){
        ArrayList<SupportChat> values = new ArrayList<>();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()){
                String key = keys.next();
                SupportChatType type = SupportChatType.fromString(key);
                // getString runs before the type check, so a failing value stops the loop even
                // under an unknown key. The catch then returns the chats gathered so far.
                String link = json.getString(key);
                if(type != null){
                    values.add(new SupportChat(type, link));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public SupportChat(SupportChatType type, String link){
        this.mType = type;
        this.mLink = link;
    }

    public SupportChat(String link) {
        this.mLink = link;
        // The whatsapp host is tested first. Any link that does not match it becomes telegram,
        // including links with neither host.
        if(link.contains("api.whatsapp.com")) {
            this.mType = SupportChatType.whatsapp;
        } else if(link.contains("telegram.me") || link.contains("t.me")) {
            this.mType = SupportChatType.telegram;
        } else {
            this.mType = SupportChatType.telegram;
        }
    }

    public String getText() {
        return mText;
    }

    public int getDrawable() {

        // A null type throws NullPointerException here. The return after the switch is the
        // fallback the compiler requires.
        switch (mType) {

            case telegram:
                return R.drawable.telegram_128px;

            case whatsapp:
                return R.drawable.whatsapp_128px;
        }

        return R.drawable.telegram_128px;
    }

    public SupportChatType getType() {
        return mType;
    }

    public void setType(SupportChatType mType) {
        this.mType = mType;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public enum SupportChatType {
        telegram,
        whatsapp;

        public static SupportChatType fromString(String type){
            // Compares case-insensitively through toUpperCase, so "Telegram" and "TELEGRAM" both
            // match. Other keys give null, and a null argument throws.
            if(type.toUpperCase().equals("TELEGRAM")){
                return SupportChatType.telegram;
            }else if(type.toUpperCase().equals("WHATSAPP")){
                return SupportChatType.whatsapp;
            }else{
                return null;
            }
        }
    }
}
