/*
 * Builds confirm/cancel dialogs on CenterItemDialog from the conv_exit_dialog layout.
 * createExitDialog sets the message text and the listener, and the show methods wrap it, one of
 * them also relabeling the two buttons. None of them calls show(), so the caller must show the
 * returned dialog.
 */
package com.fenrorex.common.view;

import android.content.Context;
import android.widget.TextView;

import com.fenrorex.common.R;

public class ExitDialogBuilder {
    private Context context;

    public ExitDialogBuilder(Context context) {
        this.context = context;
    }

    public CenterItemDialog showExitDialog(CenterItemDialog.CenterItemClickListener listener, String content) {
        return createExitDialog(listener, content);
    }


    public CenterItemDialog showSimpleExitDialog(CenterItemDialog.CenterItemClickListener listener, String content) {
        return createExitDialog(listener, content);
    }

    public CenterItemDialog showExitDialogWithButtons(CenterItemDialog.CenterItemClickListener listener, String content,
                                                      String confirmText, String cancelText) {

        CenterItemDialog dialog = createExitDialog(listener, content);
        // The labels can be set here, before the dialog is shown, because CenterItemDialog
        // inflates its content view in its constructor.
        TextView deleteOK = dialog.getContentView().findViewById(R.id.tv_delete_ok);
        deleteOK.setText(confirmText);
        TextView cancle = dialog.getContentView().findViewById(R.id.tv_cancel);
        cancle.setText(cancelText);

        return dialog;
    }

    public CenterItemDialog createExitDialog(CenterItemDialog.CenterItemClickListener listener, String content) {
        CenterItemDialog centerItemDialog = new CenterItemDialog
                (context, R.layout.conv_exit_dialog, new int[]{R.id.tv_delete_ok, R.id.tv_cancel});
        TextView name = centerItemDialog.getContentView().findViewById(R.id.tv_content);
        name.setText(content);
        centerItemDialog.setListener(listener);
        return centerItemDialog;
    }
}
