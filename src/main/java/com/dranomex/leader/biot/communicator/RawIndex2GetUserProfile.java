package com.dranomex.leader.biot.communicator;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * Answer of get_code_user_profile: the profile behind a badge code, as labels by key (FIELDNAMES)
 * and values by key (RECORDITEMS, with visitor_status_id a Directories id).
 */
public class RawIndex2GetUserProfile extends RawBase {
    public LinkedHashMap<String, String> FIELDNAMES = new LinkedHashMap<>();
    public LinkedHashMap<String, String> RECORDITEMS = new LinkedHashMap<>();

    /** visitor_status_id of the profile, 0 when there is none. */
    public int getVisitorCardId() {
        try {
            return Integer.parseInt(RECORDITEMS.get("visitor_status_id").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** {"FIELDNAMES":{...},"RECORDITEMS":{...}} as CodeUserProfile keeps it. */
    public String getJSONString() {
        RawIndex2GetUserProfile profile = new RawIndex2GetUserProfile();
        profile.FIELDNAMES = FIELDNAMES;
        profile.RECORDITEMS = RECORDITEMS;
        return new Gson().toJson(profile);
    }
}
