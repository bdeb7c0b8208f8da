package com.dranomex.leader.biot.communicator;

import android.content.Context;

import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.Profile;
import com.dranomex.leader.biot.userProfile.UserProfile;

import okhttp3.ResponseBody;

/**
 * The organiser's server as the app sees it. Every call signs with the login and password of
 * UserProfile; when the server refuses them the call fails and a STATUS -77 broadcast asks the
 * app to log out. getLastErrorMessage() holds the server's or the connection's message of the
 * last failed call, null after a call that went well.
 */
public interface BackendCommunicator {

    void initialize(Context context);

    Context getContext();

    String getLastErrorMessage();

    /** The file behind a link the server gave (a path or a full address). Fails on any non-2xx answer. */
    ResponseBody downloadFile(String url) throws Exception;

    /** Signs in with these credentials; fails with the server's message when they are wrong. */
    RawLogin login(String login, String password) throws Exception;

    /** Registers the user for the exposition of a promo code; fails with the server's message. */
    RawBase activatePromocode(String code) throws Exception;

    RawGetNextExpositions getNextExpositions() throws Exception;

    RawGetExpositionsData getExpositionsData(String expoIds, String types, String dateStart) throws Exception;

    RawGetCompanies.GetCompaniesRecordItem getCompany(long companyId);

    RawGetExhibitors getExhibitors(long expoId) throws Exception;

    RawGetExpoProgram getExpoProgram(long id) throws Exception;

    RawGetSurveys getSurveys(int expoId, int companyId) throws Exception;

    RawGetSurveyQuestions getSurveyQuestions(int expoId, int companyId, int surveyId) throws Exception;

    RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code) throws Exception;

    RawGetManagerMeets getManagerMeets(String dateStart) throws Exception;

    RawGetManagerMeetExt getManagerMeetExt(long meetId) throws Exception;

    boolean setDeviceToken(long userId, String token) throws Exception;

    boolean setMeetStatus(long meetId, int status, String message, String dateCheck) throws Exception;

    boolean addSurveyAnswer(long companyId, long expoId, long surveyId, String cardKey, long questionId,
                            String answerValues, String answerValueOther, String date, String lang) throws Exception;

    boolean apiAddVizit(String cardKey, String dateCheck, long compId, long expoId, String items) throws Exception;

    boolean delMeetExt(ManagerMeetExt meetExt, long expoId, long meetId) throws Exception;

    RawBase updFavCompany(long expoId, String companyIds, int mode) throws Exception;

    RawBase updFavProgram(long expoId, String programIds, int mode) throws Exception;

    RawBase addMessage(String message) throws Exception;

    boolean addCart(Profile profile) throws Exception;

    /** The server's id of the new meeting, -1 when the server refused it. */
    long addMeet(String meetNum, String cartGuid, long expoId, long companyId) throws Exception;

    /** Sends one meeting entry with its file (filePath may be null or name no file). */
    RawAddMeetExt addMeetExt(long meetId, long type, String msg, String filePath, long dateCheck) throws Exception;

    void updateUserProfile(UserProfile profile) throws Exception;

    /** Never throws: success leaves getLastErrorMessage() null, failure sets it. */
    void addUser(String email, String lastName, String firstName, String secondName, String mobilePhone);

    void resetPassword(String email) throws Exception;
}
