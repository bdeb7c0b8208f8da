package com.dranomex.leader.biot;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

/**
 * A screen opened from MainActivity that shows the exposition's bottom bar. A tap on a bottom item
 * goes back to MainActivity on that item and closes this screen.
 */
public class BottomNavBarActivity extends LocalizedActivity implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {

    /**
     * Fills the bar and checks the item selectedItemId; the floating button has no job here.
     */
    protected void setupBottomNavBar(Exposition exposition, DatabaseManager databaseManager,
                                     BottomNavigationView bottomNavigationView,
                                     FloatingActionButton floatingActionButton, int selectedItemId) {
        MainActivity.setupBottomNavigationItems(exposition, databaseManager, this, bottomNavigationView, this, this,
                MainActivity.getBottomNavigationItemType(selectedItemId));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showMainActivity(item);
        // This screen closes, so the item is not checked here.
        return false;
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        showMainActivity(item);
    }

    private void showMainActivity(MenuItem item) {
        MainMenuItemType type = MainActivity.getBottomNavigationItemType(item.getItemId());
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        if (type == null || bottomNavigationView == null || !(bottomNavigationView.getTag() instanceof Long)) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXPOSITION_ID, ((Long) bottomNavigationView.getTag()).longValue());
        intent.putExtra(MainActivity.BOTTOM_MENU_ITEM, type.name());
        // Back to the MainActivity under this screen, which gets the item in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
