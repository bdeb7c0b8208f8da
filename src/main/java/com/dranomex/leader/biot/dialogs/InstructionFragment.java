/*
 * One instruction page. When its path argument is set, it shows the image at that path with a
 * "next" button. When the path is null, it hides the image and button and asks the parent to close
 * the instruction once it resumes. The parent fragment is taken as an InstructionFragmentInterface
 * in onAttach, so the page must be hosted as a child of a fragment implementing it.
 */
package com.dranomex.leader.biot.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.biot.R;

public class InstructionFragment extends Fragment {

    private static final String LOG_TAG = "InstructionFragment";

    public static final String PATH_KEY = "path";

    private InstructionFragmentInterface mCallbackListener;

    private String mPath;

    private Context mContext;
    private Button mNextButton;
    private ImageView mImageView;
    private TextView mTextView;
    private View mView;

    /**
     * A null path marks the closing page.
     */
    public static InstructionFragment newInstance(String path){
        InstructionFragment instructionFragment = new InstructionFragment();

        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);

        instructionFragment.setArguments(args);

        return instructionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and kept in mView; later calls reuse it and only look up the
        // widgets again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_instruction, container, false);
        }

        mNextButton = mView.findViewById(R.id.nextButton);
        mImageView = mView.findViewById(R.id.imageView);
        mTextView = mView.findViewById(R.id.textView);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from the callback, including a null listener, are printed rather
                    // than propagated.
                    mCallbackListener.onNextClicked();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Arguments come from newInstance; for the closing page the stored value is null.
        mPath = getArguments().getString(PATH_KEY);

        if(mPath != null){
            bind(mPath);
        } else{
            // Only the image and button are hidden; the text view keeps whatever the layout gives
            // it.
            mImageView.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }

        return mView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The page without an image ends the instruction
        if(mPath == null){
            // The same guard as the click handler applies when the listener is missing.
            try {
                mCallbackListener.closeInstruction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void bind(String path){

       // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, so the local file is
       // decoded again on each bind.
       Glide.with(this)
               .load(path)
               .placeholder(R.drawable.no_image)
               .diskCacheStrategy(DiskCacheStrategy.NONE)
               .fitCenter()
               .into(mImageView);

       // mContext is set in onAttach, which runs before onCreateView.
       mNextButton.setText(mContext.getResources().getString(R.string.slides_next_button));

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // Casting a null parent (a page attached directly to an activity) succeeds and leaves
            // the listener null. Only a parent of another type throws here.
            mCallbackListener = (InstructionFragment.InstructionFragmentInterface) getParentFragment();
        } catch (ClassCastException castException) {
            // The cast error is rethrown with the parent's name in its message.
            throw new ClassCastException(getParentFragment().toString() + " must implement InstructionFragmentInterface");
        }

    }

    /**
     * Implemented by the hosting fragment: onNextClicked advances the slides, and closeInstruction
     * ends them.
     */
    public interface InstructionFragmentInterface {
        void onNextClicked();
        void closeInstruction();
    }

}
