/*
 * Full-screen dialog that collects a memo name and a nickname and sends a friend request to the
 * monoId given to newInstance. newInstance stores that id in the arguments, and onCreateView binds
 * the views, reads it back and pre-fills the memo field. It then wires the back and send buttons.
 * Send builds a NewFriendsModel, fires the request, toasts and closes at once without waiting for
 * a result. onDestroyView tears the model down if one was made.
 */
package com.fenrorex.educate.message.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.model.NewFriendsModel;

import educate.dosmono.common.util.ToastUtil;

public class AddVerificationFragment extends DialogFragment {

    private ImageView backButton;
    private TextView titleTextView;
    private TextView sendTextView;
    private EditText nameEditText;
    private EditText nicknameEditText;

    /**
     * Argument key written by newInstance and read by readArguments.
     */
    private static final String ARGS_USER_MONOID = "ARGS_USER_MONOID";
    private String friendMonoId;

    public static AddVerificationFragment newInstance(String monoid) {
        Bundle bundle = new Bundle();
        AddVerificationFragment contactsFragment = new AddVerificationFragment();
        bundle.putString(ARGS_USER_MONOID, monoid);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same theme is used as the style and the theme so the dialog draws with the common
        // background.
        setStyle(R.style.CommonBackgroundTheme, R.style.CommonBackgroundTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_verification, container, false);
        // MATCH_PARENT on both axes together with the background colour makes the dialog cover the
        // screen like a page.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_khaki));
        // Sets the open and close animation on the dialog's own window; getDialog() is only
        // non-null when the fragment is shown as a dialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

        backButton = view.findViewById(R.id.img_back);
        titleTextView = view.findViewById(R.id.tv_title);
        sendTextView = view.findViewById(R.id.tv_send);
        nameEditText = view.findViewById(R.id.edt_name);
        nicknameEditText = view.findViewById(R.id.edt_nickname);

        readArguments();
        setDefaultName();
        setListeners();

        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments friendMonoId stays null and is sent as null.
        if (bundle != null) {
            friendMonoId = bundle.getString(ARGS_USER_MONOID);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDefaultName() {
        nameEditText.setText(getString(R.string.add_verification_tips4));
        String name = nameEditText.getText().toString().trim();
        // Selects the whole default text so the first keystroke replaces it; the selection end
        // uses the trimmed length, so trailing spaces in the default would be left unselected.
        nameEditText.setSelection(0, name.length());
    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the host has already saved its state.
                dismissAllowingStateLoss();
            }
        });

        sendTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                String memoName = nameEditText.getText().toString().trim();
                String nickName = nicknameEditText.getText().toString().trim();
                // A fresh model is made on each tap and stored in the field so onDestroyView can
                // release it.
                presenter = new NewFriendsModel();
                presenter.sendAddFriendRequest(friendMonoId, memoName, nickName);
                // The success toast is shown as soon as the request is sent, not when a reply
                // arrives.
                ToastUtil.showResId(getContext(),R.string.add_verification_tips3);
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Stays null until the first send tap; onDestroyView checks for that.
     */
    private NewFriendsModel presenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
