/*
 * Full-screen dialog fragment that shows the text of a scanned QR code. newInstance stores the
 * text under the "params" argument, and onCreateView shows it in the content field, sets the hint
 * title and dismisses the dialog when the back icon is tapped. Once the view exists,
 * BaseDialogFragment's setTitleBar receives the title row.
 */
package educate.dosmono.common.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import educate.dosmono.common.R;
import educate.dosmono.common.activity.BaseDialogFragment;

public class ScanQRCodeFailedFragment extends BaseDialogFragment {

    /**
     * Use this factory rather than the constructor, because onCreateView reads getArguments() and
     * expects the "params" entry.
     */
    public static ScanQRCodeFailedFragment newInstance(String params) {
        Bundle bundle = new Bundle();
        bundle.putString("params", params);
        ScanQRCodeFailedFragment fragment = new ScanQRCodeFailedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.CommonBackgroundTheme, R.style.CommonBackgroundTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String params = getArguments().getString("params");
        View view = inflater.inflate(R.layout.dialog_scane_code_failed, container, false);
        // Match-parent layout params and the khaki background make the dialog fill the screen.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_khaki));
        // Gives the dialog window the dialogAnim enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        // Null or empty text leaves the layout's default content.
        if (!TextUtils.isEmpty(params)) {
            ((TextView) view.findViewById(R.id.qr_code_content)).setText(params);
        }
        TextView title = view.findViewById(R.id.titleBar);
        title.setText(R.string.text_hint);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view.findViewById(R.id.rl_title));
    }
}
