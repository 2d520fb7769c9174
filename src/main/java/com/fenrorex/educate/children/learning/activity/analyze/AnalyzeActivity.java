/*
 * Shows a photo above its translated text and highlights each listed word with a rounded tag span
 * where it appears in that text. After a one-second delay it moves on to the word list screen and
 * closes itself. The photo path, translation, word list and photo type arrive as intent extras
 * built by start, and the word list and type are passed on unchanged to the word list screen. With
 * no words, it shows a toast, displays the plain text, and simply closes after the delay.
 */
package com.fenrorex.educate.children.learning.activity.analyze;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.activity.words.list.WordsListActivity;
import com.fenrorex.educate.children.learning.bean.WordBean;
import com.fenrorex.educate.children.learning.weight.RoundImageView;
import com.fenrorex.educate.children.learning.weight.RoundedTagSpan;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片翻译及词汇解析
 */

public class AnalyzeActivity extends IMVPActivity<AnalyzePresenterImpl> implements AnalyzeContract.AnalyzeView {

    /**
     * Delay in milliseconds before leaving for the word list, as postDelayed takes it.
     */
    private static long jumpDelay = 1000;

    public static String EXTRA_PHOTO_PATH = "photo_path";  // 相片路径
    public static String EXTRA_PHOTO_KEYS = "photo_keys";  // 翻译文本
    public static String EXTRA_PHOTO_LIST = "photo_list";  // 相片分词列表
    public static String EXTRA_PHOTO_TYPE = "photo_type";  // 相片类型

    public static void start(Context context, String photoPath, String otherKeys, List<WordBean.BodyBean> originWords, int photoType) {
        Intent intent = new Intent(context, AnalyzeActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_PHOTO_KEYS, otherKeys);
        if (originWords != null) {
            // The list has to be an ArrayList at runtime, or this cast throws before the extra is
            // put.
            intent.putExtra(EXTRA_PHOTO_LIST, (ArrayList<WordBean.BodyBean>) originWords);
        }
        intent.putExtra(EXTRA_PHOTO_TYPE, photoType);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.learn_activity_analyze;
    }

    @Override
    public int initTitleRes() {
        return R.string.learn_learning_title;
    }

    private RoundImageView photoView;
    private TextView translationView;

    private String photoPath;
    private List<WordBean.BodyBean> wordList;
    private int photoType;
    private Runnable jumpRunnable;

    @Override
    public void setupActivityComponent() {
        mPresenter = new AnalyzePresenterImpl((this));
        photoView = findViewById(R.id.learn_iv_photo);
        translationView = findViewById(R.id.learn_tv_translate);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (null == intent) {
            killMyself();
        } else {
            photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
            // The word list extra is optional; without it, wordList stays null and showTranslation
            // takes the no-words path.
            if (intent.hasExtra(EXTRA_PHOTO_LIST)) {
                wordList = (List<WordBean.BodyBean>) intent.getSerializableExtra(EXTRA_PHOTO_LIST);
            }
            // Defaults to 1 when the extra is absent, and is only passed on to the word list
            // screen.
            photoType = intent.getIntExtra(EXTRA_PHOTO_TYPE, 1);
            String keys = intent.getStringExtra(EXTRA_PHOTO_KEYS);

            if (!TextUtils.isEmpty(photoPath)) {
                photoView.setSource(photoPath);
            }

            showTranslation(keys);

            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    openWordsList();
                }
            };
            // The jump is posted on the photo view so that onDestroy can cancel it through the
            // same view.
            photoView.postDelayed(jumpRunnable, jumpDelay);
        }
    }

    @Override
    protected void onDestroy() {
        if (photoView != null && jumpRunnable != null) {
            // Removing the pending jump keeps the word list from opening after this screen is
            // destroyed.
            photoView.removeCallbacks(jumpRunnable);
        }
        super.onDestroy();
    }

    private void showTranslation(String translation) {
        if (wordList != null && wordList.size() > 0) {
            SpannableString spannable = new SpannableString(translation);

            for (WordBean.BodyBean body : wordList) {
                String word = body.getWord();
                // Only the first occurrence of each word is tagged; for example, in "a cat and a
                // dog" the word "cat" gives start 2 and end 5.
                int start = translation.indexOf(word);  // 单词在译文中的起始位置
                if (start != -1) {
                    int end = start + word.length(); // 结束位置为起始位置加单词长度
                    spannable.setSpan(new RoundedTagSpan(getApplicationContext(), word, R.color.learn_orange_light,
                            19, R.color.learn_orange_light), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            translationView.setText(spannable);
        } else {
            ToastUtil.showResId(mContext, R.string.learn_learning_empty_words);
            translationView.setText(translation);
        }
    }

    private void openWordsList() {
        // Both branches close this screen; only a non-empty list also opens the word list, passing
        // the photo path and type along.
        if(wordList != null && wordList.size() != 0) {
            Intent intent = new Intent(mContext, WordsListActivity.class);
            intent.putExtra(WordsListActivity.PARAM_WORDS, (ArrayList) wordList);
            intent.putExtra(WordsListActivity.PARAM_PATH, photoPath);
            intent.putExtra(WordsListActivity.PARAM_TYPE, photoType);
            launchActivity(intent);

            killMyself();
        }else {
            killMyself();
        }
    }

}
