/*
 * Maps each VISITORS record to a Visitor with the "RU" tag and the record id. It adds an order
 * chosen by the caller and activates the Visitor before returning it.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Visitor;

/**
 * Visitors who share their contacts at an exposition (VISITORS section).
 */
public class RawVisitors extends RawList<RawVisitors.VisitorRecordItem> {

    public static class VisitorRecordItem {
        public long id;
        public long user_id;
        public long exposition_id;
        public String lastname;
        public String firstname;
        public String secondname;
        public String company;
        public String post;
        public String email;
        public String mobilephone;
        public String country;
        public String city;
        public String avatar;
        public String whatsapp;
        public String phone;
        public String telegram;
        public String view_contacts;

        /**
         * order is not part of the record; the caller passes it and it becomes the visitor's order
         * id. Contact channels such as whatsapp, telegram and view_contacts are copied as raw
         * strings.
         */
        public Visitor toVisitor(int order) {
            Visitor visitor = new Visitor("RU", id);
            visitor.setUserId(user_id);
            visitor.setExpositionId(exposition_id);
            visitor.setLastName(lastname);
            visitor.setFirstName(firstname);
            visitor.setSecondName(secondname);
            visitor.setCompany(company);
            visitor.setPost(post);
            visitor.setEmail(email);
            visitor.setMobilePhone(mobilephone);
            visitor.setCountry(country);
            visitor.setCity(city);
            visitor.setAvatar(avatar);
            visitor.setWhatsApp(whatsapp);
            visitor.setPhone(phone);
            visitor.setTelegram(telegram);
            visitor.setViewContacts(view_contacts);
            visitor.setOrderId(order);
            // activate is called last, after every field is set, so every Visitor this method
            // returns has been activated, whatever the record holds.
            visitor.activate();
            return visitor;
        }
    }
}
