package com.dranomex.leader.biot.communicator;

/**
 * Answer of get_expositions_data: the server time to ask from next time and one section per
 * requested type (only the requested ones are filled).
 */
public class RawGetExpositionsData extends RawBase {
    public String SERVER_DT;
    public RawGetCompanies COMPANY;
    public RawGetExhibitors EXHIBITORS;
    public RawGetExpoProgram PROGRAMS;
    public RawGetItems ITEMS;
    public RawGetAttaches ATTACHES;
    public RawGetBroadcasts BROADCASTS;
    public RawGetRubricators RUBRICATORS;
    public RawGetChatMsg CHATMSG;
    public RawGetFavComp FAV_COMP;
    public RawGetFavProgr FAV_PROGR;
    public RawMobAppImages MOBAPPIMAGES;
    public RawGetNews NEWS;
    public RawGetSpeakers SPEAKERS;
    public RawExpoGallery EXPO_GALLERY;
    public RawCompGallery COMP_GALLERY;
    public RawVisitors VISITORS;
    public RawGetDirectory DIRECTORY;
    public RawGetFaq FAQ;
    public RawGetCompanyContacts COMP_CONTACTS;
}
