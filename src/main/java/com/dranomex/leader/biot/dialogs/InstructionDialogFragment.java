/*
 * Shows a frameless, full-screen slide show of instruction images for an exposition. The images
 * are read from the user's database by the exposition id in the arguments. Each page is an
 * InstructionFragment, and one extra page without an image follows the images. Pages call back
 * through InstructionFragmentInterface: "next" advances the pager. Reaching the last image page,
 * or showing the extra page, stores the not-first-run flag and dismisses the dialog. mContext is
 * set in onAttach, and init runs from onActivityCreated, after the view exists.
 */
package com.dranomex.leader.biot.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.MobAppImage;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;

public class InstructionDialogFragment extends DialogFragment implements InstructionFragment.InstructionFragmentInterface {

    private static final String TAG = "InstructionDialogFragment";

    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";

    private Context mContext;

    private ArrayList<MobAppImage> mMobAppImages = new ArrayList<>();

    private ViewPager2 mViewPager;

    private DatabaseManager mDatabaseManager;

    @Override
    public void closeInstruction() {
        // Called by the imageless last page when it resumes; it takes the same two steps
        // moveToNextSlide takes on the last image page.
        AuxManager.getInstance(mContext).saveNotFirstRun();
        dismiss();
    }

    @Override
    public void onNextClicked() {
        moveToNextSlide();
    }

    /**
     * Inner adapter that builds one InstructionFragment per image plus a final page whose path is
     * null.
     */
    public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        private ArrayList<MobAppImage> mMobAppImages;
        private Context mContext;

        public ViewPagerFragmentAdapter(Context context, FragmentManager fragmentManager, Lifecycle lifecycle, ArrayList<MobAppImage> mobAppImages) {
            super(fragmentManager, lifecycle);
            mMobAppImages = mobAppImages;
            mContext = context;
        }

        // One extra page past the images; it closes the instruction when shown
        @Override
        public int getItemCount() {
            return mMobAppImages.size() + 1;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // absolutePath stays null only for position == size. For example, with 3 images the
            // count is 4: positions 0 to 2 get file paths and position 3 gets null, which
            // InstructionFragment treats as the closing page.
            String absolutePath = null;
            if (position < mMobAppImages.size()) {
                MobAppImage mobAppImage = mMobAppImages.get(position);
                // The file is resolved for the desired language read at the moment each page is
                // created.
                File imageFile = mobAppImage.getImageLocalFile(mContext, AuxManager.getInstance(mContext).getDesiredLanguage());
                absolutePath = imageFile.getAbsolutePath();
            }
            return InstructionFragment.newInstance(absolutePath);
        }

    }

    /**
     * args is expected to carry EXTRA_EXPOSITION_ID as a long.
     */
    public static InstructionDialogFragment newInstance(Bundle args) {

        InstructionDialogFragment fragment = new InstructionDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_instruction_viewpager, container, false);
        mViewPager = v.findViewById(R.id.viewPager);

        return v;
    }

    private void init() {

        // -1 is used only when there are no arguments at all; if arguments exist without the key,
        // Bundle.getLong returns 0.
        long expositionId = -1;

        if(getArguments() != null) {
            expositionId = getArguments().getLong(EXTRA_EXPOSITION_ID);
        }

        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());

        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mMobAppImages = mobAppImageProvider.selectByExpositionId(expositionId, 2L);

        mViewPager = getView().findViewById(R.id.viewPager);

        // The child fragment manager makes this dialog each page's parent fragment, which
        // InstructionFragment casts to InstructionFragmentInterface in onAttach.
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mContext, getChildFragmentManager(), getLifecycle(), mMobAppImages);
        mViewPager.setAdapter(viewPagerFragmentAdapter);

        // Every override only calls super, so page changes trigger no extra work here.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

    }

    /**
     * With count = images + 1, index count - 2 is the last image page. For example, with 3 images
     * the count is 4 and "next" on index 2 dismisses instead of showing page 3.
     */
    public void moveToNextSlide() {

       int currentItem = mViewPager.getCurrentItem();

       RecyclerView.Adapter adapter = mViewPager.getAdapter();
       // The adapter is null until init has run.
       if (adapter == null) return;

       if (currentItem == adapter.getItemCount()-2) {
           AuxManager.getInstance(mContext).saveNotFirstRun();
           dismiss();
       }
       else {
           mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
       }

   }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            // Exceptions, such as a missing dialog or window, are printed and setup continues.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // init needs the view from onCreateView and mContext from onAttach, both available at this
        // point.
        init();

    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public InstructionDialogFragment() {

    }

   @Override
    public void onResume() {
        super.onResume();

   }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void showError(boolean b) {

    }

}
