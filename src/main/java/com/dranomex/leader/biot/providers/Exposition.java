/*
 * Holds one exhibition record with paired Russian and English texts, dates, links and a visitor
 * code. It picks the text for the current or a given language and derives local file paths for
 * downloaded documents. Setters fill the fields from outside, and activate then copies Russian
 * values into empty English ones and builds the lower-case search string, so it has to run after
 * the texts are set. A JSON menu-parameter string is parsed by generateInterfaceSettings into an
 * InterfaceSettings object of bottom-menu items, menu sections, languages and per-item strings; it
 * is rebuilt whenever setMenuParams is called and otherwise built lazily on first access. Support
 * chats come from that parsed JSON first and fall back to a stored chat link chosen by whether the
 * record has a manager company.
 */
package com.dranomex.leader.biot.providers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.helpers.SupportChat;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItem;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.menu.MainMenuItemVisibility;
import com.dranomex.leader.biot.menu.MainMenuSection;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Exposition {
    /**
     * Clear sets it to -1; getTicketUrl embeds it in the ticket path.
     */
    private long mId;                  // id в базе
    private boolean mInUpdate;         // вхождение в базу для обновления
    /**
     * isVisitorMode compares it with 0 and isAvailableAsForManager checks for a value above 0.
     * Clear sets -1, so after Clear both return false.
     */
    private int mManagerCompId;        // id компании менеджера (если 0 то мы обычные поситители)
    private long mCompanyId;           // id компании к которой относится запись
    private String mName;              // название
    private String mNameEn;
    private String mShortName;         // кратое название
    private String mShortNameEn;
    private String mDescription;       // описание
    private String mDescriptionEn;
    private String mCity;              // город
    private String mAddress;           // адрес
    private String mContacts;          // контакты
    private String mContactsEn;
    private String mDrivingDirections = null; // ссылка на схему проезда
    private String mWebsite;           // web-сайт
    private String mImageUrl;          // ссылка на фоновое изображение
    private String mLogoUrl;           // ссылка на логотип
    private String mChatVisitor;       // ссылка на чат с поддержкой для посетителей
    private String mChatExhibitor;     // ссылка на чат с поддержкой для экспонентов
    /**
     * Epoch milliseconds, turned into mStartDate on the first call to getStartDate.
     */
    private long mDateStart;          // дата начала выставки
    /**
     * Built once and cached by getStartDate, so a setDateStart after that first call does not
     * change the Date returned.
     */
    private Date mStartDate;           // дата начала выставки (переделан в объект даты)
    private long mDateFinish;         // дата конца выставки
    /**
     * Cached the same way by getFinishDate, which isEnded also uses, so set mDateFinish before
     * either is first called.
     */
    private Date mFinishDate;          // дата конца выставки (переделан в объект даты)
    private int mIsNext;               // метка следующей выставки
    /**
     * Only the value 1 makes isAvailableAsForUser return true.
     */
    private int mIsVisitor;            // метка возможности посетить выставку для обычного пользоваетаеля
    private String mDopLink;           // ссылка на стороннее мероприятие полученная от сервера
    private String mRubricators;       // рубрикатор
    private String mLayoutExpo;        // ссылка на изображение плана
    /**
     * Semicolon-separated tokens, read in groups of seven by getLayoutRegionsArrayList.
     */
    private String mLayoutRegions;     // строка с разделами плана и коодинатами
    /**
     * Built by activate from all the texts and lower-cased.
     */
    private String mSearchString;      // строка поиска
    private String mDescHtmlRu;        // HTML верисия описания
    private String mDescHtmlEn;        // HTML верисия описания
    /**
     * Compared case-insensitively with RU; any other value selects the English fields.
     */
    private String mLang;              // текущий язык
    /**
     * Holds only the part before the first comma; see setVisitorCode.
     */
    private String mVisitorCode;       // код посетителя
    private String mAdditionalInfo;    // строка с дополнительной информацией для посетиталей
    private String mAdditionalInfoEn;  // строка с дополнительной информацией для посетиталей
    private String mContactInfo;       // контактная информация
    private String mContactInfoEn;     // контактная информация
    private String mLanguageParams;    // параметр дополнительных язаков
    /**
     * JSON text that generateInterfaceSettings parses.
     */
    private String mMenuParams;        // параметры меню
    /**
     * Rebuilt by setMenuParams, and built by getInterfaceSettings when it is still null.
     */
    private InterfaceSettings mInterfaceSettings = null; // Класс для хранения настроек интерфейса и меню


    /**
     * Clear resets every field and sets the language to RU, so the given language has to be
     * assigned after it to take effect.
     */
    public Exposition(String lang){
        Clear();
        mLang = lang;
    }

    /**
     * Does not call Clear, so strings stay null and numbers stay zero. mManagerCompId is therefore
     * 0, and isVisitorMode returns true until it is set.
     */
    public Exposition(String lang, long id){
        mId = id;
        mLang = lang;
    }

//----------------------------------------------------------------- Additional info и KonInfo ------------------------------------------------------------------------------------

    public boolean isEnded(){
        // Compares the cached finish Date with now. With mDateFinish at 0 the finish is the epoch,
        // so the record counts as ended.
        return getFinishDate().before(new Date());
    }


    public boolean hasAdditionalInfo(){
        return !TextUtils.isEmpty(mAdditionalInfo) || !TextUtils.isEmpty(mAdditionalInfoEn);
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public String getAdditionalInfoEn() {
        return mAdditionalInfoEn;
    }

    public String getAdditionalInfo(String lang) {
        // RU, or an English value that is null or empty, returns the Russian text. For example,
        // lang EN with an empty mAdditionalInfoEn gives mAdditionalInfo.
        if(lang.equalsIgnoreCase("RU") || TextUtils.isEmpty(mAdditionalInfoEn)){
            return mAdditionalInfo;
        }else{
            return mAdditionalInfoEn;
        }
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public void setAdditionalInfoEn(String additionalInfoEn) {
        mAdditionalInfoEn = additionalInfoEn;
    }

    public boolean hasContactInfo(){
        return !TextUtils.isEmpty(mContactInfo) || !TextUtils.isEmpty(mContactInfoEn);
    }

    public String getContactInfo(String lang) {
        // Unlike getAdditionalInfo(lang), this has no fallback: an empty English value is returned
        // as it is.
        if (lang.equalsIgnoreCase("RU")) {
            return mContactInfo;
        }else{
            return mContactInfoEn;
        }
    }

    public String getContactInfo(){
        return mContactInfo;
    }

    public void setContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    public String getContactInfoEn() {
        return mContactInfoEn;
    }

    public void setContactInfoEn(String contactInfoEn) {
        mContactInfoEn = contactInfoEn;
    }

    public String getLanguageParams() { return mLanguageParams; }

    public void setLanguageParams(String mLanguageParams) {
        this.mLanguageParams = mLanguageParams;
    }

    public String getMenuParams() {
        return mMenuParams;
    }

    public void setMenuParams(String mMenuParams) {
        this.mMenuParams = mMenuParams;
        // Parsing happens here right away and replaces any earlier InterfaceSettings.
        generateInterfaceSettings();
    }

    //------------------------------------------------------------------------------ Interface settings -------------------------------------------------------------------------------------
    private void generateInterfaceSettings(){


        // These collections are filled by the parse and passed together to InterfaceSettings at
        // the end.
        ArrayList<MainMenuItem> mainMenuItemArrayList = new ArrayList<>();
        ArrayList<MainMenuSection> mainMenuSectionArrayList = new ArrayList<>();
        HashMap<MainMenuItemType, InterfaceString> interfaceStringHashMap = new HashMap<>();

        // Every menu type gets a string built from its resource id, so the lookups below find an
        // entry for any type the JSON names.
        for(MainMenuItemType type : MainMenuItemType.values()){
            interfaceStringHashMap.put(type, new InterfaceString(type.getStringResourceId()));
        }
        ArrayList<InterfaceLanguage> languageArrayList = new ArrayList<>();

        // Stays null when the params are empty or are not valid JSON, and is still handed to
        // InterfaceSettings.
        JSONObject jsonMenuParams = null;
        // The catch sets it, which makes the default menu below run.
        boolean inError=false;


        // Empty or null params skip parsing and go straight to the defaults below.
        if (!TextUtils.isEmpty(mMenuParams)) {
        try {
        /*
        Для начала мы получаем меню из параметров и создаём все данные из него
         */
            jsonMenuParams = new JSONObject(mMenuParams);
            Iterator<String> it = jsonMenuParams.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Only top-level keys that hold JSON objects and that hasString accepts override
                // the matching type's string. Other keys are ignored in this loop.
                if(jsonMenuParams.get(key) instanceof JSONObject){
                    // Распарсили название, теперь нужно найти RU,EN
                    if(MainMenuItemType.hasString(key)){
                        // The key is used as given here, without the upper-casing applied to ORDER
                        // entries below.
                        InterfaceString interfaceString = interfaceStringHashMap.get(MainMenuItemType.valueOf(key));
                        if(interfaceString != null) {
                            JSONObject item = jsonMenuParams.getJSONObject(key);
                            interfaceString.processApiResponse(item);
                        }
                    }
                }
            }

            // LANG is a comma list of codes, so "ru,en" gives RU then EN. An unknown code makes
            // valueOf throw and sends the whole parse to the defaults.
            if(jsonMenuParams.has("LANG") && !jsonMenuParams.isNull("LANG")){
                String lang = jsonMenuParams.getString("LANG");
                String langArray[] = lang.split(",");
                for(String langCode : langArray){
                    languageArrayList.add(InterfaceLanguage.valueOf(langCode.toUpperCase()));
                }
            }

            // BOTTOMMENU.ORDER lists bottom-menu item names in display order. Each item's
            // visibility and strings come from the top-level object of the same name, not from
            // BOTTOMMENU.
            if(jsonMenuParams.has("BOTTOMMENU") && jsonMenuParams.get("BOTTOMMENU") instanceof JSONObject){
                JSONObject bottomMenu = jsonMenuParams.getJSONObject("BOTTOMMENU");
                if(bottomMenu.has("ORDER") && !bottomMenu.isNull("ORDER")){
                    String order = bottomMenu.getString("ORDER");
                    String[] orderArray = order.split(",");
                    for (String s : orderArray) {
                        // Entries are upper-cased before matching, so names are case-insensitive;
                        // names that hasString rejects are skipped without error.
                        if (MainMenuItemType.hasString(s.toUpperCase())) {
                            MainMenuItemType menuItemType = MainMenuItemType.valueOf(s.toUpperCase());
                            MainMenuItemVisibility menuItemVisibility = MainMenuItemVisibility.AUTO;
                            InterfaceString interfaceString = new InterfaceString(menuItemType.getStringResourceId());

                            // Without a top-level entry, the item keeps AUTO visibility and its
                            // resource string.
                            if(jsonMenuParams.has(menuItemType.name()) && !jsonMenuParams.isNull(menuItemType.name())) {
                                JSONObject visibilityItem = jsonMenuParams.getJSONObject(menuItemType.name());
                                if (visibilityItem.has("VISIBLE") && !visibilityItem.isNull("VISIBLE")) {
                                    // VISIBLE is used as given here, while getMainMenuItems
                                    // upper-cases it first. A value that valueOf rejects throws
                                    // into the outer catch.
                                    menuItemVisibility = MainMenuItemVisibility.valueOf(visibilityItem.getString("VISIBLE"));
                                }
                                interfaceString.processApiResponse(visibilityItem);
                            }

                            mainMenuItemArrayList.add(new MainMenuItem(menuItemType, interfaceString, menuItemVisibility));
                        }
                    }
                }
            }

            /// SECTION 1

            MainMenuSection section1OnJSONObject = processApiToSection(jsonMenuParams, MainMenuSection.MainMenuSectionType.SECTION1);
            // When the section is absent, fails to parse, or shouldAddSection returns false, the
            // else branch adds a default Event section, so every successful parse has a first
            // section.
            if(section1OnJSONObject != null && section1OnJSONObject.shouldAddSection()){
                // A section with no ORDER list gets the default event items, and each of them can
                // still be configured from the top-level JSON.
                if(section1OnJSONObject.isEmpty()){
                    section1OnJSONObject.setSectionItems(getSection1DefaultItems(jsonMenuParams));
                }
                mainMenuSectionArrayList.add(section1OnJSONObject);
            }else{
                // The default Event section is built from the same JSON, so item entries still
                // apply when the section entry is missing.
                mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_event), MainMenuItemVisibility.AUTO, getSection1DefaultItems(jsonMenuParams)));
            }


            MainMenuSection section2OnJSONObject = processApiToSection(jsonMenuParams, MainMenuSection.MainMenuSectionType.SECTION2);
            // The second section has no default: it appears only when it is configured and
            // shouldAddSection agrees.
            if(section2OnJSONObject != null){
                if(section2OnJSONObject.shouldAddSection()){
                    mainMenuSectionArrayList.add(section2OnJSONObject);
                }
            }


            MainMenuSection sectionSettingsOnJSONObject = processApiToSection(jsonMenuParams, MainMenuSection.MainMenuSectionType.SECTION_SETTINGS);
            // Same fallback as the first section, using the settings defaults and title.
            if(sectionSettingsOnJSONObject != null && sectionSettingsOnJSONObject.shouldAddSection()){
                if(sectionSettingsOnJSONObject.isEmpty()){
                    sectionSettingsOnJSONObject.setSectionItems(getSectionSettingsDefaultItems(jsonMenuParams));
                }
                mainMenuSectionArrayList.add(sectionSettingsOnJSONObject);
            }else{
                mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_settings), MainMenuItemVisibility.AUTO, getSectionSettingsDefaultItems(jsonMenuParams)));
            }

            MainMenuSection sectionOtherOnJSONObject = processApiToSection(jsonMenuParams, MainMenuSection.MainMenuSectionType.SECTION_OTHER);
            // This section is added whether or not it is configured; shouldAddSection does not
            // decide here.
            if(sectionOtherOnJSONObject != null){
                // секция помощи добавляется всегда
                sectionOtherOnJSONObject.shouldAddSection();
                if(sectionOtherOnJSONObject.isEmpty()){
                    sectionOtherOnJSONObject.setSectionItems(getSectionOtherDefaultItems(jsonMenuParams));
                }
                mainMenuSectionArrayList.add(sectionOtherOnJSONObject);
            }else{
                // Help section default, used when the SECTION_OTHER entry is missing or fails to
                // parse.
                mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_help), MainMenuItemVisibility.AUTO, getSectionOtherDefaultItems(jsonMenuParams)));
            }

        } catch (Exception ex) {
            // The lists are not cleared, so anything added before the exception stays ahead of the
            // defaults appended below.
            inError = true;
            ex.printStackTrace();
        }
        }

        // Runs when params are missing or any parse step failed. It adds five bottom items forced
        // visible and three default sections.
        if(TextUtils.isEmpty(mMenuParams) || inError) {
            //==================================== значения по умолчанию ===========================
            mainMenuItemArrayList.add(new MainMenuItem(
                    MainMenuItemType.CONTACTS,
                    new InterfaceString(MainMenuItemType.CONTACTS.getStringResourceId()),
                    MainMenuItemVisibility.TRUE));

            mainMenuItemArrayList.add(new MainMenuItem(
                    MainMenuItemType.EXHIBITORS,
                    new InterfaceString(MainMenuItemType.EXHIBITORS.getStringResourceId()),
                    MainMenuItemVisibility.TRUE));

            mainMenuItemArrayList.add(new MainMenuItem(
                    MainMenuItemType.SCAN,
                    new InterfaceString(MainMenuItemType.SCAN.getStringResourceId()),
                    MainMenuItemVisibility.TRUE));

            mainMenuItemArrayList.add(new MainMenuItem(
                    MainMenuItemType.FAVORITES,
                    new InterfaceString(MainMenuItemType.FAVORITES.getStringResourceId()),
                    MainMenuItemVisibility.TRUE));

            mainMenuItemArrayList.add(new MainMenuItem(
                    MainMenuItemType.MENU,
                    new InterfaceString(MainMenuItemType.MENU.getStringResourceId()),
                    MainMenuItemVisibility.TRUE));

            // Passing null makes getMainMenuItems skip all JSON lookups, so each item takes its
            // type's default visibility.
            mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_event), MainMenuItemVisibility.AUTO, getSection1DefaultItems(null)));
            mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_settings), MainMenuItemVisibility.AUTO, getSectionSettingsDefaultItems(null)));
            mainMenuSectionArrayList.add(new MainMenuSection(new InterfaceString(R.string.main_menu_section_help), MainMenuItemVisibility.AUTO, getSectionOtherDefaultItems(null)));

        }

        // Fallback when LANG is absent or produced nothing: four languages, in this order.
        if(languageArrayList.size() == 0){
            languageArrayList.add(InterfaceLanguage.RU);
            languageArrayList.add(InterfaceLanguage.EN);
            languageArrayList.add(InterfaceLanguage.DE);
            languageArrayList.add(InterfaceLanguage.FR);
        }


        // The parsed JSON, or null when parsing never succeeded, is kept so getSupportChats can
        // read support sections from it later.
        mInterfaceSettings = new InterfaceSettings(jsonMenuParams, languageArrayList, mainMenuSectionArrayList, mainMenuItemArrayList, new ArrayList<>(), interfaceStringHashMap);
    }

    /**
     * Builds one section from the object stored under the section type's name: its title strings,
     * its VISIBLE value (AUTO when missing) and the items listed in its ORDER. Returns null when
     * json is null, the key is missing or null, or anything throws, such as a non-object value or
     * an unknown VISIBLE; callers treat null as not configured.
     */
    private MainMenuSection processApiToSection(JSONObject json, MainMenuSection.MainMenuSectionType type){
    try {
        if(json != null){
            if(json.has(type.name()) && !json.isNull(type.name())){
                JSONObject sectionJson = json.getJSONObject(type.name());
                ArrayList<MainMenuItem> sectionItems = new ArrayList<>();
                InterfaceString sectionString = new InterfaceString(type.getStringResourceId());
                sectionString.processApiResponse(sectionJson);
                MainMenuItemVisibility visibility = MainMenuItemVisibility.AUTO;
                if(sectionJson.has("VISIBLE") && !sectionJson.isNull("VISIBLE")){
                    visibility = MainMenuItemVisibility.valueOf(sectionJson.getString("VISIBLE"));
                }
                // Without ORDER the section comes back empty, which callers detect with isEmpty
                // and fill with defaults.
                if(sectionJson.has("ORDER") && !sectionJson.isNull("ORDER")){
                    String order = sectionJson.getString("ORDER");
                    String[] orderArray = order.split(",");
                    for(String s : orderArray){
                        if(MainMenuItemType.hasString(s.toUpperCase())){
                            MainMenuItemType menuItemType = MainMenuItemType.valueOf(s.toUpperCase());
                            MainMenuItemVisibility menuItemVisibility = MainMenuItemVisibility.AUTO;
                            InterfaceString interfaceString = new InterfaceString(menuItemType.getStringResourceId());

                            // Item settings are looked up at the top level of json by type name,
                            // not inside the section object, so one entry configures an item
                            // wherever it appears.
                            if(json.has(menuItemType.name()) && !json.isNull(menuItemType.name())) {
                                JSONObject visibilityItem = json.getJSONObject(menuItemType.name());
                                if (visibilityItem.has("VISIBLE") && !visibilityItem.isNull("VISIBLE")) {
                                    menuItemVisibility = MainMenuItemVisibility.valueOf(visibilityItem.getString("VISIBLE"));
                                }
                                interfaceString.processApiResponse(visibilityItem);
                            }

                            sectionItems.add(new MainMenuItem(menuItemType, interfaceString, menuItemVisibility));
                        }
                    }
                }
                return new MainMenuSection(sectionString, visibility, sectionItems);
            }
        }


    } catch (Exception e) {
        e.printStackTrace();
    }
        return null;
    }

    /**
     * Default help items. jsonObject may be null, in which case each item keeps its type's default
     * visibility and string.
     */
    public ArrayList<MainMenuItem> getSectionOtherDefaultItems(JSONObject jsonObject){
        ArrayList<MainMenuItemType> mainMenuItemArrayList = new ArrayList<>();
        mainMenuItemArrayList.add(MainMenuItemType.FAQ);
        mainMenuItemArrayList.add(MainMenuItemType.EDUCATION);
        mainMenuItemArrayList.add(MainMenuItemType.SUPPORT);
        mainMenuItemArrayList.add(MainMenuItemType.EXIT);
        return getMainMenuItems(mainMenuItemArrayList, jsonObject);
    }

    public ArrayList<MainMenuItem> getSectionSettingsDefaultItems(JSONObject jsonObject){
        ArrayList<MainMenuItemType> mainMenuItemArrayList = new ArrayList<>();
        mainMenuItemArrayList.add(MainMenuItemType.CHANGELANG);
        mainMenuItemArrayList.add(MainMenuItemType.ACTIVATION);
        mainMenuItemArrayList.add(MainMenuItemType.PROFILE);
        mainMenuItemArrayList.add(MainMenuItemType.RELOAD);
        return getMainMenuItems(mainMenuItemArrayList, jsonObject);
    }

    /**
     * Fifteen default event items, in this order. CONTACTS, EXHIBITORS and FAVORITES also appear
     * in the default bottom menu.
     */
    public ArrayList<MainMenuItem> getSection1DefaultItems(JSONObject jsonObject){
        ArrayList<MainMenuItemType> mainMenuItemArrayList = new ArrayList<>();
        mainMenuItemArrayList.add(MainMenuItemType.PAGEEXPO);
        mainMenuItemArrayList.add(MainMenuItemType.TICKET);
        mainMenuItemArrayList.add(MainMenuItemType.SCHEME);
        mainMenuItemArrayList.add(MainMenuItemType.DIRECTIONS);
        mainMenuItemArrayList.add(MainMenuItemType.VISITORS);
        mainMenuItemArrayList.add(MainMenuItemType.CONTACTS);
        mainMenuItemArrayList.add(MainMenuItemType.EXHIBITORS);
        mainMenuItemArrayList.add(MainMenuItemType.FAVORITES);
        mainMenuItemArrayList.add(MainMenuItemType.PROGRAMS);
        mainMenuItemArrayList.add(MainMenuItemType.BROADCASTS);
        mainMenuItemArrayList.add(MainMenuItemType.CHATMSG);
        mainMenuItemArrayList.add(MainMenuItemType.EVENTS);
        mainMenuItemArrayList.add(MainMenuItemType.PAGECONTACTS);
        mainMenuItemArrayList.add(MainMenuItemType.NEWS);
        mainMenuItemArrayList.add(MainMenuItemType.EXPO_GALLERY);
        return getMainMenuItems(mainMenuItemArrayList, jsonObject);
    }

    /**
     * Turns types into items in list order, overriding strings and visibility from the entry named
     * after each type. The try covers one item at a time, so a failing entry (not an object, or an
     * unknown VISIBLE) drops only that item; a bad FAQ entry, for example, still yields the other
     * three help items.
     */
    public ArrayList<MainMenuItem> getMainMenuItems(ArrayList<MainMenuItemType> mainMenuItemArrayList, JSONObject jsonMenuParams){
        ArrayList<MainMenuItem> mainMenuItemArrayListToReturn = new ArrayList<>();
        for(MainMenuItemType menuItemType : mainMenuItemArrayList){
            InterfaceString interfaceString = new InterfaceString(menuItemType.getStringResourceId());
            MainMenuItemVisibility visibility = menuItemType.getDefaultVisibility();
            try {
                if (jsonMenuParams != null) {
                    if (jsonMenuParams.has(menuItemType.name()) && !jsonMenuParams.isNull(menuItemType.name())) {
                        JSONObject visibilityItem = jsonMenuParams.getJSONObject(menuItemType.name());
                        interfaceString.processApiResponse(visibilityItem);
                        if (visibilityItem.has("VISIBLE") && !visibilityItem.isNull("VISIBLE")) {
                            // Upper-cased first, so VISIBLE values match in any letter case.
                            visibility = MainMenuItemVisibility.valueOf(visibilityItem.getString("VISIBLE").toUpperCase());
                        }
                    }
                }
                mainMenuItemArrayListToReturn.add(new MainMenuItem(menuItemType, interfaceString, visibility));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mainMenuItemArrayListToReturn;
    }

    public InterfaceSettings getInterfaceSettings(){
        // Built lazily here; setMenuParams also rebuilds, so a later menu change is picked up.
        if(mInterfaceSettings == null){
            generateInterfaceSettings();
        }
        return mInterfaceSettings;
    }

    public String getChatVisitor() {
        return mChatVisitor;
    }

    public void setChatVisitor(String chatVisitor) {
        mChatVisitor = chatVisitor;
    }

    public String getChatExhibitor() {
        return mChatExhibitor;
    }

    public boolean hasSupportChats(){
        ArrayList<SupportChat> supportChats = getSupportChats();
        // Builds the full list only to test that it is non-null and non-empty.
        return !(supportChats==null || supportChats.size()<=0);
    }

    /**
     * Managers (a positive company id) read SUPPORT_EXHIBITORS and the exhibitor link; everyone
     * else reads SUPPORT_USER and the visitor link.
     */
    public ArrayList<SupportChat> getSupportChats(){
        String supportSectionKey = "SUPPORT_USER";
        String chatUrl = getChatVisitor();
        if(isAvailableAsForManager()){
            supportSectionKey = "SUPPORT_EXHIBITORS";
            chatUrl =  getChatExhibitor();
        }
        ArrayList<SupportChat> supportChats = null;
        InterfaceSettings interfaceSettings = getInterfaceSettings();
        if(interfaceSettings != null){
            JSONObject menuParams = interfaceSettings.getMenuParams();
            // Any exception here is logged and leaves the list null, so the link fallback below
            // runs.
            try {
                if(menuParams.has(supportSectionKey)){
                    supportChats = SupportChat.getSupportChats(menuParams.getJSONObject(supportSectionKey));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing or empty JSON list falls back to chats built from the single stored link.
        if(supportChats==null || supportChats.size()==0){
            supportChats = SupportChat.getSupportChats(chatUrl);
        }
        return supportChats;
    }

    public void setChatExhibitor(String chatExhibitor) {
        mChatExhibitor = chatExhibitor;
    }

    /**
     * True when either HTML description is non-empty.
     */
    public boolean isHtmlMode(){
        return (!TextUtils.isEmpty(mDescHtmlRu) || !TextUtils.isEmpty(mDescHtmlEn));
    }

    public String getLayoutRegions() {
        return mLayoutRegions;
    }

    public void setLayoutRegions(String layoutRegions) {
        mLayoutRegions = layoutRegions;
    }

    public String getRubricators() {
        return mRubricators;
    }

    public void setRubricators(String rubricators) {
        mRubricators = rubricators;
    }

    public String getDrivingDirections() {
        return mDrivingDirections;
    }

    public void setDrivingDirections(String drivingDirections) {
        mDrivingDirections = drivingDirections;
    }

    /**
     * Splits on semicolons and reads groups of seven tokens. Tokens 0 and 1 give the Russian and
     * English names (text after a colon), and token 2 gives the link (text after an equals sign);
     * tokens 3 to 6 are not read. Leftover tokens are dropped, so 15 tokens give two regions.
     */
    public ArrayList<LayoutRegion> getLayoutRegionsArrayList(){
        ArrayList<LayoutRegion> layoutRegions = new ArrayList<>();
        try{
            String[] layoutRegionStr = mLayoutRegions.split(";");
            ArrayList<String> layoutStringList = new ArrayList<>(Arrays.asList(layoutRegionStr));
            for(int i = 0; i<layoutStringList.size()/7; i++) {
                LayoutRegion layoutRegion = new LayoutRegion();
                // split(":")[1] keeps only the second piece, so "a:b:c" gives b. A token with no
                // text after a colon throws, and the catch returns the regions built so far; a
                // null string throws at once and gives an empty list.
                String nameRu = layoutStringList.get(i * 7).split(":")[1];
                String nameEn = layoutStringList.get(i * 7 + 1).split(":")[1];
                String link = layoutStringList.get(i * 7 + 2).split("=")[1];

                layoutRegion.setName(nameRu);
                layoutRegion.setNameEn(nameEn);
                layoutRegion.setLink(link);

                layoutRegions.add(layoutRegion);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return layoutRegions;
    }

    public String getVisitorCode() {
        return mVisitorCode;
    }

    /**
     * Null or empty input leaves the old code in place. With commas only the first piece is kept,
     * so "123,456" stores 123.
     */
    public void setVisitorCode(String mVisitorCode) {
        if(!TextUtils.isEmpty(mVisitorCode)) {
            if (mVisitorCode.contains(",")) {
                String arr[] = mVisitorCode.split(",");
                this.mVisitorCode = arr[0];
            } else {
                this.mVisitorCode = mVisitorCode;
            }
        }
    }

    public String getDopLink() {
        return mDopLink;
    }

    public void setDopLink(String dopLink) {
        mDopLink = dopLink;
    }

    public Date getStartDate(){
        if(mStartDate == null){
            mStartDate = new Date(mDateStart);
        }
        return mStartDate;
    }

    public boolean isVisitorMode(){
        return mManagerCompId == 0;
    }

    public Date getFinishDate(){
        if(mFinishDate == null){
            mFinishDate = new Date(mDateFinish);
        }
        return mFinishDate;
    }

    public String getLayoutExpo() {
        return mLayoutExpo;
    }

    public void setLayoutExpo(String layoutExpo) {
        mLayoutExpo = layoutExpo;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    /**
     * Returns null when there is no visitor code. Otherwise the path joins the code, the record
     * id, and the four characters at indexes 1 to 4 of the md5 of the code followed by "sync".
     */
    public String getTicketUrl(){
        if(TextUtils.isEmpty(mVisitorCode)) return null;
        String vc = mVisitorCode + "sync";
        String code = DranomexHelper.md5(vc);
        return "https://tickets.example/ticket/" + mVisitorCode + "-" + mId + "-" + code.substring(1,5);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public long getDateFinish() {
        return mDateFinish;
    }

    public void setDateFinish(long dateFinish) {
        mDateFinish = dateFinish;
    }

    /**
     * Resets the texts to empty strings and the ids to -1, and sets the chat links to null. Cached
     * Date objects, HTML, layout, visitor code, menu params and InterfaceSettings are left as they
     * were.
     */
    public void Clear() {
        mId = -1;
        mInUpdate = false;

        mName = "";
        mNameEn = "";
        mShortName = "";
        mShortNameEn = "";
        mDescription = "";
        mDescriptionEn = "";
        mCity = "";
        mAddress = "";
        mContacts = "";
        mContactsEn = "";
        mWebsite = "";
        mManagerCompId = -1;
        mCompanyId = -1;
        mImageUrl = "";
        mLogoUrl = "";
        mDateStart = 0;
        mDateFinish = 0;
        mIsNext = 0;
        mIsVisitor = 0;
        mDopLink = "";
        mRubricators = "";
        mChatVisitor = null;
        mChatExhibitor = null;

        mLang = "RU";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public boolean getInUpdate() {
        return mInUpdate;
    }

    public void setInUpdate(boolean inUpdate) {
        mInUpdate = inUpdate;
    }

    /**
     * Reads mLang each time, so setLang changes which stored name is returned without touching
     * either value.
     */
    public String getName() {
        if(mLang.equalsIgnoreCase("RU")) {
            return mName;
        } else {
            return mNameEn;
        }
    }

    /**
     * Writes only the field for the current language; the other one stays as it was.
     */
    public void setName(String name) {
        if(mLang.equalsIgnoreCase("RU")) {
            mName = name;
        } else {
            mNameEn = name;
        }
    }

    public String getName(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mName;
        }else{
            return mNameEn;
        }
    }

    public void setName(String name, String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            mName = name;
        }else{
            mNameEn = name;
        }
    }

    public String getShortName() {
        return getShortName(mLang);
    }

    public void setShortName(String shortName) {
        if(mLang.equalsIgnoreCase("RU")) {
            mShortName = shortName;
        } else {
            mShortNameEn = shortName;
        }
    }

    /**
     * A null lang counts as Russian. Any other language prefers the English short name and falls
     * back to the Russian one when the English one is empty.
     */
    public String getShortName(String lang) {
        if(lang != null && !lang.equalsIgnoreCase("RU")){
            if(!TextUtils.isEmpty(mShortNameEn)){
                return mShortNameEn;
            }else{
                return mShortName;
            }
        }else
            return mShortName;
    }

    public void setShortName(String shortName, String lang) {
        if(lang.equalsIgnoreCase("RU")) {
            mShortName = shortName;
        }else{
            mShortNameEn = shortName;
        }
    }

    public boolean hasDescription(){
        return !TextUtils.isEmpty(mDescription) || !TextUtils.isEmpty(mDescriptionEn);
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Unlike getDescription(), which always returns the Russian text, this follows mLang.
     */
    public String getLocalizedDescription() {
        if(mLang.equalsIgnoreCase("RU")) {
            return mDescription;
        } else {
            return mDescriptionEn;
        }
    }

    public void setDescription(String description) {
        if(mLang.equalsIgnoreCase("RU")) {
            mDescription = description;
        } else {
            mDescriptionEn = description;
        }
    }

    public String getDescription(String lang){
        if (lang.equalsIgnoreCase("RU")) {
            return mDescription;
        }else{
            return mDescriptionEn;
        }

    }

    public void setDescription(String description, String lang){
        if (lang.equalsIgnoreCase("RU")) {
            mDescription = description;
        }else{
            mDescriptionEn = description;
        }
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getContactsLocalized() {
        if(mLang.equalsIgnoreCase("RU")) {
            return mContacts;
        } else{
            return mContactsEn;
        }
    }

    public void setContacts(String contacts) {
        mContacts = contacts;
    }

    public String getContacts() {
        return mContacts;
    }

    public String getContactsEn() {
        return mContactsEn;
    }

    public void setContactsEn(String contactsEn) {
        mContactsEn = contactsEn;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getDescHtml(String lang){
        if (lang.equalsIgnoreCase("RU")) {
            return mDescHtmlRu;
        }else{
            return mDescHtmlEn;
        }
    }

    public String getDescHtmlRu(){
        return mDescHtmlRu;
    }

    public void setDescHtmlRu(String descHtmlRu){
        mDescHtmlRu = descHtmlRu;
    }

    public String getDescHtmlEn(){
        return mDescHtmlEn;
    }

    public void setDescHtmlEn(String descHtmlEn){
        mDescHtmlEn = descHtmlEn;
    }

    /**
     * Call this after the Russian fields are set. Empty English name and short name get
     * transliterations, other empty English texts copy the Russian ones, and only then is the
     * search string built, so it includes the filled values.
     */
    public void activate() {
        // заполняем пустые английские поля
        if (TextUtils.isEmpty(mNameEn))
            mNameEn = SystemUtils.rusToTranslit(mName);
        if (TextUtils.isEmpty(mShortNameEn))
            mShortNameEn =  SystemUtils.rusToTranslit(mShortName);
        if (TextUtils.isEmpty(mDescriptionEn))
            mDescriptionEn  =  mDescription;
        if (TextUtils.isEmpty(mContactsEn))
            mContactsEn =  mContacts;
        if (TextUtils.isEmpty(mDescHtmlEn))
            mDescHtmlEn =  mDescHtmlRu;
        // готовим строку поиска
        mSearchString = mName+ mNameEn+ mShortName+ mShortNameEn+mDescription+ mDescriptionEn+ mContacts+ mContactsEn+ mAddress;
        mSearchString = (mSearchString + mCity+mWebsite).toLowerCase();
    }

    public long getIsNext() {
        return mIsNext;
    }

    public void setIsNext(int isNext) {
        mIsNext = isNext;
    }

    public int getManagerCompId() {
        return mManagerCompId;
    }

    public void setManagerCompId(int managerCompId) {
        mManagerCompId = managerCompId;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    public int getIsVisitor() {
        return mIsVisitor;
    }

    public void setIsVisitor(int isVisitor) {
        mIsVisitor = isVisitor;
    }

    /**
     * Only 1 counts; any other flag value, including the 0 set by Clear, does not.
     */
    public boolean isAvailableAsForUser(){
        return mIsVisitor == 1;
    }

    public boolean isAvailableAsForManager(){
        return mManagerCompId > 0;
    }

    /**
     * URL.getFile returns the path plus any query, so a link with path /maps/plan.png and query
     * v=2 gives /maps/plan.png?v=2. A null or malformed link is logged and yields null.
     */
    public String getFilenameFromDrivingDirection(){
        String fileName = null;
        try {
            URL url = new URL(mDrivingDirections);
            fileName = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public String getFilenameFromLayoutExpo(){
        String fileName = null;
        try {
            URL url = new URL(mLayoutExpo);
            fileName = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * The file is named after the visitor code with a .pdf suffix; the method returns null when
     * there is no code.
     */
    public File getTicketLocalFile(Context context){
        String fileName = mVisitorCode + ".pdf";
        if(TextUtils.isEmpty(mVisitorCode)){
            return null;
        }
        File cacheDir = context.getExternalFilesDir(null);
        if(cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()){
            cacheDir = context.getExternalCacheDir();
        }
        return new File(cacheDir, fileName);
    }

    public String getLocalFileFromLink(String link){
        String fileName = null;
        try {
            URL url = new URL(link);
            fileName = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Uses the same directory choice as getStorageDir, with a file name made from the link's path
     * and query.
     */
    public File getLocalFile(Context context, String link){
        String fileName = getLocalFileFromLink(link);
        if(fileName == null){
            return null;
        }
        File cacheDir = context.getExternalFilesDir(null);
        if(cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()){
            cacheDir = context.getExternalCacheDir();
        }
        return new File(cacheDir, fileName);
    }

    /**
     * Returns null when the directions link is null or is not a valid URL.
     */
    public File getDrivingDirectionsLocalFile(Context context){
        String fileName = getFilenameFromDrivingDirection();
        if(fileName == null){
            return null;
        }
        File cacheDir = context.getExternalFilesDir(null);
        if(cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()){
            cacheDir = context.getExternalCacheDir();
        }
        return new File(cacheDir, fileName);
    }

    /**
     * Prefers the app's external files directory and falls back to the external cache when the
     * first is null, missing or not writable. If the cache directory is also null, the callers'
     * new File(null, name) treats the name as a relative path.
     */
    public File getStorageDir(Context context){
        File cacheDir = context.getExternalFilesDir(null);
        if(cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()){
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir;
    }


    public File getLayoutImageLocalFile(Context context){
        // The file name is parsed from mLayoutExpo twice: once for the null check and once for the
        // path.
        if(getFilenameFromLayoutExpo() == null){
            return null;
        }
        File cacheDir = getStorageDir(context);
        return new File(cacheDir, getFilenameFromLayoutExpo());
    }

    public void deleteLayoutImageLocalFile(Context context){
        File localFile = getLayoutImageLocalFile(context);
        // Only an existing file is deleted; a missing link or a missing file does nothing.
        if(localFile != null && localFile.exists()){
            localFile.delete();
        }
    }

    public void deleteDrivingDirectionsImageLocalFile(Context context){
        File localFile = getDrivingDirectionsLocalFile(context);
        if(localFile != null && localFile.exists()){
            localFile.delete();
        }
    }

    public void deleteTicketLocalFile(Context context){
        // Uses the same path rule as getTicketLocalFile, so nothing happens when there is no
        // visitor code.
        File localFile = getTicketLocalFile(context);
        if(localFile != null && localFile.exists()){
            localFile.delete();
        }
    }

    public boolean isMapFileExists(Context context){
        // A null layout link means there is no map file; otherwise it checks that the derived file
        // exists on disk.
        if(mLayoutExpo == null){
            return false;
        }
        File localFile = getLayoutImageLocalFile(context);
        return localFile != null && localFile.exists();
    }
}
