/*
 * Runs the communicator from CommunicatorFactory against the BackendFixture rule's server and
 * checks how each call reports failure to its callers. Sign-in, password reset and profile update
 * throw and leave the server's message in getLastErrorMessage, while registration throws nothing
 * and reports only through that last error. setUp gives each test a fresh communicator initialized
 * on the fixture's context. UserProfile is the shared singleton that sign-in fills and
 * updateUserProfile sends. File downloads are checked for their bytes and for the HTTP status
 * carried in the exception message.
 */
package com.dranomex.leader.biot.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.userProfile.UserProfile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the communicator its screens rest on: how a failure reaches them (exception,
 * last error, logout broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCommunicatorApiTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own fixture, with its
     * context, server records and signIn helper.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    private BackendCommunicator mCommunicator;

    @Before
    public void setUp() {
        // Each test initializes the communicator with the fixture's context before calling it.
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(backend.context());
    }

    @Test
    public void signInFillsTheProfileAndAWrongPasswordFailsWithoutLogout() throws Exception {
        RawLogin answer = backend.signIn(BackendFixture.MANAGER_LOGIN, BackendFixture.MANAGER_PASSWORD);
        assertEquals("Смирнов", UserProfile.getInstance().getLastName());
        assertEquals(answer.cart_guid, UserProfile.getInstance().getCartGuid());

        // Counts the broadcasts sent so far, before the failed login. The count is compared again
        // after the catch, which shows a wrong password sends no new broadcast and so does not log
        // the user out.
        int sent = shadowOf(backend.context()).getBroadcastIntents().size();
        try {
            mCommunicator.login(BackendFixture.MANAGER_LOGIN, "wrong");
            // Reached only if login returns normally; a wrong password must throw instead.
            fail();
        } catch (Exception e) {
            assertEquals("Wrong login or password", mCommunicator.getLastErrorMessage());
        }
        assertEquals(sent, shadowOf(backend.context()).getBroadcastIntents().size());
    }

    @Test
    public void registrationReportsThroughTheLastErrorOnly() {
        mCommunicator.addUser("new@expo.example", "Попова", "Мария", "", "+79007778899");
        // A successful registration leaves no last error, and the server's stored user carries the
        // first name that was sent.
        assertNull(mCommunicator.getLastErrorMessage());
        assertEquals("Мария", backend.server().user("new@expo.example").get("firstname").getAsString());

        // Registering the same e-mail again does not throw, since no catch surrounds it; the
        // server's refusal shows up only as the last error message.
        mCommunicator.addUser("new@expo.example", "Попова", "Мария", "", "+79007778899");
        assertEquals("A user with this e-mail already exists", mCommunicator.getLastErrorMessage());
    }

    @Test
    public void passwordResetAndProfileUpdateFailWithTheServersMessage() throws Exception {
        mCommunicator.resetPassword(BackendFixture.VISITOR_LOGIN);
        // The server now holds exactly one reset request for the known visitor.
        assertEquals(1, backend.server().held("password_resets").size());
        try {
            mCommunicator.resetPassword("nobody@expo.example");
            fail();
        } catch (Exception e) {
            assertEquals("No user with this e-mail", mCommunicator.getLastErrorMessage());
        }

        backend.signIn(BackendFixture.MANAGER_LOGIN, BackendFixture.MANAGER_PASSWORD);
        // updateUserProfile sends the singleton's current fields, so the city set locally is what
        // the server's stored user reads afterwards.
        UserProfile.getInstance().setCity("Казань");
        mCommunicator.updateUserProfile(UserProfile.getInstance());
        assertEquals("Казань", backend.server().user(BackendFixture.MANAGER_LOGIN).get("city").getAsString());
        // failNext makes the server reject the next update_user_profile call with this message,
        // and the communicator passes it through unchanged as its last error.
        backend.server().failNext("update_user_profile", "Профиль заблокирован");
        try {
            mCommunicator.updateUserProfile(UserProfile.getInstance());
            fail();
        } catch (Exception e) {
            assertEquals("Профиль заблокирован", mCommunicator.getLastErrorMessage());
        }
    }

    @Test
    public void filesComeFromTheApiHostAndAMissingOneFails() throws Exception {
        // The app builds ticket links on a fixed host; the path is fetched from the API host.
        assertTrue(new String(mCommunicator.downloadFile("https://tickets.example/files/plan.pdf").bytes()).startsWith("%PDF"));
        try {
            // This path does not exist on the server, so downloadFile throws with a message that
            // begins with the HTTP status rather than returning a body.
            mCommunicator.downloadFile("https://tickets.example/ticket/000000000000-1-abcd");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("HTTP 404"));
        }
    }
}
