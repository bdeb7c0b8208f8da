/*
 * Drives MainActivity under Robolectric with a synced backend and checks the MapActivity it
 * launches for the exposition layout, the driving directions, an exhibitor's stand and a
 * directions push for an exposition without images. Each test syncs through the BackendFixture
 * rule and triggers a map action in MainActivity. openMap then takes the intent MainActivity
 * started and builds MapActivity from it. Pixels of the shown bitmap are compared with the image
 * file the sync wrote, which downloaded reads back through MobAppImageProvider. The main looper is
 * idled after every build so posted work finishes before the assertions run.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranomex.leader.biot.fragments.MainMenuFragment;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The exposition map (layout, driving directions, an exhibitor's stand) as MainActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

    /**
     * JUnit creates a new rule for each test, so the context, database, server and sync state
     * never carry over from one test to the next.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Marks the app as past its first run before building, so MainActivity opens its normal
     * screen. setup runs create, start and resume, and idling the main looper then runs whatever
     * those steps posted.
     */
    private MainActivity openMain(Intent intent) {
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MainActivity openMain(long expositionId) {
        // An int literal such as 1 widens to long and picks this overload, so the exposition id
        // always goes in as a long extra.
        return openMain(new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, expositionId));
    }

    /** Opens the MapActivity that MainActivity started. */
    private MapActivity openMap(MainActivity main) {
        // getNextStartedActivity removes the recorded intent, so each openMap takes the next
        // activity MainActivity started. If nothing was started it returns null, and the test
        // fails at getComponent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static Bitmap shown(MapActivity map) {
        // The casts throw ClassCastException when the TouchImageView holds no BitmapDrawable, for
        // example when no image was loaded.
        return ((BitmapDrawable) ((TouchImageView) map.findViewById(R.id.touchImageView)).getDrawable()).getBitmap();
    }

    /** The image file the sync downloaded for this MobAppImages row. */
    private Bitmap downloaded(long mobAppImageId, long typeId) {
        // Lists the rows of exposition 1 of the given type in "ru" and returns the file of the row
        // whose id matches. Exposition 1 is fixed here, so this helper only fits tests that open
        // exposition 1.
        for (com.dranomex.leader.biot.providers.MobAppImage image
                : new MobAppImageProvider(backend.db(), "ru").selectByExpositionId(1, typeId)) {
            if (image.getId() == mobAppImageId) {
                try (java.io.InputStream file = new java.io.BufferedInputStream(
                        new java.io.FileInputStream(image.getImageLocalFile(backend.context(), "ru")))) {
                    // decodeStream returns null for a file it cannot decode instead of throwing,
                    // so a bad file shows up later as a NullPointerException at getPixel.
                    return BitmapFactory.decodeStream(file);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Reached when no row of that type has the id, so the failure names the image instead of
        // ending in a null.
        throw new AssertionError("No image " + mobAppImageId);
    }

    @Test
    public void schemeAndDirectionsItemsShowTheDownloadedImages() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = openMain(1);
        MainMenuFragment menu = (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);

        // Calls the fragment's handler directly rather than clicking a view, and MainActivity
        // starts MapActivity in response.
        menu.processMenuItemClick(MainMenuItemType.SCHEME);
        MapActivity layout = openMap(main);
        assertEquals("План выставки", layout.getSupportActionBar().getTitle());
        // Row 5 of type 4 is the layout image. Only pixel 0,0 is compared, which shows which image
        // is displayed but not that every pixel matches.
        Bitmap plan = downloaded(5, 4);
        assertEquals(plan.getPixel(0, 0), shown(layout).getPixel(0, 0));
        // The layout image, then the exposition's hall (layout region).
        TabLayout tabs = layout.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("План", tabs.getTabAt(0).getText().toString());
        assertEquals("Зал 1", tabs.getTabAt(1).getText().toString());

        menu.processMenuItemClick(MainMenuItemType.DIRECTIONS);
        MapActivity directions = openMap(main);
        assertEquals("Как добраться", directions.getSupportActionBar().getTitle());
        Bitmap route = downloaded(4, 3);
        // The two images must differ at 0,0. Otherwise the next assertion could not tell the
        // directions image from the layout.
        assertNotEquals(plan.getPixel(0, 0), route.getPixel(0, 0));
        assertEquals(route.getPixel(0, 0), shown(directions).getPixel(0, 0));
        // Directions show one image, so the tab strip the layout uses is hidden.
        assertEquals(View.GONE, directions.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void anExhibitorsStandIsMarkedAndZoomedTo() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = openMain(1);

        // MedTech (company 11) stands at A-101, corners 2,3 - 9,8 of the layout image.
        main.showMapFragment(true, 11);
        MapActivity map = openMap(main);

        assertEquals("МедТех, стенд A-101", ((TextView) map.findViewById(R.id.standTextView)).getText().toString());
        Bitmap plan = downloaded(5, 4);
        Bitmap shown = shown(map);
        // Pixel 5,5 lies inside the stand corners 2,3 to 9,8, so the marking must change it. Pixel
        // 14,14 lies outside and must still match the downloaded file.
        assertNotEquals(plan.getPixel(5, 5), shown.getPixel(5, 5));
        assertEquals(plan.getPixel(14, 14), shown.getPixel(14, 14));
        // A zoom above 1 shows that the view zoomed onto the stand rather than staying at its
        // initial scale.
        assertTrue(((TouchImageView) map.findViewById(R.id.touchImageView)).getCurrentZoom() > 1f);
    }

    @Test
    public void aDirectionsPushForAnExpositionWithoutImagesShowsTheEmptyText() throws Exception {
        backend.syncAsManager();
        // Sends the push extras of a driving-directions click for exposition 2, naming image 4.
        // The test expects exposition 2 to have no images after the manager sync, so the empty
        // text is shown.
        MainActivity main = openMain(new Intent(backend.context(), MainActivity.class)
                .putExtra(MainActivity.EXPOSITION_ID, 2L)
                .putExtra(MainActivity.CLICK_ACTION, "OPEN_DRIVING_DIRECTIONS")
                .putExtra(MainActivity.MOB_APP_IMAGE, 4L));

        MapActivity map = openMap(main);

        assertEquals(View.GONE, map.findViewById(R.id.touchImageView).getVisibility());
        TextView empty = map.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Изображение пока не загружено", empty.getText().toString());
    }

    @Test
    public void theFloatingButtonGoesBackToMainOnTheNewMeetingDialog() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        // Keeps the ActivityController rather than only the activity, because newIntent must later
        // deliver the back intent to this same MainActivity instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L)).setup();
        main.get().showMapFragment(true);
        MapActivity map = openMap(main.get());

        View button = map.findViewById(R.id.floatingActionButton);
        assertEquals("Встреча", button.getContentDescription());
        // The click must finish MapActivity and start MainActivity, and the test reads both of
        // these effects below.
        button.performClick();

        assertTrue(map.isFinishing());
        Intent back = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Delivers the back intent through onNewIntent of the existing MainActivity. Idling lets
        // it open the new-meeting dialog whose message Screens.dialogMessage reads.
        main.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Введите код с бейджа посетителя", Screens.dialogMessage());
    }
}
