package com.dranomex.leader.biot.userProfile;

/**
 * Keeps UserProfile.getInstance() in the app's private storage.
 */
public interface UserProfileManagerInterface {
    void load();
    void save();
    void clear();
}
