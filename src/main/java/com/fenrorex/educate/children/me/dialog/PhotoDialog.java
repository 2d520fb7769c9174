/*
 * Shows a three-choice dialog fragment and reports a camera or album pick to a listener. Neither
 * pick dismisses the dialog here, so the listener must close it; the cancel click dismisses it
 * directly.
 */
package com.fenrorex.educate.children.me.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.educate.children.me.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Lets the user take the new avatar with the camera or pick it from the album.
 */
public class PhotoDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public interface OnPhotoChoiceListener {
        void onCameraClick();

        void onAlbumClick();
    }

    private OnPhotoChoiceListener listener;

    /**
     * Logs a failure of show instead of throwing it. The new dialog is returned regardless, so the
     * caller can attach the listener afterwards.
     */
    public static PhotoDialog showDialog(FragmentManager fm) {
        PhotoDialog dialog = new PhotoDialog();
        try {
            dialog.show(fm, "PhotoDialog");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    public void setListener(OnPhotoChoiceListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_dialog_photo, container, false);
        view.findViewById(R.id.dialog_tv_camera).setOnClickListener(this);
        view.findViewById(R.id.dialog_tv_album).setOnClickListener(this);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_tv_camera) {
            // With a null listener the pick does nothing and the dialog stays open.
            if (listener != null) listener.onCameraClick();
        } else if (v.getId() == R.id.dialog_tv_album) {
            if (listener != null) listener.onAlbumClick();
        } else {
            dismiss();
        }
    }
}
