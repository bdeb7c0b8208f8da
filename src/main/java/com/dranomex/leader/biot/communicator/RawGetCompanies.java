/*
 * Holds company records from both answers and maps each into a Company. toCompany creates a fresh
 * Company with the "RU" tag and the record id, then fills it through updateCompany, so the
 * new-record path and the refresh path set exactly the same sixteen fields.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Company;

/**
 * Companies: the COMPANY section of get_expositions_data and the answer of get_company.
 */
public class RawGetCompanies extends RawList<RawGetCompanies.GetCompaniesRecordItem> {

    public static class GetCompaniesRecordItem {
        public long id;
        public String name;
        public String name_en;
        public String short_name;
        public String short_name_en;
        public String description;
        public String description_en;
        public String short_desc;
        public String short_desc_en;
        public String image;
        public String logo;
        public String website;
        public String email;
        public String contacts;
        public String contacts_en;
        public String link_pres;
        public String link_video;

        /**
         * A field added to the record belongs in updateCompany rather than here, or companies
         * refreshed in place would not get it.
         */
        public Company toCompany() {
            Company company = new Company("RU", id);
            updateCompany(company);
            return company;
        }

        /** Writes the server's fields over a stored company, keeping its persons and favourites. */
        public void updateCompany(Company company) {
            // The id is never written here, so a stored company keeps its identity; every setter
            // is called even when the record's value is null.
            company.setName(name);
            company.setNameEn(name_en);
            company.setShortName(short_name);
            company.setShortNameEn(short_name_en);
            company.setDescription(description);
            company.setDescriptionEn(description_en);
            company.setShortDesc(short_desc);
            company.setShortDescEn(short_desc_en);
            company.setImage(image);
            company.setLogo(logo);
            company.setWebsite(website);
            company.setEmail(email);
            company.setContacts(contacts);
            company.setContactsEn(contacts_en);
            company.setLinkPres(link_pres);
            company.setLinkVideo(link_video);
        }
    }
}
