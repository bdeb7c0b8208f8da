/*
 * Shows one visitor's profile, read by id from the local database, and lets the user save that
 * visitor to the device's contacts. The id travels in the arguments bundle built by newInstance.
 * onAttach stores the context and gets the per-user DatabaseManager from the host,
 * onActivityCreated reads the visitor and calls bindViews, and onSyncCompleted repeats that read
 * and bind. bindViews fills the text views, loads the avatar with Glide, and hides each contact
 * card unless the visitor's contact-visibility string names it and a value exists. The
 * add-to-contacts button asks for the write-contacts permission when it is missing, and
 * onRequestPermissionsResult retries the insert once it is granted.
 */
package com.dranomex.leader.biot.fragments;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Visitor;
import com.dranomex.leader.biot.providers.VisitorProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

// Displays the details of a visitor
// (name, company, contact details, etc.)

public class VisitorDetailsFragment extends Fragment {

    // Argument key holding the id of the visitor to display
    public static final String VISITOR_ID_BUNDLE_KEY = "visitorId";
    public static final int VISITOR_DETAILS_ACTIVITY_CODE = 52000;

    private static final String LOG_TAG = "VisitorsFragment";

    // Root view of the fragment
    private View mView;

    // Controls
    private ImageView mAvatarImageView;
    private TextView mFullnameTextView;
    private TextView mCompanyNameTextView;
    private TextView mPostTextView;
    private Button mAddToContactsButton;
    private TextView mCountryTitleTextView;
    private TextView mCountryTextView;
    private TextView mCityTitleTextView;
    private TextView mCityTextView;
    private CardView mEmailContainer;
    private TextView mEmailTextView;
    private CardView mWhatsappContainer;
    private TextView mWhatsappTextView;
    private CardView mTelegramContainer;
    private TextView mTelegramTextView;
    private CardView mMobileContainer;
    private TextView mMobilephoneTextView;
    private CardView mPhoneContainer;
    private TextView mPhoneTextView;

    private Context mContext;
    /**
     * Stays null until onActivityCreated or onSyncCompleted reads it, and stays null if no visitor
     * matched the id; bindViews treats null as "no visitor" and hides every detail row and the
     * add-to-contacts button.
     */
    private Visitor mVisitor;

    // Callback interface implemented by the host activity
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Set in onAttach from the host's user GUID; onActivityCreated and onSyncCompleted both need
     * it to open the visitor database.
     */
    private DatabaseManager mDatabaseManager;

    // Display or hide fragment fields if available
    private boolean isShowWhatsApp = false;
    private boolean isShowTelegram = false;
    private boolean isShowEmail = false;
    private boolean isShowMobile = false;
    private boolean isShowPhone = false;

    /**
     * The id goes into the arguments bundle rather than a field, so it survives the framework
     * recreating the fragment; onActivityCreated and onSyncCompleted read it back under
     * VISITOR_ID_BUNDLE_KEY.
     */
    public static VisitorDetailsFragment newInstance(long visitorId) {
        Bundle args = new Bundle();
        VisitorDetailsFragment visitorDetailsFragment = new VisitorDetailsFragment();
        args.putLong(VISITOR_ID_BUNDLE_KEY, visitorId);
        visitorDetailsFragment.setArguments(args);
        return visitorDetailsFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume turned on. The host is cast to MainActivity, so hosting this
        // fragment in any other activity throws here.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }



    /**
     * The view is inflated only once and then kept in mView, so a later call returns the same view
     * with the text, visibility and listeners from the previous bind; the lookups below only
     * re-point the fields into that same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create fragment view
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_visitor_details, container, false);

        // We pull out all the controls for further manipulation with them
        mAvatarImageView = mView.findViewById(R.id.avatarImageView);
        mFullnameTextView = mView.findViewById(R.id.fullnameTextView);
        mCompanyNameTextView = mView.findViewById(R.id.companyNameTextView);
        mPostTextView = mView.findViewById(R.id.postTextView);
        mAddToContactsButton = mView.findViewById(R.id.addToContactsButton);
        mCountryTitleTextView = mView.findViewById(R.id.countryTitleTextView);
        mCountryTextView = mView.findViewById(R.id.countryTextView);
        mCityTitleTextView = mView.findViewById(R.id.cityTitleTextView);
        mCityTextView = mView.findViewById(R.id.cityTextView);
        mEmailContainer = mView.findViewById(R.id.emailContainer);
        mEmailTextView = mView.findViewById(R.id.emailTextView);
        mWhatsappContainer = mView.findViewById(R.id.whatsappContainer);
        mWhatsappTextView = mView.findViewById(R.id.whatsappTextView);
        mTelegramContainer = mView.findViewById(R.id.telegramContainer);
        mTelegramTextView = mView.findViewById(R.id.telegramTextView);
        mMobileContainer = mView.findViewById(R.id.mobileContainer);
        mMobilephoneTextView = mView.findViewById(R.id.mobilephoneTextView);
        mPhoneContainer = mView.findViewById(R.id.phoneContainer);
        mPhoneTextView = mView.findViewById(R.id.phoneTextView);

        return mView;
    }

    // Display received from the data source in the corresponding fragment fields
    private void bindViews() {
        // Every step of binding runs inside this try. Any exception, such as a null context after
        // detach, is printed and binding stops partway, leaving the rows it already set.
        try {
            String country = null;
            String city = null;
            String email = null;
            String whatsApp = null;
            String telegram = null;
            String mobilePhone = null;
            String company = null;
            String post = null;
            String phone = null;
            // Converts 7 dp to whole pixels for the avatar's rounded corners. At density 2.0 this
            // is 14.0, which becomes 14 px; at density 1.5 it is 10.5, which intValue truncates to
            // 10 px.
            int cornerRadius = Float.valueOf(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();

            // Prefix for avatar paths that are not absolute web addresses.
            String apiHost = AuxManager.getInstance(mContext).getApiHost();
            AuxManager.getInstance(mContext).getDesiredLanguage();

            String avatarUrl = this.mVisitor != null ? this.mVisitor.getAvatar() : null;
            String fullname = this.mVisitor != null ? this.mVisitor.getFullName() : null;

            // Display or hide fragment fields if visitor is available
            if (this.mVisitor != null) {
                // The raw values are copied into locals here; the local phone and messenger values
                // may be rewritten further down without touching the Visitor object.
                country = this.mVisitor.getCountry();
                city = this.mVisitor.getCity();
                email = this.mVisitor.getEmail();
                whatsApp = this.mVisitor.getWhatsApp();
                telegram = this.mVisitor.getTelegram();
                mobilePhone = this.mVisitor.getMobilePhone();
                company = this.mVisitor.getCompany();
                post = this.mVisitor.getPost();
                phone = this.mVisitor.getPhone();

                // Display or hide fragment fields if available
                if (this.mVisitor.getViewContacts() != null) {
                    // Each flag is a case-insensitive substring test on the same string. "email,
                    // whatsapp" turns on only isShowEmail and isShowWhatsApp. A value such as
                    // "MOBILE_PHONE" contains both "MOBILE" and "PHONE", so it turns on
                    // isShowMobile and isShowPhone together.
                    isShowWhatsApp = this.mVisitor.getViewContacts().toUpperCase().contains("WHATSAPP");
                    isShowTelegram = this.mVisitor.getViewContacts().toUpperCase().contains("TELEGRAM");
                    isShowEmail = this.mVisitor.getViewContacts().toUpperCase().contains("EMAIL");
                    isShowMobile = this.mVisitor.getViewContacts().toUpperCase().contains("MOBILE");
                    isShowPhone = this.mVisitor.getViewContacts().toUpperCase().contains("PHONE");
                }
            } else {
                // If there is no visitor - hide all fragment fields
                mCityTitleTextView.setVisibility(View.GONE);
                mCityTextView.setVisibility(View.GONE);
                mCountryTitleTextView.setVisibility(View.GONE);
                mCountryTextView.setVisibility(View.GONE);
                mEmailContainer.setVisibility(View.GONE);
                mWhatsappContainer.setVisibility(View.GONE);
                mTelegramContainer.setVisibility(View.GONE);
                mMobileContainer.setVisibility(View.GONE);
                mAddToContactsButton.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.GONE);
            }

            // Set avatar by visitor url
            if (!TextUtils.isEmpty(avatarUrl)) {

                if (!avatarUrl.toLowerCase().startsWith("http://") && !avatarUrl.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext)
                            .load(apiHost + avatarUrl)
                            .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(cornerRadius)))
                            .into(mAvatarImageView);
                } else {
                    Glide.with(mContext)
                            .load(avatarUrl)
                            .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(cornerRadius)))
                            .into(mAvatarImageView);
                }
            } else {
                // With no avatar, the bundled placeholder goes through the same CenterInside plus
                // rounded-corner transformation, so it looks the same as a real avatar.
                Glide.with(mContext).
                        load(mContext.getDrawable(R.drawable.no_image)).
                        transform(new MultiTransformation(new CenterInside(), new RoundedCorners(cornerRadius))).
                        into(mAvatarImageView);
            }

            // Display visitor name
            mFullnameTextView.setText(fullname);

            // Display visitor post if available
            if (!TextUtils.isEmpty(post)) {
                mPostTextView.setText(post);
                mPostTextView.setVisibility(View.VISIBLE);
            } else {
                mPostTextView.setVisibility(View.GONE);
            }

            // Display visitor company if available
            if (!TextUtils.isEmpty(company)) {
                mCompanyNameTextView.setText(company);
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }

            // Display visitor country if available
            if (!TextUtils.isEmpty(country)) {
                // Country and city hide both their value and their title label when the value is
                // empty; the labels are only shown together with a value.
                mCountryTextView.setText(country);
            } else {
                mCountryTextView.setVisibility(View.GONE);
                mCountryTitleTextView.setVisibility(View.GONE);
            }

            // Display visitor city if available
            if (!TextUtils.isEmpty(city)) {
                mCityTextView.setText(city);
            } else {
                mCityTextView.setVisibility(View.GONE);
                mCityTitleTextView.setVisibility(View.GONE);
            }

            // Display or hide fragment fields if email is available
            if (isShowEmail && !TextUtils.isEmpty(email)) {
                // Shown only when "EMAIL" is in the visibility string and the address is
                // non-empty; Linkify turns the text into a tappable mail link.
                mEmailTextView.setText(email);
                Linkify.addLinks(mEmailTextView, Linkify.EMAIL_ADDRESSES);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }

            // Display or hide fragment fields if whatsapp is available
            if (isShowWhatsApp && !(TextUtils.isEmpty(whatsApp) && TextUtils.isEmpty(mobilePhone))) {
                // The surrounding condition guarantees that at least one of whatsApp and
                // mobilePhone is non-empty, so the fallback to the mobile number never leaves
                // whatsApp null.
                if (TextUtils.isEmpty(whatsApp)) whatsApp = mobilePhone;
                // Strips spaces, parentheses, commas, dots and whitespace control characters, then
                // drops the plus signs when the number starts with one. For example, "+7 (912)
                // 345.67.89" becomes "+79123456789" and then "79123456789". Hyphens are kept.
                whatsApp = whatsApp.replaceAll("[ (),.\n\r\t]", "");
                if (whatsApp.indexOf("+") == 0) whatsApp = whatsApp.replaceAll("\\+", "");

                mWhatsappTextView.setText(whatsApp);
                mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is built from the text shown on screen, so it uses the
                        // normalized number. If no app can open the link, the exception is caught
                        // and printed and the tap does nothing.
                        String url = "https://api.whatsapp.com/send?phone="+ mWhatsappTextView.getText();
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mWhatsappContainer.setVisibility(View.GONE);
            }

            // Display or hide fragment fields if telegram is available
            if (isShowTelegram && !(TextUtils.isEmpty(telegram) && TextUtils.isEmpty(mobilePhone))) {
                // Same fallback to the mobile number as for WhatsApp; the condition above keeps
                // telegram from being null here.
                if (TextUtils.isEmpty(telegram)) telegram = mobilePhone;

                //transform telegram number to right format
                telegram = telegram.replaceAll("[ (),.\n\r\t]", "");
                // Only a value made entirely of digits and plus signs that does not already start
                // with "+" gets a leading "+": "79123456789" becomes "+79123456789". A username
                // such as "some_user" fails the match and stays unchanged, so the link below
                // points at that username.
                if (telegram.matches("[0-9+]+") && telegram.indexOf("+") != 0) {
                    telegram = "+" + telegram;
                }

                mTelegramTextView.setText(telegram);
                mTelegramTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with WhatsApp, the link uses the displayed, normalized text, and a
                        // failure to open it is only printed.
                        String url = "https://t.me/"+ mTelegramTextView.getText();
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mTelegramContainer.setVisibility(View.GONE);
            }

            // Display or hide fragment fields if visitor mobile phone number is available
            if (isShowMobile && !TextUtils.isEmpty(mobilePhone)) {
                mMobilephoneTextView.setText(mobilePhone);
                // The ".*" pattern offers the whole text as one candidate. The phone match filter
                // rejects it if it has too few digits, and the transform filter keeps only digits
                // and "+" before the tel: scheme is added. LinkMovementMethod makes the resulting
                // link respond to taps.
                final Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                mMobilephoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mMobilephoneTextView, Linkify.ALL);
                Linkify.addLinks(mMobilephoneTextView, pattern, "tel:",
                        Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            } else {
                mMobileContainer.setVisibility(View.GONE);
            }

            // Display or hide fragment fields if visitor phone number is available
            if (isShowPhone && !TextUtils.isEmpty(phone)) {
                mPhoneTextView.setText(phone);
                // Same linking as the mobile number, applied to the landline value.
                final Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                mPhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mPhoneTextView, Linkify.ALL);
                Linkify.addLinks(mPhoneTextView, pattern, "tel:",
                        Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            } else {
                mPhoneContainer.setVisibility(View.GONE);
            }

            // Hide add to contacts button if there is no visitor
            if (this.mVisitor == null) {
                mAddToContactsButton.setVisibility(View.GONE);
            }

            // The listener is attached even when the button is hidden. It is the only path in this
            // fragment that starts addToAddressBook, apart from the permission callback.
            mAddToContactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToAddressBook();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Add contact information about the visitor with whom
    // the fragment is associated to the address book (in the phone settings)
    private void addToAddressBook() {

        // Without WRITE_CONTACTS, checkPermissions starts a request and returns false, so nothing
        // is written now. The insert is retried from onRequestPermissionsResult if the user grants
        // the permission.
        if (!checkPermissions(getActivity())) {
            return;
        }

        // mVisitor is used without a null check; bindViews hides the button whenever mVisitor is
        // null.
        String fullname = mVisitor.getFullName();
        String mobilePhone = mVisitor.getMobilePhone();
        String email = mVisitor.getEmail();
        String company = mVisitor.getCompany();
        String post = mVisitor.getPost();

        // The operations run as one batch. Each data row below refers back to the id produced by
        // operation index 0, so the raw-contact insert must stay first in the list.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // A null account type and name create a contact that belongs to no sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Each data row is added only when its value is non-empty, so a visitor with no details
        // still produces a bare raw contact with no rows.
        if (!TextUtils.isEmpty(fullname)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullname)
                    .build());
        }

        if (!TextUtils.isEmpty(mobilePhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobilePhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        if (!TextUtils.isEmpty(email)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The organization row needs both company and post; a visitor with only one of the two
        // gets no organization row. DATA2 is the column behind Organization.TYPE, so the two type
        // calls write the same work type.
        if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(post)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, post)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // The toast shows success only if the whole batch is applied; on any exception it shows
        // the exception's message instead.
        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(mContext, mContext.getString(R.string.visitor_details_add_to_contacts_completed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            String toastText = "Exception: " + e.getMessage();
            Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onAttach has already run by now, so mContext and mDatabaseManager are available for the
        // lookup below.
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle bundle = getArguments();
        // Without arguments nothing is loaded or bound, and the inflated layout stays as it is.
        if (bundle == null)
            return;

        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);
        // getLong returns 0 when the key is missing.
        long visitorId = bundle.getLong(VISITOR_ID_BUNDLE_KEY);

        String appLang = AuxManager.getInstance(mContext).getDesiredLanguage();
        VisitorProvider dataSource = new VisitorProvider(mDatabaseManager.getDb(), appLang);
        this.mVisitor = dataSource.selectByVisitorId(visitorId);

        this.bindViews();
    }

    /**
     * Whether or not a rationale should be shown, it asks for WRITE_CONTACTS with request code 0.
     * It returns false while the request is pending, so callers must stop and wait for
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_CONTACTS"))
            {
                requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 0);
            }
            else
            {
                requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 0);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any first result that is granted triggers
        // addToAddressBook. An empty result array, as when the request is interrupted, throws
        // inside the try and is only printed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            //region Permission result for add to contacts
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                addToAddressBook();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for Glide, resources, toasts and the content resolver; it is cleared again in
        // onDetach.
        this.mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        // Callback request to the main form
        try {
            // The host must implement MainFragmentInterface. A failed cast is rethrown with a
            // message that names the host, and the user GUID from the host selects which user's
            // database is opened.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException ex) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // After detach, mContext is null, so a bind would fail inside the try in bindViews.
        mContext = null;
        mCallbackListener = null;
    }

    // --------------------------------------------------------------------------------------------

    public void onActionSearch(String searchText) {
        if (!isVisible())
            return;
    }

    // Completing synchronization, update information about visitor
    public void onSyncCompleted() {

        // Skipped when the fragment is not attached, since the context and database manager may
        // not be available then.
        if (!isAdded())
            return;

        // Refresh data after synchronization: the visitor is read again from the database
        if (getArguments() != null)
            this.mVisitor = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage())
                    .selectByVisitorId(getArguments().getLong(VISITOR_ID_BUNDLE_KEY));
        // Rebinds even when there are no arguments, reusing whichever visitor is already loaded.
        this.bindViews();
    }
    // --------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's search control while the details are on screen.
        if (mCallbackListener != null)
            mCallbackListener.setSearchVisibility(false);

        // The host is cast to MainActivity to turn on the up button and set the title; onPause
        // turns the button off again.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.fragment_visitor_details));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only a MainActivity host switches back to the visitor list. The method returns false in
        // every case, so the menu event also continues to the activity's own handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentActivity fragmentActivity = this.getActivity();
                if (fragmentActivity != null) {
                    if (fragmentActivity instanceof MainActivity) {
                        ((MainActivity) fragmentActivity).showVisitorsFragment();
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

}
