/*
 * Shows one exposition's contact information as HTML inside a WebView. newInstance stores the
 * exposition id in the arguments, and onAttach takes the host as the callback interface to get the
 * user's DatabaseManager. onActivityCreated, and later onSyncCompleted, load the exposition from
 * the database and render its contact HTML. Web links open in an external viewer, and tel: and
 * mailto: links go to ACTION_VIEW. onResume hides the action bar's custom view and sets this
 * page's title, and onPause undoes that.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

public class OrgContactsFragment extends Fragment {
    private static final String LOG_TAG = OrgContactsFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the exposition id that bindWebView reads back.
     */
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    private DatabaseManager mDatabaseManager;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private View mView;

    /**
     * Loaded by bindWebView; stays null until the first bind succeeds, and showNotifications and
     * onPause read it.
     */
    private Exposition mExposition;

    WebView mWebView;


    public OrgContactsFragment() {
        // Required empty public constructor
    }


    public static OrgContactsFragment newInstance(long expositionId) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        OrgContactsFragment fragment = new OrgContactsFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (mView == null) {
            // Inflated only the first time, so a later onCreateView returns the same view and
            // WebView with the page already loaded.
            mView = inflater.inflate(R.layout.fragment_org_contacts_webview, container, false);
            mWebView = mView.findViewById(R.id.webView);
        }
        return mView;
    }

    public void showNotifications() {
        Bundle bundle = new Bundle();
        // Needs mExposition, which bindWebView loads, so this must run after a successful bind.
        bundle.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment chatMsgListDialog = ChatMsgListDialogFragment.newInstance(bundle);
        chatMsgListDialog.show(getChildFragmentManager(), "chatMsgListDialogFragment");

    }

    @Override
    public void onResume(){
        super.onResume();

        // The host activity must be a MainActivity for this cast.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();

        if (actionBar!=null && actionBar.getCustomView()!=null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        // Uses the title configured for PAGECONTACTS in the language taken from the context, and
        // falls back to the bundled string resource when there are no interface settings.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings!=null)
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGECONTACTS)
            .get(InterfaceLanguage.initFromContext(mContext), mContext));

        else
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_org_contacts));

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears this page's title. With no custom view, the exposition's short name (once loaded)
        // becomes the title instead.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setTitle(null);

            if (actionBar.getCustomView()!=null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
            else if (mExposition != null) {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).
                        getDesiredLanguage()));
            }
        }
    }

    private void bindWebView() {
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            // getLong gives 0 when the key is absent.
            long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
            mExposition = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).
                    getDesiredLanguage()).select(expositionId);
            // JavaScript is turned on for the contact HTML shown here.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    // A null URL returns false, so the WebView handles it itself.
                    if (url == null) return false;

                    // Returning true stops the WebView from navigating, so http and https pages
                    // open in an external app instead.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        webview.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Any other scheme returns false and stays inside the WebView.
                    return false;
                }
            });

            String encodedContactInfo = mExposition.getContactInfo(AuxManager.getInstance(mContext).
                    getDesiredLanguage());
            // Turns every &quot; into a literal quote, e.g. href=&quot;tel:1&quot; becomes
            // href="tel:1".
            encodedContactInfo = encodedContactInfo.replaceAll("&quot;", "\"");
            // The HTML is turned into UTF-8 bytes and then Base64 so that loadData with the
            // "base64" encoding gets non-ASCII text and characters such as # and % unchanged.
            byte[] data = encodedContactInfo.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            mWebView.loadData(base64, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The context doubles as the callback, and its user GUID selects the DatabaseManager
            // instance.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host that does not implement the interface.
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; onSyncCompleted checks isAdded before it uses them again.
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Reloads the exposition and re-renders the page after a sync, only while the fragment is
     * attached.
     */
    public void onSyncCompleted() {
        if (!isAdded())
            return;
        bindSelectedMode();
    }

    private void bindSelectedMode() {
        bindWebView();
    }

}
