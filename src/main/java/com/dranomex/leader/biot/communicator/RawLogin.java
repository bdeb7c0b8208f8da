package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.userProfile.UserProfile;

/**
 * Answer of login: the signed-in user's profile as the server keeps it.
 */
public class RawLogin extends RawBase {
    public long id;
    public long user_id;
    public String login;
    public String email;
    public String firstname;
    public String secondname;
    public String lastname;
    public String company;
    public String post;
    public String website;
    public String city;
    public String mobilephone;
    public String phone;
    public String phone_ext;
    public String avatar;
    public String cart_guid;
    public long gender_id;
    public long country_id;
    public long region_id;
    public long staffcount_id;
    public long influence_id;

    /**
     * Copies the answer into the profile (into the slots of its current language); the password
     * is not part of the answer and is left as it is.
     */
    public void fillUserProfile(UserProfile profile) {
        profile.setId(id);
        profile.setUserId(user_id);
        profile.setLogin(login);
        profile.setEmail(email);
        profile.setFirstName(firstname);
        profile.setSecondName(secondname);
        profile.setLastName(lastname);
        profile.setCompany(company);
        profile.setPost(post);
        profile.setWebsite(website);
        profile.setCity(city);
        profile.setMobilePhone(mobilephone);
        profile.setPhone(phone);
        profile.setPhoneExt(phone_ext);
        profile.setAvatar(avatar);
        profile.setCartGuid(cart_guid);
        profile.setGenderId(gender_id);
        profile.setCountryId(country_id);
        profile.setRegionId(region_id);
        profile.setStaffCountId(staffcount_id);
        profile.setInfluenceId(influence_id);
    }
}
