/*
 * Callback contract through which a list passes user actions on a meeting card to its host; every
 * method receives the card's adapter position and the MeetCard itself.
 */
package com.dranomex.leader.biot.fragments;

import com.dranomex.leader.biot.providers.MeetCard;

public interface OnItemActionListener {
    void onActionTapCard(int position, MeetCard meet);
    void onActionTapContacts(int position, MeetCard meet);

    void onActionSelectTags(int position, MeetCard meet);

    void onActionDelete(int position, MeetCard meet);

    void onActionAddToArchive(int position, MeetCard meet);

    void onActionRemoveFromArchive(int position, MeetCard meet);
}
