/*
 * Shows a confirm dialog with an optional title, a message and up to two buttons. It is built
 * through one of two factories that store the values with bind and then show the dialog under a
 * fixed tag. onViewCreated hides the title when it is empty, and hides the left button and its
 * divider when the left text is empty. The right button is always shown. onClick closes the dialog
 * if dismissOnClick is set, then tells the listener which button was pressed. The values live only
 * in fields, which is why restored instances are dismissed.
 */
package educate.dosmono.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.R;
import educate.fenrorex.common.util.DimenUtils;

/**
 * 文本确认窗口
 */
public class TextDialog extends AppCompatDialogFragment implements View.OnClickListener {
  
  /* 标题,内容,按钮文字,按钮监听 */
  private String title;
  private String content;
  private String leftButtonText;
  private String rightButtonText;
  private ButtonClickListener buttonClickListener;
  
  /**
   * By default the dialog cannot be cancelled with Back or an outside tap, and it closes on any
   * button press.
   */
  private boolean cancelable = false;
  private boolean dismissOnClick = true;
  
  private void bind(String title,
                    String content,
                    String leftButtonText,
                    String rightButtonText,
                    boolean cancelable,
                    ButtonClickListener listener) {
    this.title = title;
    this.content = content;
    this.leftButtonText = leftButtonText;
    this.rightButtonText = rightButtonText;
    this.cancelable = cancelable;
    this.buttonClickListener = listener;
  }
  
  /** 点击后是否自动消失 */
  public void setDismissOnClick(boolean dismissOnClick) {
    // This is read only in onClick, so calling it on the returned dialog after a factory works as
    // long as it happens before the first tap.
    this.dismissOnClick = dismissOnClick;
  }
  
  /**
   * 单纯的进行文字显示
   */
  public static TextDialog showText(FragmentManager fm,
                                    String content,
                                    boolean cancelable) {
    TextDialog dialog = new TextDialog();
    // The empty title and left text hide those views. The right button still shows its layout
    // text, and with a null listener a tap on it only dismisses the dialog.
    dialog.bind("", content, "", "",
        cancelable, null);
    try {
      // If show fails, the error is logged and the dialog is still returned, but it is not on
      // screen.
      dialog.show(fm, "TextDialog");
    } catch (Exception e) {ThrowableExtension.printStackTrace(e); }
    return dialog;
  }
  
  /**
   * 带有按钮点击事件的显示
   */
  public static TextDialog showTextWithButtons(FragmentManager fm,
                                               String title,
                                               String content,
                                               String leftButtonText,
                                               String rightButtonText,
                                               ButtonClickListener listener,
                                               boolean cancelable) {
    TextDialog dialog = new TextDialog();
    dialog.bind(title, content,
        leftButtonText, rightButtonText,
        cancelable, listener);
    try {
      dialog.show(fm, "TextDialog");
    } catch (Exception e) {ThrowableExtension.printStackTrace(e); }
    return dialog;
  }
  
  // 状态恢复时移除同一Tag的旧弹窗,避免出现两个弹窗
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      TextDialog textDialog =
          (TextDialog)getFragmentManager().findFragmentByTag("TextDialog");
      if (textDialog != null) textDialog.dismissAllowingStateLoss();
    }
  }
  
  @Override
  public @Nullable View onCreateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(cancelable);
    return inflater.inflate(R.layout.dialog_text_layout, container);
  }
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    TextView titleTXT =
        (TextView)view.findViewById(R.id.text_tv_title);
    TextView titleLineTXT =
        (TextView)view.findViewById(R.id.text_tv_title_line);
    TextView contentTXT =
        (TextView)view.findViewById(R.id.text_tv_content);
    Button leftButton =
        (Button)view.findViewById(R.id.text_btn_left);
    TextView btnLineTXT =
        (TextView)view.findViewById(R.id.text_tv_btn_line);
    Button rightButton =
        (Button)view.findViewById(R.id.text_btn_right);
    
    if(TextUtils.isEmpty(title)) {
      titleTXT.setVisibility(View.GONE);
      titleLineTXT.setVisibility(View.GONE);
    } else {
      titleTXT.setText(title);
    }
    
    // A null or empty message leaves the layout's default text.
    if(!TextUtils.isEmpty(content)) contentTXT.setText(content);
    
    if(TextUtils.isEmpty(leftButtonText)) {
      leftButton.setVisibility(View.GONE);
      btnLineTXT.setVisibility(View.GONE);
    } else {
      leftButton.setText(leftButtonText);
      leftButton.setOnClickListener(this);
    }
  
    if(!TextUtils.isEmpty(rightButtonText)) rightButton.setText(rightButtonText);
    // The right button gets the click handler even when its text is empty. The left button gets it
    // only when it is visible.
    rightButton.setOnClickListener(this);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    //在布局加载完成后,再进行参数的重新设定特效设置
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams param = window.getAttributes();
    param.verticalMargin = 0.325F;
    param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    // Integer division happens first: a 1080 px screen gives 360 * 2 = 720, and a 1000 px screen
    // gives 333 * 2 = 666.
    param.width = DimenUtils.getScreenWidth(getContext())/3 * 2;
    param.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(param);
    window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_dialog_bg));
  }
  
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.text_btn_left) {
      // The dialog is dismissed before the listener runs, so the listener sees the dialog already
      // closing.
      if(dismissOnClick) dismiss();
      if(buttonClickListener != null) buttonClickListener.onClick(true);
    } else if(v.getId() == R.id.text_btn_right) {
      if(dismissOnClick) dismiss();
      if(buttonClickListener != null) buttonClickListener.onClick(false);
    }
  }
  
  /**
   * Receives true for the left button and false for the right one.
   */
  public interface ButtonClickListener {
    void onClick(boolean isLeft);
  }
}
