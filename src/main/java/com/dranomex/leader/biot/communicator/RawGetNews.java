/*
 * Holds the NEWS section and maps each record to a News, converting the publish time and the
 * isorgnews flag.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.News;
import com.dranomex.leader.biot.system.SystemUtils;

/**
 * News of the expositions (NEWS section).
 */
public class RawGetNews extends RawList<RawGetNews.NewsItem> {

    public static class NewsItem {
        public long id;
        public long exposition_id;
        public String publish_up;
        public String title;
        public String fulltext;
        public String image;
        public int isorgnews;
        public String lang;

        public News toNews() {
            News news = new News();
            news.setId(id);
            news.setExpositionId(exposition_id);
            // publish_up becomes a long through SystemUtils.StringToDateLong.
            news.setPublishUp(SystemUtils.StringToDateLong(publish_up));
            news.setTitle(title);
            news.setFulltext(fulltext);
            news.setImage(image);
            // An isorgnews of 1 calls setOrgNews(true), and any other value gives false; lang is
            // copied as a plain string.
            news.setOrgNews(isorgnews == 1);
            news.setLang(lang);
            return news;
        }
    }
}
