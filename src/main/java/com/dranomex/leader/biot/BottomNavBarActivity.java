package com.dranomex.leader.biot;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

/**
 * A screen opened from MainActivity that shows the exposition's bottom bar. A tap on a bottom item
 * goes back to MainActivity on that item and closes this screen; the floating button goes back
 * there on a new meeting.
 */
public class BottomNavBarActivity extends LocalizedActivity implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {

    /**
     * Fills the bar and checks the item selectedItemId; floatingActionButton (may be null) starts a new
     * meeting, as the company card's does.
     */
    protected void setupBottomNavBar(Exposition exposition, DatabaseManager databaseManager,
                                     BottomNavigationView bottomNavigationView,
                                     FloatingActionButton floatingActionButton, int selectedItemId) {
        MainActivity.setupBottomNavigationItems(exposition, databaseManager, this, bottomNavigationView, this, this,
                MainActivity.getBottomNavigationItemType(selectedItemId));
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainActivity(MainMenuItemType.SCAN);
                }
            });
        }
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
        showMainActivity(MainActivity.getBottomNavigationItemType(item.getItemId()));
    }

    private void showMainActivity(MainMenuItemType type) {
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
