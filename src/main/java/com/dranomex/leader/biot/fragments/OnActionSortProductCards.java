/*
 * Contract between a product card list and its host: the list reads the active sort, archive and
 * image-only settings, and reports new sort or search requests back.
 */
package com.dranomex.leader.biot.fragments;

public interface OnActionSortProductCards {
    int getSortField();

    int getSortDirection();

    int getIsArchived();

    boolean getImageOnlyFilter();

    void onActionSort(int field, int direction, boolean imageOnly);

    void onActionSearch(int sortField, int sortDirection, int isArchived, boolean isImageOnly, String searchString);

    void onActionSearch(String searchString);
}
