/*
 * Holds the coming-expositions answer and maps each record to an Exposition. The Exposition is
 * created with the language that AuxManager reports as desired for the given Context. Names, short
 * names and descriptions are set in both the "RU" and "EN" slots. Dates are converted to long
 * values, and every other field is copied unchanged.
 */
package com.dranomex.leader.biot.communicator;

import android.content.Context;

import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.AuxManager;

/**
 * Answer of get_next_expositions: the coming expositions with the user's registration on each
 * (visitor_code, manager_comp_id, is_visitor).
 */
public class RawGetNextExpositions extends RawList<RawGetNextExpositions.ExpositionRecordItem> {

    public static class ExpositionRecordItem {
        public long id;
        public String name;
        public String name_en;
        public String short_name;
        public String short_name_en;
        public String description;
        public String description_en;
        public String image_url;
        public String logo_url;
        public String date_start;
        public String date_finish;
        public int manager_comp_id;
        public String city;
        public String address;
        public String contacts;
        public String contacts_en;
        public String dop_link;
        public String website;
        public long company_id;
        public int is_visitor;
        public String layout_expo;
        public String visitor_code;
        public String driving_directions;
        public String rubricators;
        public String layout_regions;
        public String desc_ru;
        public String desc_html;
        public String chat_visitor;
        public String chat_exhibitor;
        public String contact_info;
        public String contact_info_en;
        public String language_params;
        public String menu_params;
        public String additional_info;
        public String additional_info_en;

        /**
         * Needs a Context only to reach AuxManager.getInstance for the desired language; the
         * record's id is set afterwards through setId rather than passed to the constructor.
         */
        public Exposition toExposition(Context context) {
            Exposition exposition = new Exposition(AuxManager.getInstance(context).getDesiredLanguage());
            exposition.setId(id);
            // Paired fields such as name and name_en go into one setter with a language tag, so
            // both texts end up in the same Exposition; contacts, contact info and additional info
            // use a separate En setter for the English text instead.
            exposition.setName(name, "RU");
            exposition.setName(name_en, "EN");
            exposition.setShortName(short_name, "RU");
            exposition.setShortName(short_name_en, "EN");
            exposition.setDescription(description, "RU");
            exposition.setDescription(description_en, "EN");
            exposition.setImageUrl(image_url);
            exposition.setLogoUrl(logo_url);
            // date_start and date_finish become long values through SystemUtils.StringToDateLong.
            exposition.setDateStart(SystemUtils.StringToDateLong(date_start));
            exposition.setDateFinish(SystemUtils.StringToDateLong(date_finish));
            exposition.setManagerCompId(manager_comp_id);
            exposition.setCity(city);
            exposition.setAddress(address);
            exposition.setContacts(contacts);
            exposition.setContactsEn(contacts_en);
            exposition.setDopLink(dop_link);
            exposition.setWebsite(website);
            exposition.setCompanyId(company_id);
            // is_visitor is passed on as an int and is not folded into a boolean, unlike the flags
            // of other records.
            exposition.setIsVisitor(is_visitor);
            exposition.setLayoutExpo(layout_expo);
            exposition.setVisitorCode(visitor_code);
            exposition.setDrivingDirections(driving_directions);
            // rubricators, layout_regions, language_params and menu_params are copied as raw
            // strings and are not parsed here.
            exposition.setRubricators(rubricators);
            exposition.setLayoutRegions(layout_regions);
            exposition.setDescHtmlRu(desc_ru);
            exposition.setDescHtmlEn(desc_html);
            exposition.setChatVisitor(chat_visitor);
            exposition.setChatExhibitor(chat_exhibitor);
            exposition.setContactInfo(contact_info);
            exposition.setContactInfoEn(contact_info_en);
            exposition.setLanguageParams(language_params);
            exposition.setMenuParams(menu_params);
            exposition.setAdditionalInfo(additional_info);
            exposition.setAdditionalInfoEn(additional_info_en);
            return exposition;
        }
    }
}
