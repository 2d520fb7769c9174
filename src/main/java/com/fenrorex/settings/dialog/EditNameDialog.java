/*
 * showEditNameDialog makes the dialog, stores the listener and shows it. The OK button passes the
 * trimmed text together with the dialog itself, so the listener can check the name and then
 * dismiss the dialog or leave it open for another try. Cancel dismisses it directly.
 */
package com.fenrorex.settings.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrorex.settings.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Asks for a device name. The listener decides whether the name is taken and closes the dialog.
 */
public class EditNameDialog extends AppCompatDialogFragment {

    private NameListener listener;

    public static EditNameDialog showEditNameDialog(FragmentManager fm, NameListener listener) {
        EditNameDialog dialog = new EditNameDialog();
        dialog.listener = listener;
        // A failed show is only logged, and the dialog is returned anyway.
        try {
            dialog.show(fm, "EditNameDialog");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_dialog_edit_name, container, false);
        final EditText nameEdit = view.findViewById(R.id.settings_edit_name);
        view.findViewById(R.id.settings_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is trimmed, so a name of spaces only arrives as an empty string;
                    // rejecting it is up to the listener.
                    listener.onNameEntered(EditNameDialog.this, nameEdit.getText().toString().trim());
                }
            }
        });
        view.findViewById(R.id.settings_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });
        return view;
    }

    public interface NameListener {
        /**
         * The dialog is passed in so the listener can dismiss it once it accepts the name.
         */
        void onNameEntered(EditNameDialog dialog, String name);
    }
}
