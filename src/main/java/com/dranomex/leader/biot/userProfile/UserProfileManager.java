/*
 * Copies the UserProfile singleton to and from one private SharedPreferences file, one key per
 * field. save() writes every field through a single editor and commits it, load() reads the keys
 * back into the same singleton, and clear() empties both the file and the singleton. The names,
 * company and post have one value per language, and the profile's getters and setters reach a
 * value through its current language. So load() and save() switch the profile to "RU", then "EN",
 * and finally restore the language the caller had set.
 */
package com.dranomex.leader.biot.userProfile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the profile singleton in a private SharedPreferences file. Missing strings load as "",
 * missing ids as 0, so after load() with nothing stored login and password are empty, not null.
 * The language-dependent fields are kept in both their RU and EN slots.
 */
public class UserProfileManager implements UserProfileManagerInterface {

    private static final String PREFS_NAME = "UserProfile";

    /**
     * Opened once in the constructor; every method reads or writes this one file.
     */
    private final SharedPreferences mPreferences;

    public UserProfileManager(Context context) {
        // The preferences come from the application context, so the manager does not keep the
        // given context alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void load() {
        UserProfile profile = UserProfile.getInstance();
        // Kept so the loop below can switch languages and the profile ends in the language it
        // started with.
        String lang = profile.getLang();

        profile.setId(mPreferences.getLong("id", 0));
        profile.setUserId(mPreferences.getLong("user_id", 0));
        for (String slot : new String[]{"RU", "EN"}) {
            // The RU slot uses the plain keys and the EN slot adds "_en": the English first name
            // is stored under "first_name_en", the Russian one under "first_name".
            String suffix = slot.equals("RU") ? "" : "_en";
            profile.setLang(slot);
            profile.setFirstName(mPreferences.getString("first_name" + suffix, ""));
            profile.setSecondName(mPreferences.getString("second_name" + suffix, ""));
            profile.setLastName(mPreferences.getString("last_name" + suffix, ""));
            profile.setCompany(mPreferences.getString("company" + suffix, ""));
            profile.setPost(mPreferences.getString("post" + suffix, ""));
        }
        // Restores the caller's language, which the loop left at "EN".
        profile.setLang(lang);
        profile.setWebsite(mPreferences.getString("website", ""));
        profile.setEmail(mPreferences.getString("email", ""));
        profile.setMobilePhone(mPreferences.getString("mobile_phone", ""));
        profile.setPhone(mPreferences.getString("phone", ""));
        profile.setPhoneExt(mPreferences.getString("phone_ext", ""));
        profile.setAvatar(mPreferences.getString("avatar", ""));
        profile.setCity(mPreferences.getString("city", ""));
        profile.setGenderId(mPreferences.getLong("gender_id", 0));
        profile.setCountryId(mPreferences.getLong("country_id", 0));
        profile.setRegionId(mPreferences.getLong("region_id", 0));
        profile.setStaffCountId(mPreferences.getLong("staff_count_id", 0));
        profile.setInfluenceId(mPreferences.getLong("influence_id", 0));
        profile.setLogin(mPreferences.getString("login", ""));
        profile.setPassword(mPreferences.getString("password", ""));
        profile.setCartGuid(mPreferences.getString("cart_guid", ""));
    }

    @Override
    public void save() {
        UserProfile profile = UserProfile.getInstance();
        // Same reason as in load(): the loop leaves the profile at "EN" until it is restored
        // below.
        String lang = profile.getLang();
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putLong("id", profile.getId());
        editor.putLong("user_id", profile.getUserId());
        for (String slot : new String[]{"RU", "EN"}) {
            String suffix = slot.equals("RU") ? "" : "_en";
            profile.setLang(slot);
            editor.putString("first_name" + suffix, profile.getFirstName());
            editor.putString("second_name" + suffix, profile.getSecondName());
            editor.putString("last_name" + suffix, profile.getLastName());
            editor.putString("company" + suffix, profile.getCompany());
            editor.putString("post" + suffix, profile.getPost());
        }
        profile.setLang(lang);
        editor.putString("website", profile.getWebsite());
        editor.putString("email", profile.getEmail());
        editor.putString("mobile_phone", profile.getMobilePhone());
        editor.putString("phone", profile.getPhone());
        editor.putString("phone_ext", profile.getPhoneExt());
        editor.putString("avatar", profile.getAvatar());
        editor.putString("city", profile.getCity());
        editor.putLong("gender_id", profile.getGenderId());
        editor.putLong("country_id", profile.getCountryId());
        editor.putLong("region_id", profile.getRegionId());
        editor.putLong("staff_count_id", profile.getStaffCountId());
        editor.putLong("influence_id", profile.getInfluenceId());
        editor.putString("login", profile.getLogin());
        editor.putString("password", profile.getPassword());
        editor.putString("cart_guid", profile.getCartGuid());
        // commit() writes synchronously, so the values are stored when save() returns and a load()
        // right after sees them.
        editor.commit();
    }

    @Override
    public void clear() {
        // Removes every key in this file, so a later load() fills empty strings and zeros.
        mPreferences.edit().clear().commit();
        // The in-memory profile is emptied as well, so it matches the cleared file without a
        // load().
        UserProfile.getInstance().clear();
    }
}
