package com.dranomex.leader.biot.fragments;

import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.MainMenuItemType;

/**
 * Holds the contract between MainActivity and the pages it shows. The pages cast their host to
 * MainFragmentInterface in onAttach.
 */
public class ExpositionFragment {

    public interface MainFragmentInterface {
        /**
         * The current user's guid; the pages open their database with it.
         */
        String getUserGUID();

        /**
         * Marks the bottom bar item of the given type as selected without opening its page.
         */
        void selectBottomMenuItem(MainMenuItemType mainMenuItemType);

        /**
         * The shown exposition's interface settings, or null when none is loaded.
         */
        InterfaceSettings getInterfaceSettings();

        void setSearchVisibility(boolean visible);

        /**
         * false skips the data sync the next time the host resumes.
         */
        void setSyncOnResume(boolean syncOnResume);
    }
}
