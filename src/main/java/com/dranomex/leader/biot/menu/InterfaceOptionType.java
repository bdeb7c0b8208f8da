package com.dranomex.leader.biot.menu;

/**
 * Kinds of interface options that an InterfaceOption can carry.
 */
public enum InterfaceOptionType {
    SUPPORT_USER,
    SUPPORT_EXHIBITORS,
    COMP_GALLERY,
    ITEMS,
    ATTACHES,
    RUBRICATORS,
    FAV_COMP,           // избранное (компания)
    FAV_PROGR,          // избранное (расписание)
    CHANGELANG;         // сменить язык

}
