/*
 * Shows one exposition's description or additional information as a page in a WebView, chosen by
 * the mode argument. onAttach takes the host as MainFragmentInterface and opens the database for
 * its user; bindWebView, called from onActivityCreated and again from onSyncCompleted, reads the
 * exposition in the user's language and loads its text as base64 data. onResume titles the action
 * bar for the mode and hides the host's custom view, and onPause restores it.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

/**
 * An exposition text page in a WebView: the description (MODE_DESCRIPTION; its HTML version when
 * the exposition has one, else the plain description) or the additional information
 * (MODE_ADDITIONAL_INFO), in the user's language.
 */
public class InfoFragment extends Fragment {
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public final static String MODE_BUNDLE_KEY = "mode";

    /**
     * Values stored under MODE_BUNDLE_KEY; only MODE_ADDITIONAL_INFO is tested, so any other value
     * acts as MODE_DESCRIPTION.
     */
    public final static int MODE_DESCRIPTION = 0;
    public final static int MODE_ADDITIONAL_INFO = 1;

    private Context mContext;
    private DatabaseManager mDatabaseManager;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private View mView;
    private WebView mWebView;

    /**
     * Read again from the database on each bind.
     */
    private Exposition mExposition;

    public static InfoFragment newInstance(long expositionId, int mode) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        fragmentArguments.putInt(MODE_BUNDLE_KEY, mode);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls return the same view and WebView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_org_contacts_webview, container, false);
            mWebView = mView.findViewById(R.id.webView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindWebView();
    }

    private int getMode() {
        // Missing arguments or a missing key mean the description.
        return getArguments() != null ? getArguments().getInt(MODE_BUNDLE_KEY, MODE_DESCRIPTION) : MODE_DESCRIPTION;
    }

    private void bindWebView() {
        // Any exception while loading is printed and leaves the WebView showing what it showed
        // before.
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
            mExposition = new ExpositionProvider(mDatabaseManager.getDb(), lang)
                    .select(bundle.getLong(EXPOSITION_ID_BUNDLE_KEY));

            String text;
            // HTML is the default, for the additional info and the HTML description; only the
            // plain description switches to text/plain.
            String mimeType = "text/html; charset=utf-8";
            if (getMode() == MODE_ADDITIONAL_INFO) {
                text = mExposition.getAdditionalInfo(lang);
            } else if (mExposition.isHtmlMode()) {
                text = mExposition.getDescHtml(lang);
            } else {
                text = mExposition.getDescription(lang);
                mimeType = "text/plain; charset=utf-8";
            }
            // A missing text loads an empty page.
            if (text == null) {
                text = "";
            }

            // Base64 keeps characters such as # and % in the text from being read as URL syntax by
            // loadData; the bytes are UTF-8, matching the charset in the MIME type.
            String base64 = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
            mWebView.loadData(base64, mimeType, "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        // The title follows the mode, PAGEINFO for additional info and PAGEEXPO otherwise; without
        // a configured string the type's own string resource is used.
        MainMenuItemType type = getMode() == MODE_ADDITIONAL_INFO ? MainMenuItemType.PAGEINFO : MainMenuItemType.PAGEEXPO;
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null && interfaceSettings.getInterfaceStrings().get(type) != null) {
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(type)
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(type.getStringResourceId());
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Clears the title and shows the custom view that onResume hid.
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
            // guid before bindWebView needs it.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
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
        // Ignored while not added, since there is then no host context to load with.
        if (!isAdded()) {
            return;
        }
        bindWebView();
    }
}
