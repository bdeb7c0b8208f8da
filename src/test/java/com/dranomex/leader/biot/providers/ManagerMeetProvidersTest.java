/*
 * Tests ManagerMeetProvider and ManagerMeetExtProvider on one database opened in setUp and closed
 * in tearDown. A locally created meet is flagged and gets an internal row id from insert. Once it
 * has a server id, replace updates that same row and the meet is no longer selected for sending.
 * deleteAllUploaded keeps the local meet and removes the one with a server id. Meet extensions
 * split into pending entries without a server id and trashed ones, and updateApiMeetExtId takes an
 * entry out of the pending list.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ManagerMeetProvidersTest {

    private DranomexDatabaseOpenHelper mHelper;
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mHelper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "meets_user");
        mDb = mHelper.getWritableDatabase();
    }

    @After
    public void tearDown() {
        mHelper.close();
    }

    @Test
    public void localMeetIsUploadedOnceThenKeepsItsRowWithServerId() {
        ManagerMeetProvider provider = new ManagerMeetProvider(mDb);
        // -1 is the id of a meet with no server id yet; insert returns the internal row id.
        ManagerMeet local = new ManagerMeet(-1);
        local.setCartGuid("4600000000017-7");
        local.setExpositionId(7);
        local.setMeetNum("A-1");
        local.setCreatedLocal(true);
        long internalId = provider.insert(local);
        // Meet 55 comes from the server, is not flagged local, and is not selected for sending.
        provider.insert(new ManagerMeet(55));

        ArrayList<ManagerMeet> toSend = provider.selectCreatedLocal();
        assertEquals(1, toSend.size());
        assertEquals(internalId, toSend.get(0).getInternalId());

        // What sendAddMeet does once the server returns an id.
        ManagerMeet meet = toSend.get(0);
        meet.setId(901);
        meet.setCreatedLocal(false);
        // replace keeps the internal id, so the row is updated rather than duplicated, and its
        // other fields survive.
        provider.replace(meet);

        assertTrue(provider.selectCreatedLocal().isEmpty());
        ManagerMeet stored = provider.selectByApiMeetId(901);
        assertEquals(internalId, stored.getInternalId());
        assertEquals("4600000000017-7", stored.getCartGuid());
        assertEquals("A-1", stored.getMeetNum());
        // No row has this internal id.
        assertNull(provider.selectByInternalId(internalId + 100));
    }

    @Test
    public void reloadDropsUploadedMeetsButKeepsUnsentOnes() {
        ManagerMeetProvider provider = new ManagerMeetProvider(mDb);
        ManagerMeet local = new ManagerMeet(-1);
        local.setCreatedLocal(true);
        long localId = provider.insert(local);
        long serverId = provider.insert(new ManagerMeet(12));

        provider.deleteAllUploaded();

        assertEquals(localId, provider.selectByInternalId(localId).getInternalId());
        // The row inserted with server id 12 is gone, while the unsent local one remains.
        assertNull(provider.selectByInternalId(serverId));
    }

    @Test
    public void trashedAndNotTransferredEntriesAreSelectedApart() {
        ManagerMeetExtProvider provider = new ManagerMeetExtProvider(mDb, "ru");

        // Made without a server id, this entry counts as not transferred.
        ManagerMeetExt unsent = new ManagerMeetExt();
        unsent.setInternalMeetId(3);
        unsent.setType(5L);
        unsent.setMsg("<h4>Survey</h4>");
        long unsentId = provider.insert(unsent);

        // Server id 40 with the trash flag: listed as trashed, not as pending.
        ManagerMeetExt trashed = new ManagerMeetExt(40);
        trashed.setInternalMeetId(3);
        trashed.setTrash(1);
        long trashedId = provider.insert(trashed);

        // Server id 41 and no trash flag: in neither list.
        ManagerMeetExt uploaded = new ManagerMeetExt(41);
        uploaded.setInternalMeetId(3);
        provider.insert(uploaded);

        ArrayList<ManagerMeetExt> notTransferred = provider.selectAllNotTransferred();
        assertEquals(1, notTransferred.size());
        assertEquals(unsentId, notTransferred.get(0).getInternalMeetExtId());
        assertEquals("<h4>Survey</h4>", notTransferred.get(0).getMsg());
        ArrayList<ManagerMeetExt> trashedList = provider.selectAllTrashed();
        assertEquals(1, trashedList.size());
        assertEquals(trashedId, trashedList.get(0).getInternalMeetExtId());

        // Once the server has accepted it, the entry is no longer pending and can be found by its
        // server id.
        provider.updateApiMeetExtId(unsentId, 77);
        assertTrue(provider.selectAllNotTransferred().isEmpty());
        assertEquals(unsentId, provider.selectByApiMeetExtId(77).getInternalMeetExtId());

        // Deleting by internal id empties the trashed list.
        provider.deleteByInternalMeetExtId(trashedId);
        assertTrue(provider.selectAllTrashed().isEmpty());
    }
}
