/*
 * Holds interface configuration: supported languages, main menu sections, bottom menu items,
 * options, per-item localized strings and raw menu parameters. The constructor stores each list as
 * given and the getters return the same references, so changes made through them show up here.
 * Only the menu parameters can be replaced afterwards.
 */
package com.dranomex.leader.biot.menu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InterfaceSettings {
    private ArrayList<InterfaceLanguage> mSupportedLanguages = null;
    private ArrayList<MainMenuSection> mMainMenuSections = null;
    private ArrayList<MainMenuItem> mBottomMenuItems;
    private ArrayList<InterfaceOption> mOptions = null;
    private HashMap<MainMenuItemType, InterfaceString> mInterfaceStrings = null;
    private JSONObject mMenuParams;

    public InterfaceSettings(
            final JSONObject menuParams,
            ArrayList<InterfaceLanguage> supportedLanguages,
            final ArrayList<MainMenuSection> mainMenuSections,
            ArrayList<MainMenuItem> bottomMenuItems,
            ArrayList<InterfaceOption> options,
            HashMap<MainMenuItemType, InterfaceString> interfaceStrings
    ){
        mMenuParams = menuParams;
        mSupportedLanguages = supportedLanguages;
        mMainMenuSections = mainMenuSections;
        mBottomMenuItems = bottomMenuItems;
        mOptions = options;
        mInterfaceStrings = interfaceStrings;
    }

    public JSONObject getMenuParams() {
        return mMenuParams;
    }

    public void setMenuParams(JSONObject menuParams) {
        this.mMenuParams = menuParams;
    }

    /**
     * Returns the zero-based position of the first bottom item with the given type, or null when
     * the list is null or has no match; for types [A, B, C], looking up B gives 1.
     */
    public Integer getBottomItemIndex(final MainMenuItemType itemType)
    {
        try {
            if (mBottomMenuItems != null) {

                int i = 0;

                for (MainMenuItem item : mBottomMenuItems) {
                    if (item.getMainMenuItemType().equals(itemType))
                        return i;
                    i++;
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public ArrayList<InterfaceLanguage> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public ArrayList<MainMenuSection> getMainMenuSections() {
        return mMainMenuSections;
    }

    public ArrayList<MainMenuItem> getBottomMenuItems() {
        return mBottomMenuItems;
    }

    public ArrayList<InterfaceOption> getOptions() {
        return mOptions;
    }

    public HashMap<MainMenuItemType, InterfaceString> getInterfaceStrings() {
        return mInterfaceStrings;
    }

}
