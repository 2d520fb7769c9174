/*
 * showPairDialog makes a new dialog, sets the device name, passkey and listener on it and shows
 * it. onCreateView puts the name and passkey into the layout and wires the two buttons to the
 * listener. Back presses and outside touches do not close it, so the user must choose.
 */
package com.fenrorex.settings.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Shows a Bluetooth pairing request with its passkey; the listener hears true when the user
 * accepts and false when the user refuses.
 */
public class BlePairDialog extends AppCompatDialogFragment {

    private String deviceName;
    private String pin;
    private ConfirmListener listener;

    public static BlePairDialog showPairDialog(FragmentManager fm, String deviceName, String pin, ConfirmListener listener) {
        BlePairDialog dialog = new BlePairDialog();
        dialog.deviceName = deviceName;
        dialog.pin = pin;
        dialog.listener = listener;
        dialog.setCancelable(false);
        // A show that throws, for example after the activity has saved its state, is only logged,
        // and the dialog is returned unshown.
        try {
            dialog.show(fm, "BlePairDialog");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_dialog_ble_pair, container, false);
        ((TextView) view.findViewById(R.id.settings_pair_device)).setText(deviceName);
        ((TextView) view.findViewById(R.id.settings_pair_pin)).setText(pin);
        view.findViewById(R.id.settings_pair_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog, so closing it is left to the listener or
                // the caller; with a null listener both buttons do nothing.
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
        view.findViewById(R.id.settings_pair_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
        return view;
    }

    /**
     * Receives the user's single answer; true means accept and false means refuse.
     */
    public interface ConfirmListener {
        void onResult(boolean flag);
    }
}
