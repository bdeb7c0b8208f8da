/*
 * Shows the photos stored for one exposition in a three-column grid and opens a tapped photo in a
 * dialog. onAttach takes the host as MainFragmentInterface and opens the database for its user;
 * bindViews, called from onActivityCreated and again from onSyncCompleted, reloads the list and
 * sets a new adapter. onResume and onPause swap the host's action bar between this page's title
 * and its custom view.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.GalleryViewAdapter;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.ExpoGalleryProvider;
import com.dranomex.leader.biot.providers.Gallery;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The exposition's photo gallery as a grid; a tap shows the photo in a dialog.
 */
public class GalleryFragment extends Fragment {
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    /**
     * Opened in onAttach for the host's user guid; bindViews reads the gallery through it.
     */
    private DatabaseManager mDatabaseManager;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private View mView;
    private RecyclerView mRecyclerView;

    /**
     * Replaced on each bind; the click listener reads this field, so taps use the latest list.
     */
    private ArrayList<Gallery> mGallery = new ArrayList<>();

    public static GalleryFragment newInstance(long expositionId) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once, when the grid's layout manager is also set; later calls return the same
        // view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gallery, container, false);
            mRecyclerView = mView.findViewById(R.id.recyclerView);
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so mDatabaseManager and mContext are already set.
        bindViews();
    }

    private void bindViews() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mGallery = new ExpoGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage())
                .selectByExpoId(bundle.getLong(EXPOSITION_ID_BUNDLE_KEY));
        mRecyclerView.setAdapter(new GalleryViewAdapter(mContext, mGallery, new GalleryViewAdapter.CallbackListener() {
            @Override
            public void onClick(int position) {
                // Ignores positions outside the current list.
                if (position >= 0 && position < mGallery.size()) {
                    showPhoto(mGallery.get(position));
                }
            }
        }));
    }

    private void showPhoto(Gallery gallery) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gallery_photo, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        Glide.with(mContext)
                .load(gallery.getUrl())
                .fitCenter()
                .into(imageView);

        // Russian shows the default title; any other language gets the English title.
        String title = "RU".equalsIgnoreCase(AuxManager.getInstance(mContext).getDesiredLanguage())
                ? gallery.getTitle() : gallery.getTitleEn();
        // The OK button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's custom action bar view and shows this page's title with an up arrow;
        // onPause undoes both.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        // The title configured for the gallery item in the interface settings wins, in the
        // interface language; otherwise the built-in string is used.
        if (interfaceSettings != null && interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXPO_GALLERY) != null) {
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXPO_GALLERY)
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(R.string.main_menu_item_photo_gallery);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Clears the title and shows the custom view again, handing the bar back to the host.
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The host must implement MainFragmentInterface; the database is opened for its user
            // guid before any view is built.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // Rethrown with a message that names the host.
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a detached fragment keeps no reference to the host.
        mContext = null;
        mCallbackListener = null;
    }

    public void onSyncCompleted() {
        // A sync can finish while the fragment is not added; there is then nothing to rebind.
        if (!isAdded()) {
            return;
        }
        bindViews();
    }
}
