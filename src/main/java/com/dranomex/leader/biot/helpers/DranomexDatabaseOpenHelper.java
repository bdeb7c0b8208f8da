/*
 * Gives each user a separate SQLite database: the constructor turns the user guid into a file name
 * and passes it, with version 85, to the nested SQLiteOpenHelper subclass, and the two getters and
 * close() all delegate to that one helper. The first getter call on a new file runs onCreate,
 * which issues one CREATE TABLE per table. On a file stored at an older version it runs onUpgrade
 * instead. That method either applies the ALTER and CREATE steps for a known starting version, or
 * calls recreate(), which drops every table and runs onCreate again. The nested helper is the only
 * state the class keeps.
 */
package com.dranomex.leader.biot.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns one SQLiteOpenHelper for a database file named after the user guid. The schema
 * and all migrations live in the nested DatabaseHelper.
 */
public class DranomexDatabaseOpenHelper {

    /**
     * Created once in the constructor and never replaced, so the getters and close() always act on
     * the same helper and on whatever database it currently has open.
     */
    private final DatabaseHelper mDatabaseHelper;
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Every branch in
     * onUpgrade also tests newVersion == 85, so raising this value without changing those tests
     * sends every upgrade to recreate(), which drops all tables.
     */
    private static final int DATABASE_VERSION = 85;

    public DranomexDatabaseOpenHelper(Context context, String userGuid) {
        // For example, "Foo" gives "Foo.sqlite". Each distinct user guid is a separate file with
        // its own full schema and version.
        String database_name = userGuid + ".sqlite";
        // A null factory makes the helper use the platform's default cursor factory. Nothing is
        // opened here; the file is opened or created on the first getter call.
        mDatabaseHelper = new DatabaseHelper(context, database_name, null, DATABASE_VERSION);
    }

    /**
     * On a missing file the first call creates it and runs onCreate. On a file stored below
     * version 85 it first runs onUpgrade with that old version and 85, then returns the opened
     * database.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Opens the database the same way as the writable getter and only falls back to a read-only
     * connection when a writable open fails, so it can run onCreate or onUpgrade too.
     */
    public SQLiteDatabase getReadableDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * Synchronized on this wrapper. A later getter call opens the database again, so close() does
     * not end the object's use.
     */
    public synchronized void close() {
        mDatabaseHelper.close();
    }

    /**
     * Holds the DDL for every table: onCreate for new files, and onUpgrade and recreate for
     * existing ones. Being private, it is reachable only through the enclosing class.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * These strings match column names that createFavProgramsTable writes as literals, so
         * renaming a column means changing both places.
         */
        public abstract static class FavPrograms {
            public static final String TABLE_NAME = "FavPrograms";
            public static final String ID = "_id";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
        }

        /**
         * Mirrors the literal column names in createFavCompaniesTable; the same rename rule
         * applies.
         */
        public abstract static class FavCompanies {
            public static final String TABLE_NAME = "FavCompanies";
            public static final String ID = "_id";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String COMPANY_ID_COLUMN = "company_id";
        }

        /**
         * expo_id may be null, and SQLite treats NULLs in a UNIQUE constraint as distinct, so two
         * rows with null expo_id and the same expo_program_id are both accepted. With a non-null
         * pair, for example (5, "A") inserted twice, the second insert fails with a constraint
         * error unless the caller uses a conflict clause.
         */
        private void createFavProgramsTable(SQLiteDatabase db) {
            db.execSQL("create table FavPrograms (" +
                    "_id integer primary key autoincrement, " +
                    "id integer default null, " +
                    "expo_id integer default null, " +
                    "expo_program_id text not null," +
                    "trash INTEGER," +
                    "CONSTRAINT expo_id_to_expo_program_id UNIQUE (expo_id,expo_program_id)" +
                    ")");
        }

        /**
         * Same layout and uniqueness rule as FavPrograms, keyed on (expo_id, company_id).
         * company_id is text here, while Exhibitors and Items declare it as an integer.
         */
        private void createFavCompaniesTable(SQLiteDatabase db) {
            db.execSQL("create table FavCompanies (" +
                    "_id integer primary key autoincrement, " +
                    "id integer default null, " +
                    "expo_id integer default null, " +
                    "company_id text not null," +
                    "trash INTEGER," +
                    "CONSTRAINT expo_id_to_company_id UNIQUE (expo_id,company_id)" +
                    ")");
        }

        /**
         * The trailing numbers are column positions in declaration order, which are the indexes a
         * select * cursor uses, so inserting a column mid-list shifts every later index. card_key,
         * answer_values, answer_value_other and lang are NOT NULL with no default, so an insert
         * that omits any of them fails.
         */
        private void createSurveyAnswersTable(SQLiteDatabase db) {
            String sql = "create table survey_answers (" +
                    "_id integer primary key autoincrement, " +              // 0
                    "expo_id integer default null, " +                       // 1
                    "company_id integer not null default 0, " +              // 2
                    "survey_id integer not null default 0, " +               // 3
                    "card_key text not null, " +                             // 4
                    "question_id integer default null, " +                   // 5
                    "answer_values text not null, " +                        // 6
                    "answer_value_other text not null, " +                   // 7
                    "timestamp integer default 0, " +                        // 8
                    "agreement text default null, " +                        // 9
                    "manager_id integer default null, " +                    // 10
                    "meet_num text default null, " +                         // 11
                    "system_value text default null, " +                     // 12
                    "lang text not null, " +                                 // 13
                    "transferred integer default 0" +                        // 14
                    ");";

            db.execSQL(sql);
        }

        /**
         * All fourteen text columns are NOT NULL with no default, so every insert must supply each
         * of them, even if only as an empty string. Only _id and exposition_id may be omitted. The
         * trailing numbers follow the same cursor-index rule as in survey_answers.
         */
        private void createProfilesTable(SQLiteDatabase db) {
            String sql = "create table Profiles (" +
                    "_id integer primary key autoincrement, " +              // 0
                    "card_key text not null, " +                             // 1
                    "datecheck text not null, " +                            // 2
                    "firstname text not null, " +                            // 3
                    "secondname text not null, " +                           // 4
                    "lastname text not null, " +                             // 5
                    "email text not null, " +                                // 6
                    "exposition_id integer default 0, " +                    // 7
                    "mobile_phone text not null, " +                         // 8
                    "city text not null, " +                                 // 9
                    "company text not null, " +                              // 10
                    "phone text not null, " +                                // 11
                    "post text not null, " +                                 // 12
                    "email_biz text not null, " +                            // 13
                    "website text not null, " +                              // 14
                    "language text not null" +                               // 15
                    ");";

            db.execSQL(sql);
        }

        /**
         * Unique on (expo_id, code), so a code can be stored only once per exhibition id. Rows
         * whose expo_id is null are not deduplicated by this constraint.
         */
        private void createCodeUserProfiles(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE CodeUserProfiles ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "expo_id INTEGER, "+
                    "code TEXT, "+
                    "message TEXT, "+
                    "full_name TEXT, "+
                    "post TEXT, "+
                    "company TEXT, "+
                    "search_text TEXT, "+
                    "visitor_status_id INTEGER, " +
                    "CONSTRAINT expo_code UNIQUE (expo_id,code)"+
                    ")");
        }

        /**
         * A row inserted without meet_id holds -1 there. _id uses AUTOINCREMENT, so SQLite never
         * hands out a local id again, even after that row is deleted.
         */
        private void createManagerMeetTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE ManagerMeets (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "meet_id INTEGER DEFAULT -1, " +
                    "in_update INTEGER, " +
                    "exposition_id INTEGER, " +
                    "date INTEGER, " +
                    "status TEXT, " +
                    "cart_guid TEXT, " +
                    "company_id INTEGER, " +
                    "meet_num TEXT, " +
                    "other_manager INTEGER, " +
                    "search_text TEXT, " +
                    "order_by_title TEXT, " +
                    "is_archived INTEGER, " +
                    "created_local INTEGER, " +
                    "trash INTEGER" +
                    ")");
        }

        /**
         * api_meet_ext_id also defaults to -1 when omitted. internal_meet_id is a plain INTEGER
         * with no REFERENCES clause, so the schema does not check its value against any other
         * table.
         */
        private void createManagerMeetsExtTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE ManagerMeetsExt (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "api_meet_ext_id INTEGER DEFAULT -1, " +
                    "internal_meet_id INTEGER, " +
                    "type INTEGER, " +
                    "date_created INTEGER, " +
                    "date_check INTEGER, " +
                    "msg TEXT, " +
                    "filepath TEXT, " +
                    "trash INTEGER, " +
                    "author_id INTEGER, " +
                    "search_text TEXT, " +
                    "order_by_title TEXT" +
                    ")");
        }

        /**
         * Only the key is constrained, so several rows may carry the same internal_meet_id.
         */
        private void createSetMeetStatusesTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE SetMeetStatuses (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "internal_meet_id INTEGER, " +
                    "status_id INTEGER, " +
                    "message TEXT, " +
                    "datecheck INTEGER" +
                    ")");
        }

        /**
         * The key column here is named id rather than _id.
         */
        private void createAddMessageTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE support_request ("+
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "message TEXT"+
                    ")");
        }

        /**
         * _id is a plain INTEGER PRIMARY KEY, which aliases the rowid, so callers can insert their
         * own ids. Inserting an id that already exists fails unless a conflict clause such as
         * REPLACE is used. The same holds for every table below that declares its key this way.
         */
        private void createChatMsgTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE ChatMsg ("+
                    "_id INTEGER PRIMARY KEY, " +
                    "expoId INTEGER, "+
                    "fromUser INTEGER, "+
                    "toUser INTEGER, "+
                    "message TEXT, "+
                    "sent INTEGER, "+
                    "read INTEGER, " +
                    "lastname TEXT, "+
                    "firstname TEXT, "+
                    "secondname TEXT, "+
                    "company TEXT, "+
                    "post TEXT, "+
                    "avagar TEXT"+
                    ")");
        }

        /**
         * parent_id has no constraint, so the schema accepts any value there, including ids with
         * no matching row.
         */
        private void createDirectoriesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Directories (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "parent_id INTEGER, " +
                    "in_update INTEGER, " +
                    "alias TEXT, " +
                    "title TEXT, " +
                    "title_en TEXT)");
        }

        /**
         * directory_id and directory_pid are plain integers with no constraint linking them to
         * Directories.
         */
        private void createRubricatorsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Rubricators (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER, " +
                    "company_id INTEGER, " +
                    "directory_id INTEGER, " +
                    "value TEXT, " +
                    "value_en TEXT, " +
                    "directory_pid INTEGER)");
        }

        private void createNewsTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE News (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER, " +
                    "publish_up INTEGER, " +
                    "title TEXT, " +
                    "fulltext TEXT, " +
                    "image TEXT, " +
                    "isorgnews INTEGER, " +
                    "lang TEXT" +
                    ")");
        }

        /**
         * image_en is declared without a type, which SQLite accepts. Values in that column keep
         * the storage class they were inserted with.
         */
        private void createMobAppImagesTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE MobAppImages ("+
                    "_id INTEGER PRIMARY KEY, "+
                    "exposition_id INTEGER, "+
                    "type_id INTEGER, "+
                    "order_id INTEGER, "+
                    "title TEXT, "+
                    "title_en TEXT, "+
                    "image TEXT, "+
                    "image_en"+
                    ")");
        }

        private void createBroadcastsTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Broadcasts ("+
                    "_id INTEGER PRIMARY KEY, "+
                    "exposition_id INTEGER, "+
                    "name TEXT, "+
                    "name_en TEXT, "+
                    "link TEXT, "+
                    "link_en TEXT, "+
                    "dt_start INTEGER, "+
                    "dt_end INTEGER, "+
                    "ordering INTEGER, "+
                    "page_link TEXT"+
                    ")");

        }

        /**
         * additional_info and additional_info_en are the columns onUpgrade adds with ALTER TABLE
         * to files at version 79. A column added here reaches upgraded files only through a
         * matching ALTER step in onUpgrade; otherwise it appears only after recreate(). is_next
         * defaults to 0.
         */
        private void createExpositionsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Expositions (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "in_update INTEGER, " +
                    "name TEXT, " +
                    "name_en TEXT, " +
                    "short_name TEXT, " +
                    "short_name_en TEXT, " +
                    "description TEXT, " +
                    "description_en TEXT, " +
                    "image_url TEXT, " +
                    "logo_url TEXT, " +
                    "date_start INTEGER, " +
                    "date_finish INTEGER, " +
                    "manager_comp_id INTEGER, " +
                    "city TEXT, " +
                    "address TEXT, " +
                    "contacts TEXT, " +
                    "contacts_en TEXT, " +
                    "dop_link TEXT, " +
                    "website TEXT, " +
                    "company_id INTEGER, " +
                    "is_visitor INTEGER, " +
                    "layout_expo TEXT, " +
                    "visitor_code TEXT, " +
                    "driving_directions TEXT, " +
                    "rubricators TEXT, " +
                    "layout_regions TEXT, " +
                    "desc_ru TEXT, " +
                    "desc_html TEXT, " +
                    "chat_visitor TEXT, " +
                    "chat_exhibitor TEXT, " +
                    "contact_info TEXT, " +
                    "contact_info_en TEXT, " +
                    "language_params TEXT, " +
                    "menu_params TEXT, " +
                    "additional_info TEXT, " +
                    "additional_info_en TEXT, " +
                    "is_next INTEGER DEFAULT 0" +
                    ")");
        }

        /**
         * is_favorite defaults to 0 for inserts that omit it.
         */
        private void createCompaniesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Companies (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "name_en TEXT, " +
                    "short_name TEXT, " +
                    "short_name_en TEXT, " +
                    "description TEXT, " +
                    "description_en TEXT, " +
                    "short_desc TEXT, " +
                    "short_desc_en TEXT, " +
                    "image TEXT, " +
                    "logo TEXT, " +
                    "website TEXT, " +
                    "email TEXT, " +
                    "contacts TEXT, " +
                    "contacts_en TEXT, " +
                    "link_pres TEXT, " +
                    "link_video TEXT, " +
                    "persons_json TEXT, " +
                    "is_favorite INTEGER DEFAULT 0" +
                    ")");
        }

        /**
         * is_favorite and published default to 0 when omitted.
         */
        private void createExpoProgramItemsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoProgramItems (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER, " +
                    "date_start INTEGER, " +
                    "date_end INTEGER, " +
                    "prename TEXT, " +
                    "prename_en TEXT, " +
                    "name TEXT, " +
                    "name_en TEXT, " +
                    "labels TEXT, " +
                    "company_id INTEGER, " +
                    "description TEXT, " +
                    "description_en TEXT, " +
                    "hall_name TEXT, " +
                    "hall_en_name TEXT, " +
                    "chat_alias TEXT, " +
                    "cal_event_id INTEGER, " +
                    "is_favorite INTEGER DEFAULT 0, " +
                    "published INTEGER DEFAULT 0, " +
                    "speakersList TEXT, " +
                    "link TEXT" +
                    ")");
        }

        /**
         * Keyed by question_id instead of _id. The trailing numbers give cursor positions;
         * question_values_en sits at 5 and sr_formid at 12. title, question_values and type must
         * be supplied, while the integer flags default to 0.
         */
        private void createSurveyQuestionsTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Survey_questions (" +
                    "question_id integer PRIMARY KEY, " +                   // 0
                    "survey_id integer not null default 0, " +               // 1
                    "title text not null, " +                                // 2
                    "title_en text, " +                                     // 3
                    "question_values text not null, " +                      // 4
                    "question_values_en TEXT, " +
                    "answer_other integer not null default 0, " +            // 6
                    "ordering integer not null default 0, " +                // 7
                    "required integer not null default 0, " +                // 8
                    "mapping_rules text, " +                                 // 9
                    "type text not null, " +                                 // 10
                    "auto_next integer not null default 0, " +               // 11
                    "sr_formid integer not null default 0" +
                    ")");

        }

        /**
         * title is NOT NULL with no default, so every insert must include it.
         */
        private void createSurveysTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Surveys (" +
                    "id INTEGER PRIMARY KEY, "+
                    "title text not null, "+
                    "title_en text"+
                    ")");
        }

        /**
         * ordering is TEXT, so ORDER BY on it compares strings: "10" sorts before "9".
         */
        private void createFaqTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Faq (" +
                    "id INTEGER PRIMARY KEY, " +
                    "title text, " +
                    "title_en text, " +
                    "faq text, " +
                    "faq_en text, " +
                    "type_id INTEGER DEFAULT 0, " +
                    "app text, " +
                    "ordering text" +
                    ")");
        }

        /**
         * One row per (company_id, exposition_id) pair. Both columns are NOT NULL, so unlike the
         * FavPrograms constraint, no row can bypass this one with a null. order_level defaults to
         * 0.
         */
        private void createExhibitorsTable(SQLiteDatabase db) {

            db.execSQL("create table Exhibitors (" +
                    "_id integer primary key autoincrement, " +
                    "company_id integer not null, " +
                    "exposition_id integer not null, " +
                    "space_number text, " +
                    "scheme_pos text, " +
                    "order_level integer DEFAULT 0, "+
                    "CONSTRAINT expo_code UNIQUE (company_id,exposition_id)" +
                    ")");
        }

        /**
         * name has no UNIQUE constraint, so the same name can appear in several rows.
         */
        private void createParamsTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Params (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "value TEXT)");
        }

        /**
         * expo_id and company_id are NOT NULL with no default; trash and archive default to 0.
         */
        private void createItemsTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Items (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "expo_id INTEGER NOT NULL, " +
                    "company_id INTEGER NOT NULL, " +
                    "title TEXT, " +
                    "title_en TEXT, " +
                    "fulltext TEXT, " +
                    "fulltext_en TEXT, " +
                    "image TEXT, " +
                    "datecheck TEXT, " +
                    "trash INTEGER DEFAULT 0, " +
                    "archive INTEGER DEFAULT 0, " +
                    "rating TEXT, " +
                    "search_string TEXT" +
                    ")");
        }

        /**
         * item_id is NOT NULL but has no REFERENCES clause; hits and size_kb default to 0.
         */
        private void createAttachesTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE Attaches (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "item_id INTEGER NOT NULL, " +
                    "filename TEXT, " +
                    "link TEXT, " +
                    "title TEXT, " +
                    "title_en TEXT, " +
                    "hits INTEGER DEFAULT 0, " +
                    "size_kb INTEGER DEFAULT 0" +
                    ")");
        }

        /**
         * expo_id defaults to 0 when omitted, and modified is stored as text.
         */
        private void createExpoGalleryTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoGallery (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "expo_id INTEGER DEFAULT 0, " +
                    "url text, " +
                    "status text, " +
                    "title text, " +
                    "title_en text, " +
                    "group_name text, " +
                    "modified text"+
                    ")");
        }

        /**
         * comp_id defaults to 0 when omitted; otherwise the layout matches ExpoGallery without
         * group_name.
         */
        private void createCompGalleryTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE CompGallery (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "comp_id INTEGER DEFAULT 0, " +
                    "url text, " +
                    "status text, " +
                    "title text, " +
                    "title_en text, " +
                    "modified text"+
                    ")");
        }

        /**
         * user_id and order_id default to 0. search_text and user_id are the two columns onUpgrade
         * adds here with ALTER TABLE for files at versions 79, 80 and 82.
         */
        private void createSpeakersTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Speakers (" +
                    "id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER DEFAULT 0, " +
                    "name text, " +
                    "name_en text, " +
                    "description text, " +
                    "description_en text, " +
                    "image text, " +
                    "search_text TEXT, " +
                    "user_id integer default 0," +
                    "order_id integer default 0" +
                    ")");
        }

        /**
         * Already includes phone, which is why the upgrade branches that call this method issue no
         * ALTER for Visitors.phone. Adding the column again would raise a duplicate-column
         * SQLException and send onUpgrade to recreate().
         */
        private void createVisitorsTable(SQLiteDatabase db){
            db.execSQL("CREATE TABLE Visitors (" +
                    "id INTEGER PRIMARY KEY, " +
                    "user_id INTEGER, " +
                    "exposition_id INTEGER, " +
                    "lastname TEXT, " +
                    "firstname TEXT, " +
                    "secondname TEXT, " +
                    "company TEXT, " +
                    "post TEXT, " +
                    "email TEXT, " +
                    "mobilephone TEXT, " +
                    "country TEXT, " +
                    "city TEXT, " +
                    "avatar TEXT, " +
                    "whatsapp TEXT, " +
                    "phone TEXT, " +
                    "telegram TEXT, " +
                    "view_contacts TEXT, " +
                    "search_text TEXT, " +
                    "order_id INTEGER" +
                    ")");
        }

        /**
         * Every onUpgrade branch calls this. The statement has no IF NOT EXISTS, so if the table
         * were already present the CREATE would throw and the catch would rebuild everything.
         */
        private void createAddVisitsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE AddVisits (" +
                    "_id INTEGER PRIMARY KEY autoincrement, " +
                    "cardkey TEXT, " +
                    "datecheck TEXT, " +
                    "expoId INTEGER, " +
                    "compId INTEGER, " +
                    "standId INTEGER, " +
                    "items TEXT" +
                    ")");
        }

        /**
         * Drops each of the 30 tables that onCreate builds, then rebuilds them empty, so every
         * locally stored row is lost. IF EXISTS lets this run on a file holding any subset of the
         * tables, such as one where an upgrade stopped partway.
         */
        private void recreate(SQLiteDatabase db) {

            db.execSQL("DROP TABLE IF EXISTS Broadcasts");
            db.execSQL("DROP TABLE IF EXISTS Rubricators");
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
            db.execSQL("DROP TABLE IF EXISTS Survey_questions");
            db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
            db.execSQL("DROP TABLE IF EXISTS survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS support_request");

            db.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
            db.execSQL("DROP TABLE IF EXISTS Companies");
            db.execSQL("DROP TABLE IF EXISTS Exhibitors");
            db.execSQL("DROP TABLE IF EXISTS Items");
            db.execSQL("DROP TABLE IF EXISTS Attaches");
            db.execSQL("DROP TABLE IF EXISTS ChatMsg");
            db.execSQL("DROP TABLE IF EXISTS FavPrograms");
            db.execSQL("DROP TABLE IF EXISTS FavCompanies");
            db.execSQL("DROP TABLE IF EXISTS News");
            db.execSQL("DROP TABLE IF EXISTS MobAppImages");
            db.execSQL("DROP TABLE IF EXISTS Speakers");
            db.execSQL("DROP TABLE IF EXISTS ExpoGallery");
            db.execSQL("DROP TABLE IF EXISTS CompGallery");
            db.execSQL("DROP TABLE IF EXISTS Visitors");
            db.execSQL("DROP TABLE IF EXISTS AddVisits");

            // Reusing onCreate gives the rebuilt file exactly the schema a new file gets. A table
            // added to onCreate also needs a DROP line above; otherwise its CREATE fails here
            // whenever the table already exists.
            onCreate(db);
        }



        /**
         * Runs once, for a new file. No table declares a foreign key, so the order of these calls
         * is free.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            createChatMsgTable(db);
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createManagerMeetTable(db);
            createManagerMeetsExtTable(db);
            createSetMeetStatusesTable(db);

            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfiles(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db);
            createAddMessageTable(db);

            createExpoProgramItemsTable(db);
            createCompaniesTable(db);
            createExhibitorsTable(db);
            createItemsTable(db);
            createAttachesTable(db);


            createBroadcastsTable(db);
            createRubricatorsTable(db);
            createFavProgramsTable(db);
            createFavCompaniesTable(db);
            createNewsTable(db);
            createMobAppImagesTable(db);
            createSpeakersTable(db);
            createExpoGalleryTable(db);
            createCompGalleryTable(db);
            createVisitorsTable(db);
            createAddVisitsTable(db);

        }

        /**
         * Called when the stored version is below 85. After it returns, the platform stores 85
         * whichever path ran, including recreate().
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Each branch names one starting version and runs the steps from there to 85 in
                // order. An old version with no branch here is rebuilt empty by recreate().
                if (oldVersion == 79 && newVersion == 85) {
                    // From 79: the two Expositions text columns come first, then the Visitors
                    // table, the two Speakers columns and AddVisits. If any statement fails, the
                    // catch rebuilds everything.
                    db.execSQL("ALTER TABLE Expositions ADD additional_info TEXT;");
                    db.execSQL("ALTER TABLE Expositions ADD additional_info_en TEXT;");
                    createVisitorsTable(db);
                    db.execSQL("ALTER TABLE Speakers ADD search_text TEXT;");
                    db.execSQL("ALTER TABLE Speakers ADD user_id INTEGER default 0;");
                    createAddVisitsTable(db);
                }else if(oldVersion == 80 && newVersion == 85){
                    createVisitorsTable(db);
                    db.execSQL("ALTER TABLE Speakers ADD search_text TEXT;");
                    db.execSQL("ALTER TABLE Speakers ADD user_id INTEGER default 0;");
                    createAddVisitsTable(db);
                } else if(oldVersion == 82 && newVersion == 85){
                    db.execSQL("ALTER TABLE Speakers ADD search_text TEXT;");
                    db.execSQL("ALTER TABLE Speakers ADD user_id INTEGER default 0;");
                    db.execSQL("ALTER TABLE Visitors ADD phone TEXT;");
                    createAddVisitsTable(db);
                } else if(oldVersion == 82 && newVersion == 85){
                    db.execSQL("ALTER TABLE Speakers ADD search_text TEXT;");
                    db.execSQL("ALTER TABLE Speakers ADD user_id INTEGER default 0;");
                    db.execSQL("ALTER TABLE Visitors ADD phone TEXT;");
                    createAddVisitsTable(db);
                } else if(oldVersion == 83 && newVersion == 85){
                    db.execSQL("ALTER TABLE Visitors ADD phone TEXT;");
                    createAddVisitsTable(db);
                } else if(oldVersion == 84 && newVersion == 85){
                    // From 84 the only step left is creating AddVisits.
                    createAddVisitsTable(db);
                } else {
                    // For example, oldVersion 81, or any version below 79, reaches this line.
                    recreate(db);
                }

            } catch (SQLException e) {
                // The exception is only printed. The caller of getWritableDatabase sees no error,
                // just an empty rebuilt database.
                e.printStackTrace();
                // Any failing statement in a branch ends up here, for example an ALTER for a
                // column that already exists, and then every table's rows are discarded.
                recreate(db);
            }
        }
    }
}
