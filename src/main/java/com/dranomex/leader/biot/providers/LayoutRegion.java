package com.dranomex.leader.biot.providers;

/**
 * One region of an exposition's layout plan, parsed by Exposition from its layout_regions text:
 * the region's names and the link of its plan image.
 */
public class LayoutRegion {
    private String mName;
    private String mNameEn;
    private String mLink;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
