/*
 * Groups main menu items under a title with a visibility rule and decides whether the section
 * should be shown. The full item list and a separate filtered list are kept side by side. The
 * filtered list starts null and is set only through its setter, while isEmpty and shouldAddSection
 * look only at the full list. The nested enum maps each section kind to the string id of its
 * heading.
 */
package com.dranomex.leader.biot.menu;

import com.dranomex.leader.biot.R;

import java.util.ArrayList;

public class MainMenuSection {

    private InterfaceString mTitle;
    private MainMenuItemVisibility mVisibility;
    private ArrayList<MainMenuItem> mSectionItems;
    private ArrayList<MainMenuItem> mFilteredSectionItems;

    /**
     * The filtered list stays null until setFilteredSectionItems is called. sectionItems must not
     * be null, because isEmpty and shouldAddSection call size() on it.
     */
    public MainMenuSection(InterfaceString title, MainMenuItemVisibility visibility, ArrayList<MainMenuItem> sectionItems) {
        this.mTitle = title;
        this.mVisibility = visibility;
        this.mSectionItems = sectionItems;
    }

    public boolean isEmpty (){
        return (mSectionItems.size() == 0); //true when the section contains no items
    }

    /**
     * TRUE always shows the section and FALSE always hides it, whatever the items. AUTO, or a null
     * visibility, shows it only when the full list has items: AUTO with 0 items gives false, AUTO
     * with 3 gives true.
     */
    public boolean shouldAddSection (){
        if (mVisibility == MainMenuItemVisibility.TRUE)
            return true;

        if (mVisibility == MainMenuItemVisibility.FALSE)
            return false;

        return mSectionItems.size() > 0;
    }

    // get section title Id in resources
    public enum MainMenuSectionType{
        SECTION1,SECTION2,SECTION_SETTINGS,SECTION_OTHER;

        /**
         * SECTION1 and SECTION2 share the event heading, and SECTION_SETTINGS reaches the settings
         * heading through the default branch.
         */
        public int getStringResourceId(){
            switch(this){
                case SECTION1:
                case SECTION2:
                    return R.string.main_menu_section_event;
                case SECTION_OTHER:
                    return R.string.main_menu_section_help;
                default:
                    return R.string.main_menu_section_settings;
            }
        }
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        this.mTitle = title;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        this.mVisibility = visibility;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this section and what
     * isEmpty and shouldAddSection report.
     */
    public ArrayList<MainMenuItem> getSectionItems() {
        return mSectionItems;
    }

    public void setSectionItems(ArrayList<MainMenuItem> sectionItems) {
        this.mSectionItems = sectionItems;
    }

    public ArrayList<MainMenuItem> getFilteredSectionItems() {
        return mFilteredSectionItems;
    }

    public void setFilteredSectionItems(ArrayList<MainMenuItem> filteredSectionItems) {
        this.mFilteredSectionItems = filteredSectionItems;
    }
}
