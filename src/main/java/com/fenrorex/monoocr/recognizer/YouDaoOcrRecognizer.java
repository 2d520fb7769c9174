package com.fenrorex.monoocr.recognizer;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrorex.logger.Logger2;
import com.fenrorex.monoocr.api.YouDaoOcrApi;
import com.fenrorex.monoocr.entity.YouDaoOCRRequest;
import com.fenrorex.monoocr.entity.YouDaoOcrLines;
import com.fenrorex.monoocr.entity.YouDaoOcrRegion;
import com.fenrorex.monoocr.entity.YouDaoOcrResult;
import com.fenrorex.monoocr.entity.YouDaoWordResult;
import com.fenrorex.monoocr.utils.ImageUtils;
import com.fenrorex.universal.entity.ocr.OCRItemRect;
import com.fenrorex.universal.entity.ocr.OCRItemText;
import com.fenrorex.universal.entity.ocr.OCRRequest;
import com.fenrorex.universal.entity.ocr.OCRRespond;
import com.fenrorex.universal.ocr.IOCRCallback;
import com.fenrorex.universal.ocr.IOCRRecognizer;
import com.fenrorex.universal.utils.ConfigUtils;
import com.youdao.sdk.translate.a_2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the encoded image as form fields through the shared YouDaoOcrApi client. The returned
 * regions and lines are mapped into an OCRRespond.
 */
public class YouDaoOcrRecognizer implements IOCRRecognizer {

    private final Context context;
    private Disposable disposable;
    private IOCRCallback callback;

    public YouDaoOcrRecognizer(Context context) {
        this.context = context;
    }

    /**
     * The session is ignored, and only the most recently subscribed request is disposed.
     */
    @Override
    public void cancle(int session) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void recognize(final OCRRequest request) {
        // The app id and the secret both come from the same ConfigUtils entry, 5.
        String youdao_key = ConfigUtils.INSTANCE.getKey(context,5).getOcr().getAppid();
        String secretKey = ConfigUtils.INSTANCE.getKey(context,5).getOcr().getKey();
        // Decoding and compressing the image run synchronously on the calling thread, before
        // anything is subscribed.
        String img = encodeImage(request.getImagePath());
        // The mode is sent as its decimal string, for example 1 becomes "1".
        String detectType = String.valueOf(request.getMode());

        Logger2.info("ocrdev,YD Recognize detectType: " + detectType);

        // The secret is handed only to the request object. buildParams never puts it into the
        // form.
        YouDaoOCRRequest youDaoOCRRequest = new YouDaoOCRRequest(youdao_key, img, request.getConfig().getLanguage(), secretKey, detectType);
        Map<String, String> paramsMap = buildParams(youDaoOCRRequest);

        Observable<YouDaoOcrResult> observable = YouDaoOcrApi.ocr(paramsMap);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<YouDaoOcrResult>() {
                    @Override
                    public void onSubscribe(Disposable bb) {
                        disposable = bb;
                    }

                    @Override
                    public void onNext(YouDaoOcrResult ocrResult) {
                        handleResult(ocrResult);
                    }

                    // An errorCode of "0" with at least one region yields onResult. "0" with no
                    // regions yields error 9000. Any other numeric code is passed to onError as
                    // is. A null result also yields 9000.
                    public void handleResult(YouDaoOcrResult ocrResult) {
                        if (ocrResult != null) {
                            Logger2.info("ocrdev,YD Recognize onNext: " + ocrResult.toString());
                            if(Integer.parseInt(ocrResult.getErrorCode()) == 0){
                                YouDaoWordResult result = ocrResult.getResult();
                                if (result.getRegions() != null && result.getRegions().size() > 0) {
                                    OCRRespond respond = toOcrRespond(result);
                                    if (callback != null) {
                                        callback.onResult(respond);
                                    }
                                }else {
                                    Logger2.warn("ocrdev,YD Recognize body is null");
                                    if (callback != null) {
                                        callback.onError(request.getSession(), 9000);
                                    }
                                }
                            }else {
                                if (callback != null) {
                                    callback.onError(request.getSession(), Integer.parseInt(ocrResult.getErrorCode()));
                                }
                            }
                        } else {
                            Logger2.warn("ocrdev,YD Recognize body is null");
                            if (callback != null) {
                                callback.onError(request.getSession(), 9000);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every network or parsing failure is mapped to 9000.
                        Logger2.error("ocrdev,YD Recognize onError: " +  e.toString());
                        if (callback != null) {
                            callback.onError(request.getSession(), 9000);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void callback(IOCRCallback callback) {
        this.callback = callback;
    }

    /**
     * Each line becomes one OCRItemText holding that line's text plus "\n", with an empty
     * OCRItemRect. The builder is cleared after every line, so texts never accumulate. For
     * example, lines "A" and "B" give the items "A\n" and "B\n". Multiples is always 1.
     */
    private OCRRespond toOcrRespond(YouDaoWordResult result) {
        OCRRespond ocrRespond = new OCRRespond();

        List<OCRItemText> textList = new ArrayList<>();
        List<YouDaoOcrRegion> regions = result.getRegions();
        StringBuilder stringBuilder = new StringBuilder();
        for (YouDaoOcrRegion region : regions) {
            for (YouDaoOcrLines lines : region.getLines()) {
                String text = lines.getText();
                Logger2.info("ocrdev,YD Recognize text: " + text);
                stringBuilder.append(text).append("\n");
                //位置信息
                OCRItemRect itemRect = new OCRItemRect();
                OCRItemText ocrWordsResultItem = new OCRItemText();
                ocrWordsResultItem.setBoundingBox(itemRect);
                ocrWordsResultItem.setText(stringBuilder.toString());
                textList.add(ocrWordsResultItem);
                stringBuilder.delete(0, stringBuilder.toString().length());
            }
        }
        ocrRespond.setWords(textList);
        ocrRespond.setMultiples(1);
        return ocrRespond;
    }


    /**
     * Starts at JPEG quality 100 and lowers it by 10 each pass until the encoded string is at most
     * 1.4 × 1024 × 1024 = 1,468,006.4 characters, so at most 1,468,006. Each pass recompresses the
     * original bitmap, so quality losses do not compound. For example, 1.6M characters at quality
     * 100 leads to a retry at 90.
     */
    private String encodeImage(String imagePath) {
        int compress = 100;
        Bitmap bitmap = ImageUtils.readBitmapFromFile(imagePath, 768);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String base64Image = a_2.a(baos.toByteArray());
        int size = base64Image.length();
        // lower the JPEG quality until the encoded image fits the size limit
        while (size > 1.4 * 1024 * 1024) {
            compress -= 10;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, baos);
            base64Image = a_2.a(baos.toByteArray());
            size = base64Image.length();
        }
        return base64Image;
    }


    /**
     * Field names expected by the form endpoint. The salt and sign values are taken as already
     * computed in YouDaoOCRRequest.
     */
    private Map<String, String> buildParams(YouDaoOCRRequest youDaoOCRRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("img", youDaoOCRRequest.img);
        params.put("langType", youDaoOCRRequest.langType);
        params.put("detectType", youDaoOCRRequest.detectType);
        params.put("imageType", youDaoOCRRequest.imageType);
        params.put("appKey", youDaoOCRRequest.appKey);
        params.put("salt", youDaoOCRRequest.salt);
        params.put("sign", youDaoOCRRequest.sign);
        params.put("docType", youDaoOCRRequest.docType);
        return params;
    }


}
