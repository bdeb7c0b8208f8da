/*
 * Shows one speaker's details. onActivityCreated reads the speaker id from the arguments and loads
 * the speaker. When the speaker has a positive user id, it also loads the linked visitor record
 * through the providers. bindViews then fills the header, description, location and contact cards.
 * A contact card appears only when the visitor's view-contacts string names that channel and a
 * value exists, and the same flags decide which fields the add-to-contacts button writes to the
 * device address book. Writing contacts first asks for the WRITE_CONTACTS permission and resumes
 * from onRequestPermissionsResult once it is granted.
 */
package com.dranomex.leader.biot.fragments;

import android.Manifest;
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
import com.dranomex.leader.biot.providers.Speaker;
import com.dranomex.leader.biot.providers.SpeakerProvider;
import com.dranomex.leader.biot.providers.Visitor;
import com.dranomex.leader.biot.providers.VisitorProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The host must be a MainActivity that implements ExpositionFragment.MainFragmentInterface:
 * onAttach casts the context to the interface, and onResume and onPause cast getActivity() to
 * MainActivity.
 */
public class SpeakerDetailsFragment extends Fragment {

    private final static String LOG_TAG = "SpeakerDetailsFragment";

    private Context mContext;
    /**
     * Inflated once and then reused, so a fragment that comes back from the back stack keeps the
     * same view tree instead of inflating a new one.
     */
    private View mView;
    /**
     * The host activity, cast in onAttach; it supplies the user GUID that selects the database and
     * toggles the search control. onDetach clears it, which is why onResume checks it for null.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Obtained in onAttach for the current user GUID; both providers query through its database,
     * so it must be set before onActivityCreated or onSyncCompleted runs.
     */
    private DatabaseManager mDatabaseManager;

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the up arrow that onResume enabled, so the next screen does not inherit it.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * Set in bindViews from the visitor's view-contacts string and left false when there is no
     * visitor or that string is null. Besides gating each contact card, the flags are passed to
     * addToAddressBook, so only channels the speaker chose to show are saved.
     */
    private boolean isShowWhatsApp = false;
    private boolean isShowTelegram = false;
    private boolean isShowEmail = false;
    private boolean isShowMobile = false;
    private boolean isShowPhone = false;

    public static final String SPEAKER_ID_BUNDLE_KEY = "speakerId";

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
    private TextView mDescriptionTextView;
    private CardView mPhoneContainer;
    private TextView mPhoneTextView;

    /**
     * Puts the id in the arguments bundle rather than a field so it survives fragment recreation;
     * onActivityCreated and onSyncCompleted read it back under SPEAKER_ID_BUNDLE_KEY.
     */
    public static SpeakerDetailsFragment newInstance(long speakerId) {
        Bundle args = new Bundle();
        args.putLong(SPEAKER_ID_BUNDLE_KEY, speakerId);
        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs an empty public constructor to recreate the fragment; callers use
     * newInstance to supply the speaker id.
     */
    public SpeakerDetailsFragment() {
    }

    /**
     * Loaded in onActivityCreated and reloaded in onSyncCompleted. mVisitor stays null unless the
     * speaker has a positive user id with a matching visitor row, and a null visitor makes
     * bindViews hide every contact-related view.
     */
    private Speaker mSpeaker;
    private Visitor mVisitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        }

        // The lookups run on every call, even when mView was reused, so the fields always point
        // into the tree that is returned.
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
        mDescriptionTextView = mView.findViewById(R.id.descriptionTextView);
        mPhoneContainer = mView.findViewById(R.id.phoneContainer);
        mPhoneTextView = mView.findViewById(R.id.phoneTextView);

        return mView;
    }

    /**
     * Copies mSpeaker and mVisitor into the views. It needs the view fields set by onCreateView
     * and needs mContext, and it is called only from onActivityCreated and onSyncCompleted. All
     * steps sit in one try block, so an exception leaves the remaining views as they were and is
     * only printed.
     */
    private void bindViews() {
        try {
            // Converts 7dp to pixels for the rounded avatar corners; at density 2.0 this gives
            // 14.0, and intValue drops any fraction.
            Float radiusF = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, mContext.getResources().getDisplayMetrics());
            int radius = radiusF.intValue();

            String apiHost = AuxManager.getInstance(mContext).getApiHost();
            String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

            String image = mSpeaker.getImage();
            // Name and description come from the speaker in the chosen language. Every other text
            // field comes from the linked visitor and stays null when there is no visitor.
            String description = mSpeaker.getLocalizedDescription(desiredLanguage);
            String fullname = mSpeaker.getLocalizedName(desiredLanguage);
            String country = null;
            String city = null;
            String email = null;
            String whatsapp = null;
            String telegram = null;
            String mobile = null;
            String company = null;
            String post = null;
            String phone = null;
            if (mVisitor != null) {
                country = mVisitor.getCountry();
                city = mVisitor.getCity();
                email = mVisitor.getEmail();
                whatsapp = mVisitor.getWhatsApp();
                telegram = mVisitor.getTelegram();
                mobile = mVisitor.getMobilePhone();
                company = mVisitor.getCompany();
                post = mVisitor.getPost();
                phone = mVisitor.getPhone();

                // The test is a case-insensitive substring match on the whole string, so
                // separators and order do not matter: "email, WhatsApp" sets isShowEmail and
                // isShowWhatsApp and leaves the others false.
                if (mVisitor.getViewContacts() != null) {
                    isShowWhatsApp = mVisitor.getViewContacts().toUpperCase().contains("WHATSAPP");
                    isShowTelegram = mVisitor.getViewContacts().toUpperCase().contains("TELEGRAM");
                    isShowEmail = mVisitor.getViewContacts().toUpperCase().contains("EMAIL");
                    isShowMobile = mVisitor.getViewContacts().toUpperCase().contains("MOBILE");
                    isShowPhone = mVisitor.getViewContacts().toUpperCase().contains("PHONE");
                }
            } else {
                // Without a visitor there is nothing for the location rows, contact cards or
                // address-book button to show, so they are hidden up front.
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

            if (!TextUtils.isEmpty(image)) {
                if (!image.toLowerCase().startsWith("http://") &&
                        !image.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext)
                            .load(apiHost + image)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                            .into(mAvatarImageView);
                } else {
                    Glide.with(mContext)
                            .load(image)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                            .into(mAvatarImageView);
                }
            } else {
                // With no image, the bundled placeholder is loaded with the same centre-inside and
                // rounded-corner transforms, so every avatar has the same shape.
                Glide.with(mContext)
                        .load(mContext.getDrawable(R.drawable.no_image))
                        .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                        .into(mAvatarImageView);
            }


            mFullnameTextView.setText(fullname);
            if (!TextUtils.isEmpty(post)) {
                mPostTextView.setText(post);
                mPostTextView.setVisibility(View.VISIBLE);
            } else {
                mPostTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(company)) {
                mCompanyNameTextView.setText(company);
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(description)) {
                mDescriptionTextView.setText(description);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }
            // Each title label is hidden together with its value, so an empty country or city
            // leaves no heading without text under it.
            if (!TextUtils.isEmpty(country)) {
                mCountryTextView.setText(country);
            } else {
                mCountryTextView.setVisibility(View.GONE);
                mCountryTitleTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(city)) {
                mCityTextView.setText(city);
            } else {
                mCityTextView.setVisibility(View.GONE);
                mCityTitleTextView.setVisibility(View.GONE);
            }

            // The card needs both the visitor's show flag and a non-empty value; Linkify turns the
            // address into a mailto link.
            if (isShowEmail && !TextUtils.isEmpty(email)) {
                mEmailTextView.setText(email);
                Linkify.addLinks(mEmailTextView, Linkify.EMAIL_ADDRESSES);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }

            // Shown when WhatsApp is allowed and either the WhatsApp value or the mobile number
            // exists; the WhatsApp value wins and the mobile number is the fallback.
            if (isShowWhatsApp && !(TextUtils.isEmpty(whatsapp) && TextUtils.isEmpty(mobile))) {
                String whatsappNumber = TextUtils.isEmpty(whatsapp) ? mobile : whatsapp;
                // Strips spaces, parentheses, commas, dots and line whitespace; a leading plus
                // then removes every plus sign. Example: "+7 (900) 123-45" becomes "+7900123-45"
                // and then "7900123-45"; hyphens are kept.
                whatsappNumber = whatsappNumber.replaceAll("[ (),.\n\r\t]", "");
                if (whatsappNumber.indexOf("+") == 0) {
                    whatsappNumber = whatsappNumber.replaceAll("\\+", "");
                }
                mWhatsappTextView.setText(whatsappNumber);
                mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the number back from the text view, so the URL uses the
                        // cleaned number shown on screen; a failure to start an activity is only
                        // printed.
                        String url = "https://api.whatsapp.com/send?phone=" + mWhatsappTextView.getText();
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

            if (isShowTelegram && !(TextUtils.isEmpty(telegram) && TextUtils.isEmpty(mobile))) {
                // Falls back to the mobile number exactly as WhatsApp does and strips the same
                // characters.
                String telegramNumber = TextUtils.isEmpty(telegram) ? mobile : telegram;
                telegramNumber = telegramNumber.replaceAll("[ (),.\n\r\t]", "");
                // Only a value made purely of digits and plus signs is treated as a phone number
                // and given a leading plus. For example, "7 900 123" becomes "7900123" and then
                // "+7900123"; anything else, such as a username, is kept unchanged.
                if (telegramNumber.matches("[0-9+]+")) {
                    if (telegramNumber.indexOf("+") != 0) {
                        telegramNumber = "+" + telegramNumber;
                    }
                }
                mTelegramTextView.setText(telegramNumber);
                mTelegramTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the t.me link from the displayed text, so it is the normalised
                        // value that gets opened.
                        String url = "https://t.me/" + mTelegramTextView.getText();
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

            if (isShowMobile && !TextUtils.isEmpty(mobile)) {
                mMobilephoneTextView.setText(mobile);
                // ".*" matches the whole text; in the second addLinks call, the phone match and
                // transform filters decide whether it becomes a link and rewrite it into the tel:
                // target.
                Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                // Without LinkMovementMethod the spans added by Linkify would not respond to
                // taps.
                mMobilephoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // Linkify.ALL runs first to pick up web, email and phone patterns; the custom
                // pattern call below then lays a tel: link over the whole text.
                Linkify.addLinks(mMobilephoneTextView, Linkify.ALL);
                Linkify.addLinks(mMobilephoneTextView, pattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            } else {
                mMobileContainer.setVisibility(View.GONE);
            }

            if (isShowPhone && !TextUtils.isEmpty(phone)) {
                mPhoneTextView.setText(phone);
                // Links the work phone the same way as the mobile card.
                Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                mPhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mPhoneTextView, Linkify.ALL);
                Linkify.addLinks(mPhoneTextView, pattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            } else {
                mPhoneContainer.setVisibility(View.GONE);
            }

            if (mVisitor == null) {
                mAddToContactsButton.setVisibility(View.GONE);
            }

            // The listener is set even when the button is hidden. Taps only arrive when a visitor
            // exists, which the static helper needs because it reads its fields from the visitor.
            mAddToContactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToAddressBook();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once while the permission is missing; the request started inside the check leads
     * back here through onRequestPermissionsResult when granted. The show flags are passed so
     * hidden channels are not written.
     */
    private void addToAddressBook() {
        if (!checkAddrBookPermissions(getActivity()))
            return;

        addToAddressBook(mContext, mVisitor, isShowMobile, isShowPhone, isShowEmail);
    }

    /**
     * Unpacks the visitor's full name, numbers, email, company and post into the string overload;
     * visitor must be non-null.
     */
    public static void addToAddressBook(Context context,
                                        Visitor visitor,
                                        boolean addMobilePhone,
                                        boolean addPhone,
                                        boolean addEmailAddress) {
        addToAddressBook(
                context,
                visitor.getFullName(),
                visitor.getMobilePhone(),
                visitor.getEmail(),
                visitor.getCompany(),
                visitor.getPost(),
                visitor.getPhone(),
                addMobilePhone,
                addPhone,
                addEmailAddress
        );
    }

    /**
     * Builds one batch of inserts and applies it in a single applyBatch call. Success and failure
     * are both reported with a Toast, and the failure Toast shows the exception message.
     */
    public static void addToAddressBook(Context context,
                                        String displayName,
                                        String mobilePhone,
                                        String emailAddress,
                                        String company,
                                        String post,
                                        String phone,
                                        boolean addMobilePhone,
                                        boolean addPhone,
                                        boolean addEmailAddress) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // This raw-contact insert must stay at index 0, because every data row below uses
        // withValueBackReference(RAW_CONTACT_ID, 0) to take the id this first operation produces.
        // The null account type and name create a contact that is not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Each data row is added only when its value is non-empty, so a visitor with only a name
        // yields a two-operation batch.
        if (!TextUtils.isEmpty(displayName)) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                            .build());
        }

        // The mobile number is stored as TYPE_MOBILE and the other phone as TYPE_WORK, so both can
        // sit on one contact.
        if (addMobilePhone && !TextUtils.isEmpty(mobilePhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobilePhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        if (addPhone && !TextUtils.isEmpty(phone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());
        }

        if (addEmailAddress && !TextUtils.isEmpty(emailAddress)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The organization row needs both company and post; either one alone writes nothing about
        // the employer.
        if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(post)) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, post)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        try {
            // Runs on the calling thread; RemoteException and OperationApplicationException from
            // the provider land in the catch.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(context, context.getString(R.string.visitor_details_add_to_contacts_completed),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Exception: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        // Without arguments there is no speaker id, so nothing is loaded or bound and the options
        // menu stays off.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // Enables onOptionsItemSelected so the up arrow reaches this fragment.
        setHasOptionsMenu(true);

        long speakerId = getArguments().getLong(SPEAKER_ID_BUNDLE_KEY);

        // Select Speaker.
        SpeakerProvider speakerProvider = new SpeakerProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        mSpeaker = speakerProvider.selectBySpeakerId(speakerId);

        // A null or non-positive user id means the speaker has no visitor account, which leaves
        // mVisitor null and the contact views hidden.
        if (mSpeaker.getUserId() != null && mSpeaker.getUserId() > 0) {
            // Select Visitor.
            VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            mVisitor = visitorProvider.selectByUserId(mSpeaker.getUserId());
        }

        bindViews();
    }

    /**
     * Returns true only when WRITE_CONTACTS is already granted. Otherwise both branches send the
     * same request with code 0 and return false, so the caller stops and waits for
     * onRequestPermissionsResult.
     */
    public boolean checkAddrBookPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_CONTACTS)) {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        0);

            } else {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        0);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is accepted; the only request this fragment makes uses 0. On
        // cancellation, reading grantResults[0] throws and the catch swallows it, so nothing is
        // written.
        try {
            // if request is cancelled, the result arrays are empty.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToAddressBook();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for Glide, resources and the managers; it is cleared in onDetach.
        mContext = context;

        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            // Fails fast with a clearer message when the host does not implement the interface;
            // the database is opened for the user GUID the host reports.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        // mDatabaseManager is kept, but mContext is null from here on, so bindViews and onResume
        // depend on the fragment being attached.
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String query) {
        if (!isVisible()) return;
    }

    public void onSyncCompleted() {
        // Reloads the speaker and its linked visitor from the database, then rebinds.
        if (!isAdded()) return;
        // Without arguments, the previous speaker and visitor are kept and simply rebound.
        if (getArguments() != null) {
            String language = AuxManager.getInstance(mContext).getDesiredLanguage();
            mSpeaker = new SpeakerProvider(mDatabaseManager.getDb(), language).selectBySpeakerId(getArguments().getLong(SPEAKER_ID_BUNDLE_KEY));
            // A missing speaker, or one without a positive user id, resets mVisitor to null, so
            // bindViews hides the contact views on rebind.
            mVisitor = mSpeaker != null && mSpeaker.getUserId() != null && mSpeaker.getUserId() > 0
                    ? new VisitorProvider(mDatabaseManager.getDb(), language).selectByUserId(mSpeaker.getUserId()) : null;
        }
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is null after onDetach; when it is present, the host's search control is
        // hidden for this screen.
        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(false);
        }

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Sets the title and turns on the up arrow that onPause switches off again.
        actionBar.setTitle(mContext.getResources().getString(R.string.fragment_speaker_details));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow; the speakers list replaces this screen only when the
        // host is MainActivity.
        if (id == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).showSpeakersFragment();
            }
        }

        // Returns false even after handling home, so the event still passes on to other handlers.
        return false;
    }
}
