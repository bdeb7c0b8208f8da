/*
 * Lists the entries the main menu can show. For each one, switch statements on the constant give a
 * default visibility, an icon drawable, a localized title and a string resource id. A lookup keyed
 * by name is built once when the class loads, so callers can check a raw string against the
 * constant names before converting it. Titles are read from the given context's resources, and
 * four entries pick between two strings depending on AppContract.isExpoForum(). The other methods
 * depend only on the constant.
 */
package com.dranomex.leader.biot.menu;

import android.content.Context;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.contracts.AppContract;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MainMenuItemType {
    VISITORS,EXHIBITORS,PROGRAMS,TICKET,SPEAKERS,EXPO_GALLERY,
    BROADCASTS,
    NEWS,
    CHATMSG, FAQ,FAVORITES, EVENTS,SCHEME,DIRECTIONS,
    SUPPORT,
    EDUCATION,
    EXIT,PAGEINFO,PAGECONTACTS,CONTACTS,PAGEEXPO,ACTIVATION,CHANGELANG,PROFILE,
    RELOAD,
    VIDEO_GALLERY,
    SCAN,
    MENU;
    // lookup of constants by their names
    private static final Map<String, MainMenuItemType> nameToValueMap = new HashMap<String, MainMenuItemType>();

    static {
        // Filled once during class initialisation, after all constants exist, and changed nowhere
        // else, so hasString always checks the same fixed set of 28 names.
        for (MainMenuItemType value : EnumSet.allOf(MainMenuItemType.class))
        nameToValueMap.put(value.name(), value);
    }

    /**
     * Matches the constant name exactly and is case-sensitive: "NEWS" gives true, while "news" or
     * "NEWS " give false. Null gives false, since HashMap allows a null key lookup. Use this
     * before valueOf, which throws on an unknown name.
     */
    public static boolean hasString(String s){
        return nameToValueMap.containsKey(s);
    }

    /**
     * Builds a new array on each call, so callers may reorder or overwrite it freely. It holds 27
     * of the 28 constants, and VIDEO_GALLERY is not among them. As an instance method it must be
     * called on some constant, but the result is the same for every constant.
     */
    public MainMenuItemType[] getAllItems (){
        MainMenuItemType[] items = {VISITORS, EXHIBITORS, PROGRAMS, TICKET, SPEAKERS, EXPO_GALLERY,  BROADCASTS, NEWS,
                 CHATMSG,FAQ, FAVORITES, EVENTS, SCHEME, DIRECTIONS, SUPPORT,  EDUCATION, EXIT, PAGEINFO, PAGECONTACTS, CONTACTS, PAGEEXPO,
                ACTIVATION, CHANGELANG, PROFILE, RELOAD,SCAN,MENU};

        return items;
    }

    /**
     * Every constant has its own case, so the default branch is reached only by a constant added
     * without one. Only VIDEO_GALLERY gives FALSE. EXHIBITORS, FAVORITES, EXIT, CONTACTS,
     * PAGEEXPO, CHANGELANG, PROFILE, RELOAD, SCAN and MENU give TRUE, and the rest give AUTO.
     */
    public MainMenuItemVisibility getDefaultVisibility (){
        switch (this) {
            case VISITORS: return MainMenuItemVisibility.AUTO;
            case EXHIBITORS: return MainMenuItemVisibility.TRUE;
            case PROGRAMS: return MainMenuItemVisibility.AUTO;
            case TICKET: return MainMenuItemVisibility.AUTO;
            case SPEAKERS: return MainMenuItemVisibility.AUTO;
            case EXPO_GALLERY: return MainMenuItemVisibility.AUTO;
            case VIDEO_GALLERY: return MainMenuItemVisibility.FALSE;
            case BROADCASTS: return MainMenuItemVisibility.AUTO;
            case NEWS: return MainMenuItemVisibility.AUTO;
            case CHATMSG: return MainMenuItemVisibility.AUTO;
            case FAQ: return MainMenuItemVisibility.AUTO;
            case FAVORITES: return MainMenuItemVisibility.TRUE;
            case EVENTS: return MainMenuItemVisibility.AUTO;
            case SCHEME: return MainMenuItemVisibility.AUTO;
            case DIRECTIONS: return MainMenuItemVisibility.AUTO;
            case EDUCATION: return MainMenuItemVisibility.AUTO;
            case SUPPORT: return MainMenuItemVisibility.AUTO;
            case EXIT: return MainMenuItemVisibility.TRUE;
            case PAGEINFO: return MainMenuItemVisibility.AUTO;
            case PAGECONTACTS: return MainMenuItemVisibility.AUTO;
            case CONTACTS: return MainMenuItemVisibility.TRUE;
            case PAGEEXPO: return MainMenuItemVisibility.TRUE;
            case ACTIVATION: return MainMenuItemVisibility.AUTO;
            case CHANGELANG: return MainMenuItemVisibility.TRUE;
            case PROFILE: return MainMenuItemVisibility.TRUE;
            case RELOAD: return MainMenuItemVisibility.TRUE;
            case SCAN: return MainMenuItemVisibility.TRUE;
            case MENU: return MainMenuItemVisibility.TRUE;
            default: return MainMenuItemVisibility.AUTO;
        }
    }

    /**
     * Every current constant maps to its own icon, and arrow_decision is the fallback for a
     * constant without a case.
     */
    public int getDrawableId(){
        switch (this) {
            case VISITORS: return R.drawable.card_account_details_outline;
            case EXHIBITORS: return R.drawable.briefcase_variant;
            case PROGRAMS: return R.drawable.calendar_range;
            case TICKET: return R.drawable.ticket_account;
            case SPEAKERS: return R.drawable.account_voice;
            case EXPO_GALLERY: return R.drawable.image_multiple;
            case VIDEO_GALLERY: return R.drawable.play_box_multiple;
            case BROADCASTS: return R.drawable.cast_connected;
            case NEWS: return R.drawable.view_day;
            case CHATMSG: return R.drawable.bell;
            case FAQ: return R.drawable.help_circle;
            case FAVORITES: return R.drawable.heart_grey_menu;
            case EVENTS: return R.drawable.calendar_clock;
            case SCHEME: return R.drawable.map;
            case DIRECTIONS: return R.drawable.walk;
            case SUPPORT: return R.drawable.ic_action_support_request_large;
            case EDUCATION: return R.drawable.school;
            case EXIT: return R.drawable.exit_to_app;
            case PAGEINFO: return R.drawable.information_outline;
            case PAGECONTACTS: return R.drawable.card_account_mail;
            case CONTACTS: return R.drawable.account_multiple;
            case PAGEEXPO: return R.drawable.file_document;
            case ACTIVATION: return R.drawable.lock_open_outline;
            case CHANGELANG: return R.drawable.web;
            case PROFILE: return R.drawable.account_circle;
            case RELOAD: return R.drawable.autorenew;
            case SCAN: return R.drawable.qr_barcode_36dp;
            case MENU: return R.drawable.dots_horizontal;
            default: return R.drawable.arrow_decision;
        }
    }

    /**
     * Looks up the string through the given context's resources on each call, so the text follows
     * the current locale. SPEAKERS, SCAN and MENU have no case here and return an empty string,
     * although getStringResourceId gives them ids.
     */
    public String getTitle(Context context){
        switch (this) {
            case VISITORS: return context.getResources().getString(R.string.main_menu_item_visitors);
            case EXHIBITORS:
                // Checked on every call with nothing cached, so the EXHIBITORS title follows the
                // current app mode. EVENTS, CONTACTS and PAGEEXPO below work the same way.
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.eventforum_bottom_menu_participants);
                else
                    return context.getResources().getString(R.string.bottom_menu_participants);
            case PROGRAMS: return context.getResources().getString(R.string.main_menu_item_business_program);
            case TICKET: return context.getResources().getString(R.string.main_menu_item_ticket);
            case EXPO_GALLERY: return context.getResources().getString(R.string.main_menu_item_photo_gallery);
            case VIDEO_GALLERY: return context.getResources().getString(R.string.main_menu_item_video_gallery);
            case BROADCASTS: return context.getResources().getString(R.string.main_menu_item_broadcasts);
            case NEWS: return context.getResources().getString(R.string.main_menu_item_news);
            case CHATMSG: return context.getResources().getString(R.string.main_menu_item_notifications);
            case FAQ: return context.getResources().getString(R.string.main_menu_item_help);
            case FAVORITES: return context.getResources().getString(R.string.bottom_menu_favorites);
            case EVENTS:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_main_menu_item_expositions);
                else
                    return context.getResources().getString(R.string.main_menu_item_expositions);
            case SCHEME: return context.getResources().getString(R.string.main_menu_item_layout);
            case DIRECTIONS: return context.getResources().getString(R.string.main_menu_item_driving_directions);
            case SUPPORT: return context.getResources().getString(R.string.main_menu_item_support);
            case EDUCATION: return context.getResources().getString(R.string.main_menu_item_education);
            case EXIT: return context.getResources().getString(R.string.main_menu_item_exit);
            case PAGEINFO: return context.getResources().getString(R.string.main_menu_item_novelties);
            case PAGECONTACTS: return context.getResources().getString(R.string.main_menu_item_org_contacts);
            case CONTACTS:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_drawer_item_meets);
                else
                    return context.getResources().getString(R.string.drawer_item_meets);
            case PAGEEXPO:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_main_menu_item_description);
                else
                    return context.getResources().getString(R.string.main_menu_item_description);
            case ACTIVATION: return context.getResources().getString(R.string.main_menu_item_activation_code);
            case CHANGELANG: return context.getResources().getString(R.string.main_menu_item_language);
            case PROFILE: return context.getResources().getString(R.string.main_menu_item_account);
            case RELOAD: return context.getResources().getString(R.string.main_menu_item_reload_data);
            default: return "";
        }
    }

    /**
     * Unlike getTitle, this always returns the non-ExpoForum string for EXHIBITORS, EVENTS,
     * CONTACTS and PAGEEXPO, so text built from this id can differ from getTitle in that mode.
     */
    public int getStringResourceId(){
        switch (this) {
            case VISITORS: return R.string.main_menu_item_visitors;
            case EXHIBITORS: return R.string.bottom_menu_participants;
            case PROGRAMS: return R.string.main_menu_item_business_program;
            case TICKET: return R.string.main_menu_item_ticket;
            case SPEAKERS: return R.string.speaker_button_title;
            case EXPO_GALLERY: return R.string.main_menu_item_photo_gallery;
            case VIDEO_GALLERY: return R.string.main_menu_item_video_gallery;
            case BROADCASTS: return R.string.main_menu_item_broadcasts;
            case NEWS: return R.string.main_menu_item_news;
            case CHATMSG: return R.string.main_menu_item_notifications;
            case FAQ: return R.string.main_menu_item_help;
            case FAVORITES: return R.string.bottom_menu_favorites;
            case EVENTS: return R.string.main_menu_item_expositions;
            case SCHEME: return R.string.main_menu_item_layout;
            case DIRECTIONS: return R.string.main_menu_item_driving_directions;
            case SUPPORT: return R.string.main_menu_item_support;
            case EDUCATION: return R.string.main_menu_item_education;
            case EXIT: return R.string.main_menu_item_exit;
            case PAGEINFO: return R.string.main_menu_item_novelties;
            case PAGECONTACTS: return R.string.main_menu_item_org_contacts;
            case CONTACTS: return R.string.drawer_item_meets;
            case PAGEEXPO: return  R.string.main_menu_item_description;
            case ACTIVATION:  return R.string.main_menu_item_activation_code;
            case CHANGELANG: return R.string.main_menu_item_language;
            case PROFILE: return R.string.main_menu_item_account;
            case RELOAD: return R.string.main_menu_item_reload_data;
            case SCAN: return R.string.drawer_item_read_qr;
            case MENU: return R.string.main_menu_title;
            // -1 marks a constant without a string; every current constant has a case, so only a
            // newly added one reaches this.
            default: return -1;
        }
    }
}
