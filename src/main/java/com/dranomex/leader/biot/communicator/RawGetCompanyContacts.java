/*
 * Holds the COMP_CONTACTS section and turns each person record into a JSONObject with seven string
 * keys. id and company_id are left out of that object, so grouping persons by company has to read
 * company_id from the record itself.
 */
package com.dranomex.leader.biot.communicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact persons of the companies (COMP_CONTACTS section), kept in Companies.persons_json.
 */
public class RawGetCompanyContacts extends RawList<RawGetCompanyContacts.CompanyPersonRecordItem> {

    public static class CompanyPersonRecordItem {
        public long id;
        public long company_id;
        public String lastname;
        public String firstname;
        public String secondname;
        public String post;
        public String email;
        public String phone;
        public String mobilephone;

        /** The person as CompanyPerson reads it. */
        public JSONObject toJSONObject() {
            JSONObject person = new JSONObject();
            try {
                person.put("lastname", lastname);
                person.put("firstname", firstname);
                person.put("secondname", secondname);
                person.put("post", post);
                person.put("email", email);
                person.put("phone", phone);
                person.put("mobilephone", mobilephone);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return person;
        }
    }
}
