/*
 * Shows a language picker with an optional history list and a full list, both built from ids
 * passed in the launching Intent and resolved against the languages that ConfigUtils returns. A
 * tap in either list goes to the same listener, which returns the item's id as "CheckedLangId"
 * with RESULT_OK and finishes. In exclusion mode a pair check against the "entherLangId" extra can
 * reject the tap with a toast instead. initData reads every extra and builds both adapters, and
 * each item whose id equals the incoming "CheckedLangId" is marked checked. Key events pass
 * through an IntercomKeyHandler before normal dispatch.
 */
package com.fenrorex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.common.R;
import com.fenrorex.common.entity.LanguageItem;
import com.fenrorex.common.utils.IntercomKeyHandler;
import com.fenrorex.common.utils.StatusBarUtils;
import com.fenrorex.common.view.ItemDecoration;
import com.fenrorex.common.view.LanguageChoiceAdapter;
import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.activity.BaseActivity;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageChoiceActivty extends BaseActivity {

    /**
     * Created in onCreate, and dispatchKeyEvent calls it without a null check, so no key event may
     * be dispatched before onCreate.
     */
    private IntercomKeyHandler keyEventHandler;

    private TextView titleText;
    private ImageView titleLeftImage;

    private RecyclerView lastLanguageList;
    private RecyclerView allLanguageList;

    private LanguageChoiceAdapter lastLanguageAdapter;
    private LanguageChoiceAdapter allLanguageAdapter;

    // 上次使用的语言id
    private List<LanguageItem> lastLanguageItems;
    // 全部语言列表id
    private List<LanguageItem> allLanguageItems;
    private View lastLanguageTitle, historyLayout;

    //排除模式，选择时与 entherLangId 做互斥检查
    private boolean exclusionMode;
    /**
     * Stays -1 when exclusion mode is off or the extra is absent.
     */
    private int exclusionLangId = -1;

    // 每个语言项的监听
    private LanguageChoiceAdapter.OnItemClickListener itemClickListener = new LanguageChoiceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, LanguageItem item) {
            if (exclusionMode) {
                // A tap is rejected when the stored id is 108 and the item is not 0, or when the
                // item is 108 and the stored id is not 0. For example, stored 108 rejects item 5
                // but accepts item 0, and stored 3 or -1 rejects item 108.
                if ((exclusionLangId == 108 && item.getId() != 0)
                        || (item.getId() == 108 && exclusionLangId != 0)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.exclusionLanguage), Toast.LENGTH_SHORT).show();
                } else {
                    //选择一个语言后，返回上个界面
                    Intent intent = new Intent();
                    // Both branches return the result under the same key, so the caller reads
                    // "CheckedLangId" whichever mode was used.
                    intent.putExtra("CheckedLangId", item.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                //选择一个语言后，返回上个界面
                Logger2.log("select language : " + item.getName());
                Intent intent = new Intent();
                intent.putExtra("CheckedLangId", item.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public int initContextView(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.activity_title_bg_color));
        return R.layout.lang_select_activity;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        lastLanguageTitle = findViewById(R.id.last_language_title);
        lastLanguageList = findViewById(R.id.last_language_list);
        allLanguageList = findViewById(R.id.all_language_list);
        historyLayout = findViewById(R.id.history_layout);
        Intent intent = getIntent();
        // Every input comes from Intent extras: the history ids, the title, the checked id, the
        // exclusion flag, the excluded id and an optional restriction list of ids.
        ArrayList<Integer> historyLangIds = intent.getIntegerArrayListExtra("HistoryLangId");
        String title = intent.getStringExtra("TitleName");
        // When the extra is missing, the default 0 marks any language whose id is 0 as checked.
        int checkedId = intent.getIntExtra("CheckedLangId", 0);
        exclusionMode = intent.getBooleanExtra("exclusion", false);
        if (exclusionMode) {
            exclusionLangId = intent.getIntExtra("entherLangId", -1);
        }
        ArrayList<Integer> allLanguageIds = intent.getIntegerArrayListExtra("allLangId");

        // A missing or empty title falls back to the default string resource.
        if (TextUtils.isEmpty(title)) title = getString(R.string.title_select_language);
        titleText = findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        titleLeftImage = findViewById(R.id.title_left_image);
        titleLeftImage.setVisibility(View.VISIBLE);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no history, both history views are hidden, and lastLanguageItems and
        // lastLanguageAdapter stay null.
        if (historyLangIds == null || historyLangIds.size() <= 0) {
            lastLanguageTitle.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            lastLanguageTitle.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);

            // The history list keeps the order of the passed ids.
            lastLanguageItems = toLanguageItems(historyLangIds, checkedId);
            RecyclerView.ItemDecoration lastLineItemDecoration = new ItemDecoration(this, 0,
                    1, getResources().getColor(R.color.divide_line_color), null);

            lastLanguageAdapter = new LanguageChoiceAdapter(lastLanguageItems, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            lastLanguageList.setLayoutManager(layoutManager);
            lastLanguageList.setAdapter(lastLanguageAdapter);
            lastLanguageList.setNestedScrollingEnabled(false);
            lastLanguageList.addItemDecoration(lastLineItemDecoration);

            lastLanguageAdapter.setOnItemClickListener(itemClickListener);
        }
        RecyclerView.ItemDecoration allLineItemDecoration = new ItemDecoration(this, 0,
                1, getResources().getColor(R.color.divide_line_color), null);
        // A non-empty "allLangId" narrows the full list to those ids; otherwise every configured
        // language is shown.
        if (allLanguageIds != null && allLanguageIds.size() > 0) {
            allLanguageItems = filterLanguageItems(allLanguageIds, checkedId);
        } else {
            allLanguageItems = getAllLanguageItems(checkedId);
        }

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        allLanguageAdapter = new LanguageChoiceAdapter(allLanguageItems, this);
        allLanguageList.setLayoutManager(layoutManager2);
        allLanguageList.setAdapter(allLanguageAdapter);
        allLanguageList.addItemDecoration(allLineItemDecoration);
        allLanguageList.setNestedScrollingEnabled(false);

        allLanguageAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Long presses of the intercom and conversation keys show the handler's matching prompts.
        keyEventHandler = new IntercomKeyHandler(this) {
            @Override
            public void onIntercomLongPress() {
                keyEventHandler.promptIntercom();
            }

            @Override
            public void onConversationLongPress() {
                keyEventHandler.promptConversation();
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the handler consumes the event, the superclass never sees it.
        return keyEventHandler.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // do nothing...
    }

    @Override
    public void showLoading() {
        // do nothing...
    }

    @Override
    public void hideLoading() {
        // do nothing...
    }


    /**
     * Returns null for null or empty input, so the history adapter then gets a null list. Ids with
     * no configured language are skipped and duplicate ids give duplicate rows: for example [3,
     * 99, 3], with 99 unknown, gives two rows for 3.
     */
    private List<LanguageItem> toLanguageItems(List<Integer> langIds, int checkedLangId) {
        int size = langIds == null ? 0 : langIds.size();
        if (size <= 0) return null;
        List<LanguageItem> languageItems = new ArrayList<>();
        int id;
        for (int i = 0; i < size; i++) {
            id = langIds.get(i);
            LanguageItem item = toLanguageItem(getLanguage(id), id == checkedLangId);
            if (item == null) continue;
            languageItems.add(item);
        }
        return languageItems;
    }

    /**
     * The outer loop walks the configured languages and the inner loop walks the requested ids, so
     * rows follow the SparseArray's ascending key order, not the request order. For example, a
     * request of [7, 2] with configured keys 2, 5 and 7 gives 2 then 7. A duplicated requested id
     * adds its row twice, and the method returns null when no languages are configured.
     */
    private List<LanguageItem> filterLanguageItems(ArrayList<Integer> allLangIds, int checkedLangId) {
        List<LanguageItem> languageItems = null;
        SparseArray<Language> languages = ConfigUtils.INSTANCE.getLanguages(this);
        int size = (languages == null ? 0 : languages.size());
        if (size > 0) {
            languageItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Language language = languages.valueAt(i);
                if (language == null) continue;
                for (Integer langId : allLangIds) {
                    if (langId != language.getId()) continue;
                    LanguageItem item = toLanguageItem(language, language.getId() == checkedLangId);
                    languageItems.add(item);
                }
            }
        }
        return languageItems;
    }

    /**
     * Returns every non-null configured language in ascending key order, or null when the
     * configuration has none.
     */
    private List<LanguageItem> getAllLanguageItems(int checkedLangId) {
        List<LanguageItem> languageItems = null;
        SparseArray<Language> languages = ConfigUtils.INSTANCE.getLanguages(this);
        int size = (languages == null ? 0 : languages.size());
        if (size > 0) {
            languageItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Language language = languages.valueAt(i);
                if (language == null) continue;
                LanguageItem item = toLanguageItem(language, language.getId() == checkedLangId);
                languageItems.add(item);
            }
        }
        return languageItems;
    }

    /**
     * Returns null for a null language; only toLanguageItems checks for that, because the other
     * two callers skip null languages first.
     */
    private LanguageItem toLanguageItem(Language language, boolean isChecked) {
        return language == null ? null : new LanguageItem(
                language.getId(),
                language.getName(),
                language.getSubname(),
                isChecked);
    }

    private Language getLanguage(int id) {
        return ConfigUtils.INSTANCE.getLanguage(this, id);
    }
}
