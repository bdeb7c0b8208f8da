/*
 * Mutable pairing of an interface option type with a visibility value, as held in the options list
 * of InterfaceSettings.
 */
package com.dranomex.leader.biot.menu;

public class InterfaceOption {
    private MainMenuItemVisibility mVisibility;
    private InterfaceOptionType mInterfaceOptionType;

    /**
     * Both arguments are stored as given; null is not rejected.
     */
    public InterfaceOption(final MainMenuItemVisibility visibility, final InterfaceOptionType interfaceOptionType){
        mVisibility = visibility;
        mInterfaceOptionType = interfaceOptionType;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        mVisibility = visibility;
    }

    public InterfaceOptionType getInterfaceOptionType() {
        return mInterfaceOptionType;
    }

    public void setInterfaceOptionType(InterfaceOptionType interfaceOptionType) {
        mInterfaceOptionType = interfaceOptionType;
    }
}
