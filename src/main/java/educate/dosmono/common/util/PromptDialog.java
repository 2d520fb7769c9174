/*
 * Builds a confirm/cancel dialog from an inflated layout and lets callers set the message, button
 * texts and listener in a chain before show. Both buttons call the listener and then dismiss the
 * dialog, so setListener must come before the user can press either one.
 */
package educate.dosmono.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import educate.dosmono.common.R;

public class PromptDialog {

  private Context context;
  private Dialog dialog;
  private TextView titleView;
  private TextView messageView;
  private Button confirmButton;
  private Button cancelButton;
  private View contentView;

  public PromptDialog(Context context) {
    this.context = context;
    dialog = new Dialog(this.context, R.style.dialog);
    LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // When no inflater is returned, the views stay null and the setters throw
    // NullPointerException.
    if (inflater != null) {
      contentView = inflater.inflate(R.layout.dialog_prompt_layout, null);
      titleView = contentView.findViewById(R.id.prompt_tv_title);
      messageView = contentView.findViewById(R.id.prompt_tv_content);
      confirmButton = contentView.findViewById(R.id.prompt_btn_confirm);
      confirmButton.setOnClickListener(view -> {
        listener.onConfirm();
        dialog.dismiss();
      });
      cancelButton = contentView.findViewById(R.id.prompt_btn_cancel);
      cancelButton.setOnClickListener(view -> {
        listener.onCancel();
        dialog.dismiss();
      });
    }
  }

  public PromptDialog show() {
    dialog.setContentView(contentView);
    dialog.show();
    return this;
  }

  public PromptDialog setMessage(String message) {
    messageView.setText(message);
    return this;
  }

  public PromptDialog setButtonTexts(String confirm, String cancel) {
    cancelButton.setText(cancel);
    confirmButton.setText(confirm);
    return this;
  }

  /**
   * The listener is read only when a button is clicked, so it may be set after the constructor has
   * wired the buttons.
   */
  private PromptListener listener;

  public PromptDialog setListener(PromptListener listener) {
    this.listener = listener;
    return this;
  }

  public interface PromptListener {
    void onConfirm();

    void onCancel();
  }
}
