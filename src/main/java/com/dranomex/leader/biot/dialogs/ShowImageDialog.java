/*
 * Shows one meeting extension image in an alert dialog, found by the local id in its arguments. A
 * local file is preferred when one exists, otherwise the stored URL is used. The share button
 * loads the same source again as a bitmap, writes it as a PNG into the cache and opens a share
 * chooser with a FileProvider URI. mContext is set in onAttach and cleared in onDetach;
 * onCreateDialog falls back to the base dialog when it is null.
 */
package com.dranomex.leader.biot.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShowImageDialog extends AppCompatDialogFragment {

    public static final String MEET_EXT_LOCAL_ID = "meet_ext_local_id";
    private Context mContext;


    public static ShowImageDialog newInstance(Bundle args) {

        ShowImageDialog dialog = new ShowImageDialog();
        dialog.setArguments(args);
        return dialog;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a context the custom layout cannot be inflated, so the plain base dialog is
        // returned.
        if(mContext == null){
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View fragView = inflater.inflate(R.layout.dialog_show_image, null);

        ImageView imageView = fragView.findViewById(R.id.imageView);

        Bundle arg = getArguments();
        // Both stay empty when there are no arguments, so the share branches below still have
        // non-null strings to test.
        String filePath = "";
        String fileUrl = "";

        if(arg != null) {

            // Bundle.getLong returns 0 if the key is missing.
            long meetExtId = arg.getLong(MEET_EXT_LOCAL_ID);

            UserProfile userProfile = UserProfile.getInstance();
            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, userProfile.getUserGuid());
            ManagerMeetExtProvider meetExtProvider = new ManagerMeetExtProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            // The rest of this block assumes a record is found for meetExtId.
            ManagerMeetExt meetExt = meetExtProvider.selectByInternalMeetExtId(meetExtId);

            filePath = meetExt.getFilePath();
            fileUrl = meetExt.getFileUrl();

            // Local files are used when present, otherwise the image is loaded from its URL
            if (filePath.startsWith(mContext.getFilesDir().toString()) || filePath.startsWith("/")) {

                File photoFile = new File(filePath);

                if (photoFile.exists()) {

                    // override(1280) asks Glide for a 1280×1280 target, and fitCenter scales the
                    // image inside it; errors show no_image.
                    Glide.with(mContext)
                            .load(photoFile)
                            .placeholder(R.drawable.no_image)
                            .override(1280)
                            .fitCenter()
                            .error(R.drawable.no_image)
                            .into(imageView);

                } else {

                    // The path looked local but no file exists there, so the URL is used instead.
                    Glide.with(mContext)
                            .load(fileUrl)
                            .placeholder(R.drawable.no_image)
                            .override(1280)
                            .fitCenter()
                            .error(R.drawable.no_image)
                            .into(imageView);
                }

            } else {

                Glide.with(mContext)
                        .load(fileUrl)
                        .placeholder(R.drawable.no_image)
                        .override(1280)
                        .fitCenter()
                        .error(R.drawable.no_image)
                        .into(imageView);

                }


        }

        // Copies into effectively final locals so the anonymous click listener can read them.
        String imgFilePath = filePath;
        String imgFileUrl = fileUrl;

        ImageButton shareButton = fragView.findViewById(R.id.shareImageButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The target receives the decoded bitmap and passes it straight to sharing;
                // onLoadCleared is empty because no view holds the bitmap.
                CustomTarget customTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                            shareImageAndText(resource, null, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                };

                // The same file-or-URL choice as the display branches above, so the shared image
                // comes from the same source.
                if (imgFilePath.startsWith(mContext.getFilesDir().toString()) || imgFilePath.startsWith("/")) {

                    File photoFile = new File(imgFilePath);

                    if (photoFile.exists()) {

                        // A CustomTarget built without a size requests the original dimensions,
                        // not the 1280 limit used for display.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(photoFile)
                                .into(customTarget);

                    } else {

                        Glide.with(mContext)
                                .asBitmap()
                                .load(imgFileUrl)
                                .into(customTarget);

                    }

                } else {

                    Glide.with(mContext)
                            .asBitmap()
                            .load(imgFileUrl)
                            .into(customTarget);

                }


            }
        });

        // The positive button has an empty handler; AlertDialog dismisses the dialog on the click
        // by itself.
        builder.setView(fragView)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        Dialog d = builder.create();
        // Called on the created dialog before it is shown, so no title area is reserved.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    /**
     * The only caller passes null subject and title, so those extras are sent as null.
     */
    private void shareImageAndText(Bitmap resource, String subject, String title){

        // If writing the file failed, uri is null: the error toast stays and nothing is shared.
        Uri uri = getImageToShare(resource);
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The MIME type matches the PNG written by getImageToShare.
        intent.setType("image/png");

        startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share)));

    }

    private Uri getImageToShare(Bitmap bitmap) {

        // The image goes under cacheDir/images; FileProvider can only produce a URI when its
        // configured paths cover this folder.
        File imageFolder = new File(mContext.getCacheDir(), "images");
        Uri uri = null;
        try {

            // The result of mkdirs is ignored; an existing folder is fine.
            imageFolder.mkdirs();

            // A fixed file name, so each share overwrites the previous image.
            File file = new File(imageFolder, "shared_image.png");

            try (OutputStream outStream = new FileOutputStream(file)) {

                // PNG is lossless, so the quality value of 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);

                outStream.flush();
            }

            // The authority string must match the FileProvider declared for the app; a mismatch
            // throws and ends in the toast below.
            uri = FileProvider.getUriForFile(mContext, "com.dranomex.leader.biot.provider", file);

        } catch (Exception e) {
            // Concatenating with "" turns a null message into the text "null" instead of failing.
            Toast.makeText(mContext, ""+ e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return uri;

    }

}
