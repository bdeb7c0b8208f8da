package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Directory;

/**
 * The organiser's reference lists (DIRECTORY section): categories (parent_id 0, named by alias)
 * and their entries; trash "1" marks a deleted entry.
 */
public class RawGetDirectory extends RawList<RawGetDirectory.DirectoryItem> {

    public static class DirectoryItem {
        public long id;
        public long parent_id;
        public String alias;
        public String title;
        public String title_en;
        public String trash;

        public Directory toDirectory() {
            Directory directory = new Directory("RU", id);
            directory.setParentId(parent_id);
            directory.setAlias(alias);
            directory.setTitle(title);
            directory.setTitleEn(title_en);
            return directory;
        }
    }
}
