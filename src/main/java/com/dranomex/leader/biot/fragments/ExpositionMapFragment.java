/*
 * Loads one exposition's map images from the local database into a list of pages and shows them in
 * a zoomable image view, one tab per page. onViewCreated reads the arguments, fills mPages once
 * per fragment instance and looks up the exhibitor. Selecting a tab calls showPage, which decodes
 * the page's local file with decodeFile, or loads its link with Glide when no file exists. On the
 * first page, when it is a layout page and an exhibitor was found, parseSchemePos turns the
 * exhibitor's scheme position into a rectangle that drawStand paints onto a copy of the bitmap,
 * and the view then zooms to it.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Exhibitor;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.LayoutRegion;
import com.dranomex.leader.biot.providers.MobAppImage;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The exposition's layout images (MobAppImages type 4, then the layout regions) or, when the
 * layout is not asked for, its driving-directions images (type 3) in a zoomable view, one tab per
 * image. With an exhibitor (company) id the exhibitor's stand is marked on the first layout image
 * and zoomed to; an exposition without images shows the empty text.
 */
public class ExpositionMapFragment extends Fragment {
    private static final String LOG_TAG = "ExpositionMapFragment";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    /**
     * Type codes passed to MobAppImageProvider.selectByExpositionId to pick the layout images or
     * the driving-directions images.
     */
    public static final long LAYOUT_IMAGE_TYPE = 4L;
    public static final long DRIVING_DIRECTIONS_IMAGE_TYPE = 3L;
    /**
     * Zoom factor handed to the image view when it centres on a marked stand.
     */
    private static final float STAND_ZOOM = 3f;
    /**
     * Longest side in pixels a decoded image may keep; decodeFile halves larger images until both
     * sides fit.
     */
    private static final int MAX_BITMAP_SIDE = 4096;

    private Context mContext;
    private View mView;
    private TouchImageView mTouchImageView;
    private TabLayout mTabLayout;
    private TextView mEmptyTextView;
    private TextView mStandTextView;
    /**
     * Pages in tab order, so a tab position is an index into this list; filled once, so a
     * recreated view does not load the pages again.
     */
    private final ArrayList<MapPage> mPages = new ArrayList<>();
    /**
     * The exhibitor named by the arguments, or null when none was asked for or the lookup found
     * nothing or threw; it decides whether the stand caption and marker appear.
     */
    private Exhibitor mExhibitor;

    /**
     * One image of the map: a local file, else its link.
     */
    static class MapPage {
        String title;
        File file;
        String link;
        /**
         * Stays -1 for layout-region pages, which have no MobAppImage, so only image pages can
         * match a requested image id.
         */
        long mobAppImageId = -1;
        /**
         * True for layout images and layout regions; only a layout page can carry the stand
         * marker.
         */
        boolean isLayout;
    }

    /**
     * putLong unboxes each Long, so none may be null; a negative exhibitor or image id means none,
     * since onViewCreated only uses ids of zero or more.
     */
    public static ExpositionMapFragment newInstance(Long expositionId, boolean showLayoutFirst, Long exhibitorId, Long mobAppImageId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putBoolean(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, showLayoutFirst);
        args.putLong(EXHIBITOR_ID_BUNDLE_KEY, exhibitorId);
        args.putLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, mobAppImageId);
        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the database, language and file lookups in onViewCreated and imagePage; cleared
        // in onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // the tabs added in onViewCreated stay on it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        }
        mTouchImageView = mView.findViewById(R.id.touchImageView);
        mTabLayout = mView.findViewById(R.id.tabLayout);
        mEmptyTextView = mView.findViewById(R.id.emptyText);
        mStandTextView = mView.findViewById(R.id.standTextView);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Pages load only on the first pass; with a retained view and a filled list there is
        // nothing to rebuild.
        if (arguments == null || !mPages.isEmpty()) {
            return;
        }
        // Missing keys fall back to no exposition, layout first, no exhibitor and no requested
        // image.
        long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY, -1);
        boolean showLayoutFirst = arguments.getBoolean(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, true);
        long exhibitorId = arguments.getLong(EXHIBITOR_ID_BUNDLE_KEY, -1);
        long mobAppImageId = arguments.getLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);

        String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        try {
            Exposition exposition = new ExpositionProvider(databaseManager.getDb(), lang).select(expositionId);
            MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(databaseManager.getDb(), lang);

            // Layout mode lists the type 4 images, then one page per layout region of the
            // exposition; otherwise only the driving-directions images are listed.
            if (showLayoutFirst) {
                for (MobAppImage image : mobAppImageProvider.selectByExpositionId(expositionId, LAYOUT_IMAGE_TYPE)) {
                    mPages.add(imagePage(image, lang, true));
                }
                if (exposition != null) {
                    for (LayoutRegion region : exposition.getLayoutRegionsArrayList()) {
                        MapPage page = new MapPage();
                        page.title = "en".equalsIgnoreCase(lang) && !TextUtils.isEmpty(region.getNameEn()) ? region.getNameEn() : region.getName();
                        page.link = region.getLink();
                        // The local copy may be null or absent on disk; showPage then falls back
                        // to the link.
                        page.file = exposition.getLocalFile(mContext, region.getLink());
                        page.isLayout = true;
                        mPages.add(page);
                    }
                }
            } else {
                for (MobAppImage image : mobAppImageProvider.selectByExpositionId(expositionId, DRIVING_DIRECTIONS_IMAGE_TYPE)) {
                    mPages.add(imagePage(image, lang, false));
                }
            }

            if (exhibitorId >= 0) {
                mExhibitor = new ExhibitorProvider(databaseManager.getDb(), lang).select(expositionId, exhibitorId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing to show, only the empty text stays visible and no tabs or listener are set
        // up.
        if (mPages.isEmpty()) {
            mTouchImageView.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            mStandTextView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyTextView.setVisibility(View.GONE);

        if (mExhibitor != null) {
            // The caption is the company's localized name, or empty without a company; with space
            // number B12 it gets ", " plus the stand string plus " B12" appended.
            String standText = mExhibitor.getCompany() != null ? mExhibitor.getCompany().getNameLocalized() : "";
            if (!TextUtils.isEmpty(mExhibitor.getSpaceNumber())) {
                standText += ", " + getString(R.string.map_stand) + " " + mExhibitor.getSpaceNumber();
            }
            mStandTextView.setText(standText);
            mStandTextView.setVisibility(View.VISIBLE);
        } else {
            mStandTextView.setVisibility(View.GONE);
        }

        // The pushed image, else the first one.
        int selected = 0;
        // Region pages carry -1 and a negative request skips the check; e.g. pages with image ids
        // 7, 9 and a region, asked for 9, select index 1, while no match keeps index 0.
        for (int i = 0; i < mPages.size(); i++) {
            if (mobAppImageId >= 0 && mPages.get(i).mobAppImageId == mobAppImageId) {
                selected = i;
                break;
            }
        }

        for (MapPage page : mPages) {
            // Tab positions follow mPages order, which showPage relies on when it indexes the
            // list.
            mTabLayout.addTab(mTabLayout.newTab().setText(page.title), false);
        }
        // A single page gets no visible tab bar, but its tab still exists so the select below
        // shows it.
        mTabLayout.setVisibility(mPages.size() > 1 ? View.VISIBLE : View.GONE);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection decodes and shows the page anew; reselecting the shown tab is
                // ignored.
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // No tab was selected when they were added, so this reports the selection.
        mTabLayout.getTabAt(selected).select();
    }

    /**
     * Takes the English title and English image link only when the language is English and that
     * value is non-empty, else the default ones; the local file comes from the image for that
     * language.
     */
    private MapPage imagePage(MobAppImage image, String lang, boolean isLayout) {
        MapPage page = new MapPage();
        page.title = "en".equalsIgnoreCase(lang) && !TextUtils.isEmpty(image.getTitleEn()) ? image.getTitleEn() : image.getTitle();
        page.file = image.getImageLocalFile(mContext, lang);
        page.link = "en".equalsIgnoreCase(lang) && !TextUtils.isEmpty(image.getImageEn()) ? image.getImageEn() : image.getImage();
        page.mobAppImageId = image.getId();
        page.isLayout = isLayout;
        return page;
    }

    private void showPage(int position) {
        MapPage page = mPages.get(position);
        mTouchImageView.setVisibility(View.VISIBLE);
        // A local file wins over the link; a file that exists but cannot be decoded gives a null
        // bitmap, which leaves the view empty.
        if (page.file != null && page.file.exists()) {
            Bitmap bitmap = decodeFile(page.file);
            RectF stand = null;
            // The stand position refers to the first layout image.
            if (mExhibitor != null && page.isLayout && bitmap != null && position == 0) {
                // The bitmap's size is used only to size the square drawn around a single point.
                stand = parseSchemePos(mExhibitor.getSchemePos(), bitmap.getWidth(), bitmap.getHeight());
                if (stand != null) {
                    bitmap = drawStand(bitmap, stand);
                }
            }
            mTouchImageView.setImageBitmap(bitmap);
            if (stand != null) {
                // Passes STAND_ZOOM and the stand's centre in the bitmap's coordinates.
                mTouchImageView.zoomTo(STAND_ZOOM, stand.centerX(), stand.centerY());
            }
        } else if (!TextUtils.isEmpty(page.link)) {
            // Without a local file the link is loaded by Glide, and no stand is marked.
            Glide.with(this).load(page.link).into(mTouchImageView);
        } else {
            // With neither file nor link, the previous page's image is cleared.
            mTouchImageView.setImageDrawable(null);
        }
    }

    /**
     * Decodes the image, halved until neither side exceeds MAX_BITMAP_SIDE; null when it cannot
     * be read.
     */
    private static Bitmap decodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        int sampleSize = 1;
        // E.g. 10000x6000: at 2 the width 5000 is still too large, so the size becomes 4, giving
        // about 2500x1500.
        while (options.outWidth / sampleSize > MAX_BITMAP_SIDE || options.outHeight / sampleSize > MAX_BITMAP_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options so the second pass decodes the pixels instead of only the bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(File file, BitmapFactory.Options options) {
        // try-with-resources closes the stream on both passes, even when decoding fails.
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stand's place on the layout image: scheme_pos holds image pixel coordinates "x,y" or
     * the corners "x1,y1,x2,y2,..."; their bounding box is the stand. A single point becomes a
     * small square around it. Null when there are no coordinates.
     */
    static RectF parseSchemePos(String schemePos, int imageWidth, int imageHeight) {
        if (TextUtils.isEmpty(schemePos)) {
            return null;
        }
        // Any run of digits, optionally negative and with a decimal part, counts as a number; all
        // other characters only separate them.
        Matcher matcher = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(schemePos);
        ArrayList<Float> numbers = new ArrayList<>();
        while (matcher.find()) {
            numbers.add(Float.parseFloat(matcher.group()));
        }
        if (numbers.size() < 2) {
            return null;
        }
        // Starts as a zero-size rectangle at the first point and grows to cover each further x,y
        // pair; a trailing unpaired number is ignored.
        RectF rect = new RectF(numbers.get(0), numbers.get(1), numbers.get(0), numbers.get(1));
        for (int i = 2; i + 1 < numbers.size(); i += 2) {
            rect.union(numbers.get(i), numbers.get(i + 1));
        }
        // Only when both sides are under one pixel: "100,200" on a 4000x3000 image gives half
        // 4000/80 = 50, so 50,150 to 150,250. A line of points with one longer side stays as it
        // is.
        if (rect.width() < 1 && rect.height() < 1) {
            float half = Math.max(imageWidth, imageHeight) / 80f;
            rect.inset(-half, -half);
        }
        return rect;
    }

    /**
     * Paints on a mutable ARGB_8888 copy, since Canvas needs a mutable bitmap: a translucent red
     * fill (alpha 110 of 255), then a red outline at least 3 px wide, or the longest side / 300,
     * e.g. 10 px on a 3000 px image.
     */
    private Bitmap drawStand(Bitmap bitmap, RectF stand) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(110, 255, 0, 0));
        canvas.drawRect(stand, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(3f, Math.max(marked.getWidth(), marked.getHeight()) / 300f));
        paint.setColor(Color.RED);
        canvas.drawRect(stand, paint);
        return marked;
    }
}
