/*
 * Fills a RecyclerView with one header row for a meeting's contact profile, followed by one row
 * per meeting item (image, file link or message). Adapter position 0 is always the header (view
 * type 3), and position p > 0 maps to list index p - 1, so the item count is the list size plus
 * one. Every row type shares one ViewHolder whose fields stay null when the inflated layout lacks
 * that id. The header is built by loadCodeUserProfile from the profile's JSON message and
 * directory lookups, and image clicks assume the Context is a FragmentActivity.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.dialogs.ShowImageDialog;
import com.dranomex.leader.biot.providers.CodeUserProfile;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class MeetExtRecyclerViewAdapter extends RecyclerView.Adapter<MeetExtRecyclerViewAdapter.ViewHolder> {

    private static final boolean SHOW_DEBUG_INFO = false;

    private ArrayList<ManagerMeetExt> mManagerMeetExtArrayList;
    /**
     * List size captured once in the constructor; later changes to the list returned by
     * getManagerMeetExtArrayList do not change getItemCount.
     */
    private Integer mCellsCount;
    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private Boolean mIsVisitorMode;
    private CodeUserProfile mCodeUserProfile;
    private ManagerMeet mManagerMeet;

    /**
     * Rounded-corner radius in pixels, used by every Glide transform here.
     */
    private int mCornerRadius = 7;
    private Spannable mSpannable;

    public MeetExtRecyclerViewAdapter(Boolean isVisitorMode, CodeUserProfile codeUserProfile, ArrayList<ManagerMeetExt> ManagerMeetExtArrayList, Context context, DatabaseManager databaseManager, ManagerMeet meet) {
        mIsVisitorMode = isVisitorMode;
        mCodeUserProfile = codeUserProfile;
        mManagerMeetExtArrayList = ManagerMeetExtArrayList;
        mCellsCount = ManagerMeetExtArrayList.size();
        mContext = context;
        mDatabaseManager = databaseManager;
        mManagerMeet = meet;

        // Converts 7 dp to pixels and truncates, e.g. density 1.5 gives 10.5, stored as 10;
        // density 2.0 gives 14.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();

    }

    /**
     * Takes a list index, not an adapter position: unlike getItem it applies no -1 offset for the
     * header row.
     */
    public ManagerMeetExt getMeetExtByPosition(int position) {
        return mManagerMeetExtArrayList.get(position);
    }

    public ArrayList<ManagerMeetExt> getManagerMeetExtArrayList() {
        return mManagerMeetExtArrayList;
    }

    /**
     * viewType comes from getItemViewType: 1 is image, 2 is file, 3 is the header, and any other
     * value falls to the message layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_img, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_file, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart_details, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_msg, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Image rows open the image in ShowImageDialog on tap, keyed by the item's internal
            // id, whichever source the picture came from.
            if (getItemViewType(position) == 1) {
                String fileUrl = getItem(position).getFileUrl();
                String filePath = getItem(position).getFilePath();
                // Both the placeholder and the loaded image are sized to the intrinsic size of the
                // no_image drawable, so every image cell matches it.
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.no_image);
                int defaultImageHeight = drawable.getIntrinsicHeight();
                int defaultImageWidth = drawable.getIntrinsicWidth();
                // A copy on local storage is preferred; otherwise Glide loads the remote URL, and
                // a missing or failed load shows no_image.
                if (new File(filePath).exists()) {
                    File file = new File(filePath);
                    Glide
                            .with(mContext)
                            .load(file)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .override(defaultImageWidth, defaultImageHeight)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                            .into(holder.mImageView);
                    holder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle dialogArgs = new Bundle();
                            dialogArgs.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                            ShowImageDialog dialog = ShowImageDialog.newInstance(dialogArgs);
                            // The cast requires mContext to be a FragmentActivity; any other
                            // Context throws inside the click handler.
                            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                        }
                    });
                } else {
                    Glide
                            .with(mContext)
                            .load(fileUrl)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .override(defaultImageWidth, defaultImageHeight)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                            .into(holder.mImageView);
                    holder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle dialogArgs = new Bundle();
                            dialogArgs.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                            ShowImageDialog dialog = ShowImageDialog.newInstance(dialogArgs);
                            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                        }
                    });
                }
            }

            // File rows show the message text underlined as a link and open fileUrl with an
            // ACTION_VIEW intent on tap.
            if (getItemViewType(position) == 2) {
                SpannableString spanString = new SpannableString(getItem(position).getMsg());
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                holder.mTextView.setText(spanString);
                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fileUrl = getItem(position).getFileUrl();
                        try {
                            // Failures here, such as no app handling the URI, are only printed, so
                            // a tap can do nothing.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // The header returns early, so it skips the message and date binding below that every
            // other row type goes through.
            if (getItemViewType(position) == 3) {
                bindViewHolderInfo(holder);
                return;
            }

            // Html.fromHtml ignores plain newlines, so they become <br/> tags to keep line breaks,
            // e.g. "a\nb" renders on two lines.
            String s = getItem(position).getMsg();
            if (!TextUtils.isEmpty(s))
                s = s.replaceAll("\n", "<br/>");

            holder.mTextView.setText(Html.fromHtml(s));

            // Relative time with minute resolution; dates up to three days old read like "5
            // minutes ago", older ones switch to a date plus time.
            holder.mMeetExtTextView.setText(
                    DateUtils.getRelativeDateTimeString(
                            mContext,
                            getItem(position).getDateCheck(),
                            DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS * 3,
                            0));
        } catch (Exception ex) {
            // Any failure, such as a null view in a layout without that id, stops binding this
            // row, and views set before it keep their values.
            ex.printStackTrace();
        }
    }

    /**
     * Binds the header: profile fields first, then a two-line debug text with the cart GUID and
     * the meeting's id and internal id.
     */
    private void bindViewHolderInfo(final ViewHolder holder) {
        // Name and company are cleared first because loadCodeUserProfile can return before setting
        // them.
        holder.mVisitorNameTextView.setText(null);
        holder.mCompanyTextView.setText(null);
        loadCodeUserProfile(holder, holder.mLinearLayout, mIsVisitorMode);

        try {
            String codeLine = "Код: " + mManagerMeet.getCartGuid();
            // The meeting ids are shown as "id/internalId", e.g. 42 and 7 give "42/7".
            String meetIdLine = "ID встречи: " + String.valueOf(mManagerMeet.getId()) + "/" + String.valueOf(mManagerMeet.getInternalId());
            holder.mDebugTextView.setText(codeLine + "\n" + meetIdLine);
        } catch (Exception ex) {
            // If the meeting is null or a getter throws, the exception message takes the place of
            // the debug text.
            holder.mDebugTextView.setText(ex.getMessage());
        }
    }

    /**
     * One extra row for the header at position 0; an empty list still shows the header.
     */
    @Override
    public int getItemCount() {
        return mCellsCount + 1;
    }

    /**
     * Adapter position to list index: position 1 is list item 0, and position 0 must not be
     * passed.
     */
    public ManagerMeetExt getItem(int position) {
        return mManagerMeetExtArrayList.get(position - 1);
    }

    /**
     * Position 0 is always type 3; other rows use the item's type cast to int, so an item whose
     * type is 3 would get the header layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 3;
        else
            return (int) mManagerMeetExtArrayList.get(position - 1).getType();
    }

    /**
     * One holder for all four layouts; each field is looked up by id and stays null when that
     * layout has no such view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
        public TextView mMeetExtTextView;
        public TextView mDebugTextView;

        public TextView mVisitorNameTextView;
        public TextView mCompanyTextView;
        public TextView mPhoneTextView;
        public TextView mEmailTextView;
        public LinearLayout mLinearLayout;
        public CardView mPhoneContainer;
        public CardView mEmailContainer;
        public TextView mMobilePhoneTextView;
        public LinearLayout mEmptyLinearLayout;
        public ImageView mAvatarImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.email_text_view);
            mMeetExtTextView = (TextView) view.findViewById(R.id.meetExtDate);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mDebugTextView = (TextView) view.findViewById(R.id.debugTextView);

            mVisitorNameTextView = (TextView) view.findViewById(R.id.visitorNameTextView);
            mCompanyTextView = (TextView) view.findViewById(R.id.companyTextView);
            mEmailTextView = (TextView) view.findViewById(R.id.emailTextView);
            mMobilePhoneTextView = (TextView) view.findViewById(R.id.mobilePhoneTextView);
            mPhoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            mEmptyLinearLayout = (LinearLayout) view.findViewById(R.id.emptyLinearLayout);
            mEmailContainer = (CardView) view.findViewById(R.id.emailLinearLayout);
            mPhoneContainer = (CardView) view.findViewById(R.id.mobilePhoneLinearLayout);
            mAvatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        }
    }

    /**
     * Fills the header from mCodeUserProfile. Outside visitor mode, a missing profile or message
     * shows the empty stub. In visitor mode, a non-exhibitor profile gets a single "not exhibitor"
     * line, and an exhibitor or unknown-status profile without a message hides every profile view.
     * Otherwise the message is parsed as JSON with a FIELDNAMES object (key to label) and a
     * RECORDITEMS object (key to value).
     */
    private void loadCodeUserProfile(ViewHolder holder, LinearLayout mLinearLayout, boolean isVisitorMode) {
        TextView textView;
        // 8 dp in pixels, used as the bottom gap under each generic value row.
        int paddingBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();

        try {
            // In visitor mode mCodeUserProfile is read without a null check below, so a null
            // profile throws and ends in the outer catch.
            if (!isVisitorMode && (mCodeUserProfile == null || mCodeUserProfile.getMessage() == null)) {
                setStubHidden(holder, false);
                return;
            }

            TextView mVisitorNameTextView = holder.mVisitorNameTextView;
            TextView mCompanyTextView = holder.mCompanyTextView;

            CardView mEmailContainer = holder.mEmailContainer;
            CardView mPhoneContainer = holder.mPhoneContainer;
            LinearLayout mEmptyLinearLayout = holder.mEmptyLinearLayout;

            if (isVisitorMode) {
                if (mCodeUserProfile.isExhibitor() || mCodeUserProfile.isUnknownStatus()) {
                    if (mCodeUserProfile.getMessage() == null) {
                        holder.mAvatarImageView.setVisibility(View.GONE);
                        mPhoneContainer.setVisibility(View.GONE);
                        mEmailContainer.setVisibility(View.GONE);
                        mVisitorNameTextView.setVisibility(View.GONE);
                        mCompanyTextView.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    // Non-exhibitor branch: the stub is hidden and mLinearLayout holds only the
                    // icon line from getFieldTextView.
                    setStubHidden(holder, true);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mLinearLayout.removeAllViews();

                    mLinearLayout.addView(
                            getFieldTextView(
                                    mContext.getResources().getDrawable(R.drawable.ic_account_question_white_24dp),
                                    mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor)));

                    mPhoneContainer.setVisibility(View.GONE);
                    mEmailContainer.setVisibility(View.GONE);

                    holder.mAvatarImageView.setVisibility(View.GONE);
                    mVisitorNameTextView.setVisibility(View.GONE);
                    mCompanyTextView.setVisibility(View.GONE);

                    return;
                }
            }

            // From here on the message must be valid JSON holding both FIELDNAMES and RECORDITEMS;
            // otherwise getJSONObject throws and the outer catch leaves the header partly bound.
            setStubHidden(holder, true);
            mLinearLayout.setVisibility(View.VISIBLE);
            mLinearLayout.removeAllViews();

            final String message = mCodeUserProfile.getMessage();
            JSONObject profileJson = new JSONObject(message);

            JSONObject FIELDNAMES = profileJson.getJSONObject("FIELDNAMES");
            JSONObject RECORDITEMS = profileJson.getJSONObject("RECORDITEMS");

            Iterator<String> iterator = profileJson.getJSONObject("RECORDITEMS").keys();

            // The avatar is always the no_image drawable, rounded like the image cells.
            Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.no_image)).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius))).into(holder.mAvatarImageView);

            try {
                String firstName = RECORDITEMS.has("firstname") ? RECORDITEMS.getString("firstname") : "";
                String secondName = RECORDITEMS.has("secondname") ? RECORDITEMS.getString("secondname") : "";
                String lastName = RECORDITEMS.has("lastname") ? RECORDITEMS.getString("lastname") : "";

                // Missing name parts become empty strings, and runs of spaces collapse to one,
                // e.g. "Ann", "", "Lee" gives "Ann  Lee" and then "Ann Lee"; a lone last name
                // keeps one leading space.
                mVisitorNameTextView.setText(String.format(Locale.US, "%s %s %s", firstName, secondName, lastName).replaceAll(" +", " "));
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the combined FIO value is used as the name if present.
                if (RECORDITEMS.has("FIO")) {
                    mVisitorNameTextView.setText(RECORDITEMS.getString("FIO"));
                } else {
                    mVisitorNameTextView.setText(null);
                }
            }

            boolean isEmail = false;
            boolean isLinearLayoutEmpty = true;
            boolean isPhone = false;
            // Walks RECORDITEMS keys; name keys and keys without a label in FIELDNAMES are
            // skipped, and empty or "-" values are ignored.
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!key.equalsIgnoreCase("lastname") && !key.equalsIgnoreCase("firstname") && !key.equalsIgnoreCase("secondname") && !key.equalsIgnoreCase("FIO") && FIELDNAMES.has(key)) {
                    String fieldName = FIELDNAMES.getString(key);
                    String fieldvalue = RECORDITEMS.getString(key);
                    if (fieldvalue != null && fieldvalue.length() != 0 && !fieldvalue.equals("-")) {
                        // The status id is turned into its directory title in the user's chosen
                        // language, and the label becomes the status string; if the lookup throws,
                        // the raw id stays as the value.
                        if (key.equalsIgnoreCase("visitor_status_id")) {
                            try {
                                fieldName = mContext.getResources().getString(R.string.status);
                                SQLiteDatabase db = mDatabaseManager.getDb();
                                String mDesiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
                                DirectoryProvider p = new DirectoryProvider(db, mDesiredLanguage);
                                fieldvalue = p.select(Long.valueOf(fieldvalue)).getTitle();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // check for KeyPass
                        if (fieldName.equalsIgnoreCase("KeyPass")) {
                            // This skip comes before isLinearLayoutEmpty is cleared, so a KeyPass
                            // field on its own does not make the header visible.
                            continue;
                        }

                        if (!key.equalsIgnoreCase("FIO")) {
                            // Company, email and mobile phone go to their fixed views; every other
                            // key is appended to mLinearLayout as a grey label over a black,
                            // linkified value.
                            if (key.equalsIgnoreCase("company")) {
                                mCompanyTextView.setText(fieldvalue);
                            } else if (key.equalsIgnoreCase("email")) {
                                // The address is linkified as a mailto link, and isEmail marks
                                // that a value was found.
                                mEmailContainer.setVisibility(View.VISIBLE);
                                holder.mEmailTextView.setText(fieldvalue);
                                if (!TextUtils.isEmpty(fieldvalue))
                                    Linkify.addLinks(holder.mEmailTextView, Linkify.EMAIL_ADDRESSES);

                                isEmail = true;
                            } else if (key.equalsIgnoreCase("mobilephone")) {
                                // The number is linked twice: first by Linkify.ALL, then as a tel:
                                // link over the whole text filtered by the phone-number match
                                // filter.
                                holder.mMobilePhoneTextView.setVisibility(View.VISIBLE);
                                holder.mMobilePhoneTextView.setText(fieldvalue);
                                holder.mMobilePhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                                if (!TextUtils.isEmpty(fieldvalue)) {
                                    Linkify.addLinks(holder.mMobilePhoneTextView, Linkify.ALL);
                                    Linkify.addLinks(holder.mMobilePhoneTextView, pattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                                }
                                isPhone = true;
                            } else {
                                textView = new TextView(mContext);
                                textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                textView.setText(fieldName);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                textView.setLayoutParams(layoutParams);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                textView.setTextColor(mContext.getResources().getColor(R.color.lightGrayColor));

                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView valueTextView = new TextView(mContext);
                                valueTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                valueTextView.setLayoutParams(layoutParams);
                                valueTextView.setText(fieldvalue);
                                valueTextView.setTextColor(Color.parseColor("#000000"));
                                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                if (!TextUtils.isEmpty(fieldvalue))
                                    Linkify.addLinks(valueTextView, Linkify.ALL);
                                valueTextView.setPadding(0, 0, 0, paddingBottom);
                                mLinearLayout.addView(textView);
                                mLinearLayout.addView(valueTextView);
                            }
                        }
                        // Set for every shown field, fixed views included, so only an all-empty
                        // profile collapses the header.
                        isLinearLayoutEmpty = false;
                    }
                }
            }

            // Both containers end up visible; when no value was found, the text becomes the
            // not_filled_in string in textFieldColor.
            if (isEmail) {
                mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                mEmailContainer.setVisibility(View.VISIBLE);
                holder.mEmailTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                holder.mEmailTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }
            if (isPhone) {
                mPhoneContainer.setVisibility(View.VISIBLE);
            } else {
                mPhoneContainer.setVisibility(View.VISIBLE);
                holder.mMobilePhoneTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                holder.mMobilePhoneTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }

            // With no field shown, the whole header row is hidden and given zero height so it
            // takes no space in the list; otherwise its height wraps its content again.
            if (isLinearLayoutEmpty) {
                holder.mLinearLayout.removeAllViews();
                holder.itemView.setVisibility(View.GONE);
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).height = 0;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }

        } catch (Exception ex) {
            // Errors here are only printed, so views changed before the failure keep their state.
            ex.printStackTrace();
        }
    }

    /**
     * true shows name, company, email and phone and hides the empty placeholder; false shows only
     * the placeholder.
     */
    private void setStubHidden(ViewHolder holder, boolean isStubHidden) {
        holder.mVisitorNameTextView.setVisibility(isStubHidden ? View.VISIBLE : View.GONE);
        holder.mCompanyTextView.setVisibility(isStubHidden ? View.VISIBLE : View.GONE);
        holder.mEmptyLinearLayout.setVisibility(isStubHidden ? View.GONE : View.VISIBLE);
        holder.mEmailContainer.setVisibility(isStubHidden ? View.VISIBLE : View.GONE);
        holder.mPhoneContainer.setVisibility(isStubHidden ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds an icon-and-text line from the adapter's own Context through the static overload.
     */
    private TextView getFieldTextView(Drawable drawable, String text) {
        return getFieldTextView(mContext, drawable, text);
    }

    /**
     * Icon on the left with an 8 dp gap, text 18 sp and centred vertically, links white, and 8 dp
     * of bottom padding.
     */
    private static TextView getFieldTextView(Context context, Drawable drawable, String text) {
        int paddingBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        TextView textView = new TextView(context);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        textView.setCompoundDrawablePadding(paddingBottom);
        textView.setLinkTextColor(context.getResources().getColor(R.color.color_white));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setPadding(0, 0, 0, paddingBottom);
        textView.setText(text);
        return textView;
    }
}
