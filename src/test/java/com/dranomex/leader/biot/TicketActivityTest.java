/*
 * Checks the visitor's e-ticket screen. openTicket syncs as a visitor, opens MainActivity on
 * exposition 1, triggers TICKET on the menu fragment and builds TicketActivity from the intent it
 * started. Tests read the barcode image back through ZXing and check the status and name fields.
 * They also check the intents the ticket button starts, which depend on whether the PDF file
 * exists and whether any app can open it.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.dranomex.leader.biot.fragments.MainMenuFragment;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The visitor's e-ticket as the main menu's TICKET item opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    private TicketActivity openTicket() throws Exception {
        backend.syncAsVisitor();
        // Saved before MainActivity is built, so it opens with the not-first-run flag already
        // stored.
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout))
                .processMenuItemClick(MainMenuItemType.TICKET);
        // processMenuItemClick is called directly, without checking that the menu lists TICKET.
        // The item starts TicketActivity, which Robolectric only records, so it is built from the
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBarcodeOfTheVisitorCodeAndTheStatusFromTheDirectory() throws Exception {
        TicketActivity ticket = openTicket();

        // The drawable's pixels go to ZXing's MultiFormatReader, which detects the barcode format
        // itself. A bitmap with no readable code makes decode throw NotFoundException.
        Bitmap barcode = ((BitmapDrawable) ((TouchImageView) ticket.findViewById(R.id.touchImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
        // Visitor code 200000000001: 3 x 1 + 2 = 5, check digit 10 - 5 = 5.
        assertEquals("2000000000015", read);
        assertEquals("Посетитель", ((TextView) ticket.findViewById(R.id.visitorStatusTextView)).getText().toString());
        assertEquals("Иванова Анна Сергеевна", ((TextView) ticket.findViewById(R.id.fullNameTextView)).getText().toString());
    }

    @Test
    public void withoutItsCodeProfileTheTicketStillShowsTheVisitorsNameAndNoStatus() throws Exception {
        TicketActivity ticket = openTicket();
        // The code profiles are deleted after the first TicketActivity read them. A new one built
        // from the same intent then loads without a profile.
        backend.db().delete("CodeUserProfiles", null, null);
        ticket = Robolectric.buildActivity(TicketActivity.class, ticket.getIntent()).setup().get();

        // Without a profile the status field is hidden while the name still shows, so the name
        // does not depend on the deleted table.
        assertEquals(android.view.View.GONE, ticket.findViewById(R.id.visitorStatusTextView).getVisibility());
        assertEquals("Иванова Анна Сергеевна", ((TextView) ticket.findViewById(R.id.fullNameTextView)).getText().toString());
    }

    @Test
    public void theTicketButtonOpensTheDownloadedPdfElseTheTicketAddress() throws Exception {
        TicketActivity ticket = openTicket();
        Exposition exposition = new ExpositionProvider(backend.db(), "ru").select(1);
        // For exposition 1 the synced data includes the ticket file, so getTicketLocalFile returns
        // a file that exists.
        File pdf = exposition.getTicketLocalFile(ticket);
        assertTrue(pdf.exists());
        // The visitor has no code in exposition 2, so no ticket file.
        assertNull(new ExpositionProvider(backend.db(), "ru").select(2).getTicketLocalFile(ticket));

        // With the file present, the button views the PDF through a content URI under the app's
        // provider authority. The URI is named after the visitor code and grants read permission
        // to the viewer.
        ticket.findViewById(R.id.ticketButton).performClick();
        Intent view = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.dranomex.leader.biot.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/200000000001.pdf"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Once the file is deleted, the button falls back to the exposition's ticket address in a
        // view intent.
        assertTrue(pdf.delete());
        ticket.findViewById(R.id.ticketButton).performClick();
        Intent browser = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(exposition.getTicketUrl(), browser.getDataString());
        assertTrue(browser.getDataString().startsWith("https://tickets.example/ticket/200000000001-1-"));

        // With the PDF back but no app to view it, the ticket address opens instead.
        assertTrue(pdf.createNewFile());
        // Only the browser intent gets a resolving activity. checkActivities(true) makes
        // startActivity throw ActivityNotFoundException for intents no activity resolves, so
        // viewing the PDF fails and the ticket address opens instead.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "com.example.browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(ticket.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
        shadowOf(ticket.getApplication()).checkActivities(true);
        ticket.findViewById(R.id.ticketButton).performClick();
        assertEquals(exposition.getTicketUrl(), shadowOf(ticket).getNextStartedActivity().getDataString());
    }
}
