/*
 * Writes the paint screen's bitmap to a file and reports success or failure back to the view.
 */
package com.fenrorex.educate.children.learning.activity.paint;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrorex.educate.children.learning.R;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.FileUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class PaintPhotoPresenter extends BasePresenter<PaintPhotoContract.View2> implements PaintPhotoContract.Presenter {


    public PaintPhotoPresenter(Context context, PaintPhotoContract.View2 view) {
        super(context, view);
    }

    /**
     * A null bitmap fails at once with the crop-failed message. Otherwise loading is shown, and
     * the write is wrapped in an observable and paired with the callback through handleDisposable.
     */
    public void savePaint(final Bitmap bit, final String path) {
        if (bit == null) {
            mView.showMessage(R.string.learn_failed_cut);
        } else {
            mView.showLoading();
            handleDisposable(
                    new BaseDataCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleSaveResult((String) data);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            mView.hideLoading();
                            mView.showMessage(R.string.learn_failed_cut);
                        }

                        // A null path counts as a failure, so the view gets onPaintSaved only when
                        // saveBitmap returned a path.
                        public void handleSaveResult(String path) {
                            mView.hideLoading();
                            if (path != null) {
                                mView.onPaintSaved();
                            } else {
                                mView.showMessage(R.string.learn_failed_cut);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    },
                    new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            // Emits whatever saveBitmap returns; onSuccess casts it to String and
                            // passes it to handleSaveResult.
                            e.onNext(FileUtils2.saveBitmap(bit, path));
                        }
                    });
        }
    }

}
