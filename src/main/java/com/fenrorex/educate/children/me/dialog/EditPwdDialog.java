/*
 * Shows a password prompt as a dialog fragment and passes the trimmed text to a listener. The
 * confirm button never dismisses the dialog by itself. An empty entry shows the hint as an error,
 * any other text goes to the listener, and the listener owns closing the dialog.
 */
package com.fenrorex.educate.children.me.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Asks for the account password before the phone is changed; the listener checks it and either
 * dismisses the dialog or shows the error in it.
 */
public class EditPwdDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public interface OnPwdConfirmListener {
        void onConfirm(String password);
    }

    private OnPwdConfirmListener listener;
    private EditText pwdEdit;
    private TextView errorText;

    /**
     * Wraps show so that a failure is logged rather than thrown. The dialog is returned either
     * way, so the caller can attach the listener after showing it, before any click arrives.
     */
    public static EditPwdDialog showDialog(FragmentManager fm) {
        EditPwdDialog dialog = new EditPwdDialog();
        try {
            dialog.show(fm, "EditPwdDialog");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    public void setListener(OnPwdConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before onCreateView has set errorText, so a message sent earlier is dropped.
     */
    public void showError(String message) {
        if (errorText != null) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_dialog_edit_pwd, container, false);
        pwdEdit = view.findViewById(R.id.dialog_et_pwd);
        errorText = view.findViewById(R.id.dialog_tv_error);
        view.findViewById(R.id.dialog_bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_bt_sure).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_bt_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_bt_sure) {
            // Trimmed, so input made only of spaces counts as empty and never reaches the
            // listener.
            String password = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showError(getString(R.string.me_hint_input_pwd));
            } else if (listener != null) {
                listener.onConfirm(password);
            }
        }
    }
}
