/*
 * One menu entry: its type, a localized title, a visibility value and a badge count; every field
 * can be changed through setters.
 */
package com.dranomex.leader.biot.menu;

public class MainMenuItem
{
    private MainMenuItemType mMainMenuItemType = null;
    /**
     * Not set by the constructor; it stays 0 until setBadgeNumber, which accepts any int.
     */
    private int mBadgeNumber = 0;
    private MainMenuItemVisibility mMainMenuItemVisibility = null;
    /**
     * Resolve it with InterfaceString.get to obtain the text for a given language.
     */
    private InterfaceString mTitle;

    /**
     * Arguments are stored as given, without null checks.
     */
    public MainMenuItem( final MainMenuItemType mainMenuItemType,
                         final InterfaceString title,
                         final MainMenuItemVisibility mainMenuItemVisibility
    ){
        mMainMenuItemType = mainMenuItemType;
        mTitle = title;
        mMainMenuItemVisibility = mainMenuItemVisibility;
    }

    public MainMenuItemType getMainMenuItemType() {
        return mMainMenuItemType;
    }

    public void setMainMenuItemType(MainMenuItemType mainMenuItemType) {
        mMainMenuItemType = mainMenuItemType;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }

    public MainMenuItemVisibility getMainMenuItemVisibility() {
        return mMainMenuItemVisibility;
    }

    public void setMainMenuItemVisibility(MainMenuItemVisibility mainMenuItemVisibility) {
        mMainMenuItemVisibility = mainMenuItemVisibility;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        mTitle = title;
    }
}
