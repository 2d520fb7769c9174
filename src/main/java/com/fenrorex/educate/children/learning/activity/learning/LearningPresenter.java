/*
 * Takes the photo path from LearningActivity and, in scene mode (analyzeMode 1), sends it to the
 * crop screen, otherwise to the paint screen; the album screen is the other way in. When one of
 * these returns, the photo is either scene-analyzed or text-recognized. Both paths end in a word
 * string that may first be translated; showAnalysis then matches it against learning words from
 * EducationApi and opens AnalyzeActivity. All steps share photoPath and analyzeMode, so the mode
 * set from the scene dialog also decides how results are read. onDestroy cancels recognition and
 * translation.
 */
package com.fenrorex.educate.children.learning.activity.learning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.activity.album.LearnAlbumActivity;
import com.fenrorex.educate.children.learning.activity.analyze.AnalyzeActivity;
import com.fenrorex.educate.children.learning.activity.paint.PaintPhotoActivity;
import com.fenrorex.educate.children.learning.bean.WordBean;
import com.fenrorex.educate.children.learning.dialog.SceneChooseDialog;
import com.fenrorex.monoocr.recognizer.PictureOcrRecognizer;
import com.fenrorex.monoocr.recognizer.YouDaoOcrRecognizer;
import com.fenrorex.scene.language.LanguageState;
import com.fenrorex.scene.entity.OCRAnalysisResult;
import com.fenrorex.scene.entity.OCRBody;
import com.fenrorex.scene.entity.OCRWord;
import com.fenrorex.scene.ocr.AliOCRScene;
import com.fenrorex.scene.ocr.CompositeOCRScene;
import com.fenrorex.scene.ocr.IOCRSceneCallback;
import com.fenrorex.scene.ocr.MicrosoftOCRScene;
import com.fenrorex.universal.entity.ocr.OCRConfig;
import com.fenrorex.universal.entity.ocr.OCRItemText;
import com.fenrorex.universal.entity.ocr.OCRRequest;
import com.fenrorex.universal.entity.ocr.OCRRespond;
import com.fenrorex.universal.entity.scene.SceneConfig;
import com.fenrorex.universal.ocr.IOCRCallback;
import com.fenrorex.universal.ocr.OCRRecognizer;
import com.fenrorex.universal.utils.ConfigUtils;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.api.Translator;
import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.ITranslateLangCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.LogUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class LearningPresenter extends BasePresenter<LearningContract.ViewContract> implements LearningContract.PresenterContract, ITranslateLangCallback, SceneChooseDialog.OnSceneChooseListener {
    private final int languageId;
    private final long monoId;
    /**
     * 临时图片文件名
     */
    private static String TEMP_PHOTO_NAME = "111.jpg";
    private String photoPath;
    /**
     * Set from SceneChooseDialog through onSceneSelected; value 3 also changes the source language
     * in translateText.
     */
    private int analyzeMode = 1;//1:情景分析;其他:文字识别
    private final OCRRecognizer ocrRecognizer;
    private final Translator translator;
    private final CompositeOCRScene sceneOcr;

    /**
     * Field initializers such as ocrSceneCallback, ocrCallback and wordHelper run before this
     * body, so the callbacks are non-null when registered. Long.parseLong throws if the stored
     * user id is not a decimal long.
     */
    public LearningPresenter(Context context, LearningContract.ViewContract view) {
        super(context, view);
        this.sceneOcr = new CompositeOCRScene();
        this.sceneOcr.addScene(2, new MicrosoftOCRScene(mContext));
        this.sceneOcr.addScene(10, new AliOCRScene(mContext));
        this.sceneOcr.callback(ocrSceneCallback);

        this.ocrRecognizer = new OCRRecognizer();
        this.ocrRecognizer.register(4, new PictureOcrRecognizer());
        this.ocrRecognizer.register(5, new YouDaoOcrRecognizer(mContext));
        this.ocrRecognizer.callback(ocrCallback);

        this.translator = new Translator(mContext);
        this.translator.setCallback(this);

        //初始化用户id
        this.monoId = Long.parseLong(UserHelper.getMonoId(mContext));

        //初始化语言ID
        this.languageId = CourseHelper.getLanguageId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // Reports a learning record for this user as soon as the presenter gets its intent data.
        this.wordHelper.learnRecordReport(monoId, null);
    }

    @Override
    public void onBackClick() {
    }

    @Override
    public void onSceneSelected(int mode) {
        analyzeMode = mode;
    }

    /**
     * 启动裁切页面
     */
    public void launchPhotoEditor(final String source) {
        // ensurePhotoPath returns true when the output file could not be created, and then nothing
        // is launched.
        if (ensurePhotoPath())
            return;
        // Scene mode goes to the crop screen with request code 0; any other mode goes to the paint
        // screen with code 1. Both get the source image and photoPath to write into.
        if (analyzeMode == 1) {
            Intent intent = new Intent("com.fenrorex.educate.children.main.crop");
            intent.putExtra("params_source", source);
            intent.putExtra("params_data", photoPath);
            mView.launchActivityForResult(intent, 0);
        } else {
            PaintPhotoActivity.start(mContext, source, photoPath, 1);
        }
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        if (ensurePhotoPath())
            return;
        // Request code 2 marks the album screen's return in onActivityResult.
        LearnAlbumActivity.start(mContext, analyzeMode, photoPath, 2);
    }

    /**
     * Deletes the previous temporary photo and creates a fresh file with the same name in the
     * album directory; on failure it shows the write-permission message and returns true, which
     * the caller treats as abort.
     */
    private boolean ensurePhotoPath() {
        FileUtils2.deletePath(photoPath);
        photoPath = FileUtils2.createFile(StoragePaths.albumDir, TEMP_PHOTO_NAME);
        if (photoPath == null) {
            mView.showMessage(R.string.learn_permission_write);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0, 1 and 2 are all handled alike: the result is read from the file at photoPath,
        // so a screen returning OK without writing it gets the write-permission message.
        switch (requestCode) {
            case 0://代表裁切页面返回
            case 1://代表画笔页面返回
            case 2:// 代表相册列表页面返回
                if (resultCode == Activity.RESULT_OK) {
                    File file = new File(photoPath);
                    if (file.exists()) {
                        if (analyzeMode == 1) {//进行情景分析
                            analyzeScene(file);
                        } else {//进行文章识别
                            recognizeText(file);
                        }
                    } else {
                        mView.showMessage(R.string.learn_permission_write);
                    }
                }
                break;
        }
    }

    /**
     * 解析图片文本
     */
    private void recognizeText(File file) {
        mView.showLoading(R.string.text_is_orc);

        OCRConfig ocrConfig = ConfigUtils.INSTANCE.getOCRConfig(mContext, 0);
        OCRRequest request = new OCRRequest();
        request.setConfig(ocrConfig);
        request.setImagePath(file.getAbsolutePath());
        // Session 999 tags this request; onError reports the session but it is not checked.
        request.setSession(999);
        this.ocrRecognizer.recognize(request);
    }

    private final IOCRCallback ocrCallback = new IOCRCallback() {
        @Override
        public void onResult(OCRRespond respond) {
            // Recognized items are joined with single spaces and trimmed; no words gives an empty
            // string, which translateText passes to showAnalysis as a failure.
            List<OCRItemText> words = respond.getWords();
            StringBuffer sb = new StringBuffer();
            if (words != null && !words.isEmpty()) {
                for (OCRItemText ocr : words) {
                    sb.append(ocr.getText()).append(" ");
                }
            }
            String srcWord = sb.toString().trim();
            translateText(srcWord);
        }

        @Override
        public void onError(int session, int state) {
            LogUtils.e("OCR onError:" + state);
            showAnalysis("");
        }
    };

    private void translateText(String srcWord) {
        // For example languageId 3 and mode 2 gives 0 to 3 and a translation; languageId 3 and
        // mode 3 gives 3 to 3 and no translation; any other languageId gives toLang 0, so only
        // mode 3 translates.
        int fromLang = 0, toLang = 3;
        if (analyzeMode == 3) {
            fromLang = 3;
        }
        if (3 != languageId)
            toLang = 0;
        // Empty text or equal languages skip the translator and go straight to showAnalysis.
        if (!TextUtils.isEmpty(srcWord) && fromLang != toLang) {
            translator.start(1000, srcWord, fromLang, toLang);
        } else {
            showAnalysis(srcWord);
        }
    }

    @Override
    public void onTranslateError(int state, int session) {
        LogUtils.e("onTranslateError  state:" + state + "  session:" + session);
        showAnalysis("");
    }

    @Override
    public void onTranslateResult(int session, String result) {
        showAnalysis(result);
    }

    /**
     * 通过客户端OCR进行情景分析
     */
    private void analyzeScene(File file) {
        mView.showLoading(R.string.text_is_orc);
        List<SceneConfig> sceneConfig = ConfigUtils.INSTANCE.getSceneConfig(mContext);
        OCRBody body = new OCRBody();
        body.setConfigs(sceneConfig);
        body.setPath(file.getAbsolutePath());
        // The language state follows the course language: ENGLISH for languageId 3, CHINESE
        // otherwise.
        body.setLanguageState( 3 == languageId ? LanguageState.ENGLISH : LanguageState.CHINESE);
        sceneOcr.analysisImage(body);
    }

    private IOCRSceneCallback ocrSceneCallback = new IOCRSceneCallback() {

        @Override
        public void onResult(@Nullable OCRAnalysisResult result) {
            if (result != null && result.getWords() != null && !result.getWords().isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                String srcLanguage = 3 == languageId ? LanguageState.ENGLISH.getLanguage() : LanguageState.CHINESE.getLanguage();
                // Words already in the course language are shown one per line; words in another
                // language are joined with spaces and sent through translateText instead.
                if (srcLanguage.equals(result.getLanguage())) {
                    for (OCRWord word : result.getWords()) {
                        buffer.append(word.getName()).append("\n");
                    }
                    showAnalysis(buffer.toString());
                } else {
                    for (OCRWord word : result.getWords()) {
                        buffer.append(word.getName()).append(" ");
                    }
                    translateText(buffer.toString().trim());
                }
            } else {
                showAnalysis("");
            }
        }

        @Override
        public void onError(int i, String s) {
            LogUtils.e("OCR Scene onError:" + s);
            showAnalysis("");
        }
    };

    /**
     * 显示解析结果
     */
    private void showAnalysis(final String word) {
        // Empty text ends the flow here with a failure message; every OCR, scene and translation
        // error path reaches this via an empty string.
        if (TextUtils.isEmpty(word)) {
            mView.hideLoading();
            mView.showMessage(R.string.learn_failed_analyze);
            return;
        }

        wordHelper.matchLearningWord(monoId, word, languageId, new RequestCallback<WordBean>() {
            @Override
            public void onSuccess(WordBean result) throws JSONException {
                mView.hideLoading();
                // A match with a non-empty body opens AnalyzeActivity with the matched words; an
                // empty match only shows the failure message.
                if (result != null && result.getBody() != null && !result.getBody().isEmpty()) {
                    AnalyzeActivity.start(mContext, photoPath, word, result.getBody(), analyzeMode);
                } else {
                    mView.showMessage(R.string.learn_failed_analyze);
                }
            }

            @Override
            public void onFailed(int code) {
                if (mView != null) {
                    mView.hideLoading();
                }
                // When the word request fails, AnalyzeActivity still opens with the text and a
                // null word list.
                AnalyzeActivity.start(mContext, photoPath, word, null, analyzeMode);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops translation, scene analysis, text recognition and the word API so no callback
        // arrives after the screen is gone.
        super.onDestroy();
        if (translator != null)
            translator.destroy();
        if (sceneOcr != null)
            sceneOcr.cancel(0);
        if (ocrRecognizer != null)
            ocrRecognizer.cancle(0);
        if (wordHelper != null)
            wordHelper.onDestroy();
    }

    /**
     * Declared last, but as a field initializer it is already set before the constructor body and
     * before initData use it.
     */
    private final EducationApi wordHelper = new EducationApi();
}
