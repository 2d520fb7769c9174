/*
 * Builds a simple title, message and button dialog from the dialog_quick layout through chained
 * setters. show() attaches the view only at that point. Each button listener cancels the dialog
 * first, then calls the caller's listener with the dialog's root view rather than the clicked
 * button.
 */
package educate.dosmono.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import educate.dosmono.common.R;

public class QuickDialog {
    public final Dialog dialog;
    public View view;
    TextView titleView, messageView, lineView;
    public Context context;
    Button cancelButton, confirmButton;

    public QuickDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_quick, null);

        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_str);
        cancelButton = view.findViewById(R.id.dialog_cancel);
        lineView = view.findViewById(R.id.dialog_line);
        confirmButton = view.findViewById(R.id.dialog_enter);
    }

    public QuickDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public QuickDialog setMessage(String message) {
        messageView.setText(message);
        // Installs a confirm listener that only cancels, so setConfirmButton must be called after
        // setMessage or its listener is replaced.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return this;
    }

    public QuickDialog setCancelButton(String cancelStr, final View.OnClickListener response) {
        // This is the only place where the divider and cancel button are made visible.
        lineView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancelStr);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                response.onClick(view);
            }
        });
        return this;
    }

    public QuickDialog setConfirmButton(String confirmStr, final View.OnClickListener response) {
        confirmButton.setText(confirmStr);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                response.onClick(view);
            }
        });
        return this;
    }

    public void show() {
        // The content view is attached on each show, after the setters have filled it.
        dialog.setContentView(view);
        dialog.show();
    }
}
