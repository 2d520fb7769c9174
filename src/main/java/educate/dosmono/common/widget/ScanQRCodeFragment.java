/*
 * Full-screen dialog fragment that scans QR codes with a ZXingView and passes decoded text to a
 * ScanResultListener. The camera follows the fragment lifecycle. onStart opens it and schedules
 * spotting 100 ms later on the main thread, onStop cancels that pending start and closes the
 * camera, and onDestroyView releases the scan view. The scan view reports results back to this
 * fragment, which acts as its delegate.
 */
package educate.dosmono.common.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import educate.dosmono.common.R;
import educate.dosmono.common.activity.BaseDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ScanQRCodeFragment extends BaseDialogFragment implements QRCodeView.Delegate {

    private ZXingView scanView;

    private ScanResultListener listener;

    /**
     * Pending delayed start of spotting; onStop disposes it so spotting cannot begin after the
     * camera has stopped.
     */
    private Disposable startSpotTask;

    public static ScanQRCodeFragment newInstance() {
        Bundle bundle = new Bundle();
        ScanQRCodeFragment fragment = new ScanQRCodeFragment();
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
        View view = inflater.inflate(R.layout.activity_scan_code, container, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_khaki));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

        scanView = view.findViewById(R.id.zxingview);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Set before onStart opens the camera, so decoded results reach onScanQRCodeSuccess.
        scanView.setDelegate(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view.findViewById(R.id.rl_title));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onStart() {
        super.onStart();
        // observeOn returns the delayed spotting call to the main thread. The disposable is kept
        // so that onStop can drop the call if the fragment stops within the 100 ms.
        scanView.startCamera();
        // Start spotting shortly after the camera has been opened
        startSpotTask = Observable.just(true)
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(startScanning -> scanView.startSpotAndShowRect());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (startSpotTask != null) {
            startSpotTask.dispose();
        }
        scanView.stopCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ZXingView's resources when the fragment's view goes away.
        scanView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Without a listener the result is dropped and the dialog stays open.
        if (listener != null) {
            listener.onScanResult(result);
            dismiss();
        }
    }

    /**
     * Must be set before a code is decoded for the result to be delivered.
     */
    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * Receives the decoded text just before the fragment dismisses itself.
     */
    public interface ScanResultListener {
        void onScanResult(String result);
    }
}
