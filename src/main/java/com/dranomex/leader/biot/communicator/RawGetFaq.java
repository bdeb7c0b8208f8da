/*
 * Holds the FAQ section and maps each question to a Faq, adding a display order that the caller
 * supplies.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Faq;

/**
 * Questions and answers (FAQ section); type_id tells visitors' from exhibitors' ones.
 */
public class RawGetFaq extends RawList<RawGetFaq.FaqRecordItem> {

    public static class FaqRecordItem {
        public int id;
        public String title;
        public String title_en;
        public String faq;
        public String faq_en;
        public int type_id;
        public String app;

        /**
         * order is not part of the record, so the caller picks it and it is stored as given; the
         * id is an int here, unlike the long ids of most other records.
         */
        public Faq toFaq(int order) {
            Faq item = new Faq(id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            item.setFaq(faq);
            item.setFaqEn(faq_en);
            item.setApp(app);
            item.setTypeId(type_id);
            item.setOrder(order);
            return item;
        }
    }
}
