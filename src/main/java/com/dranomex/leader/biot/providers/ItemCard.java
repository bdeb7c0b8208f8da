package com.dranomex.leader.biot.providers;

import java.util.ArrayList;

/**
 * An item as a list shows it: the Items row with its attached files.
 */
public class ItemCard extends Item {
    private ArrayList<Attach> mAttaches = new ArrayList<>();

    public ArrayList<Attach> getAttaches() {
        return mAttaches;
    }

    void setAttaches(ArrayList<Attach> attaches) {
        mAttaches = attaches;
    }
}
