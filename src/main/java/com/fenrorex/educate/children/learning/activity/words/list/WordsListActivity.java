/*
 * Shows the words as a horizontal carousel of cards that snaps to one card, each with a picture,
 * the word and a translation, plus a dot indicator for the card in view. The presenter supplies
 * the list through showWords. When a card's delete button is tapped, the presenter removes that
 * word and reports the removed position and new size through updateWords, so the adapter and dots
 * refresh. The study button asks the presenter to submit the remaining words. Card images are
 * square, sized once from the screen height and reused by every bound item.
 */
package com.fenrorex.educate.children.learning.activity.words.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.bean.WordBean;
import com.fenrorex.educate.children.learning.weight.DotView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class WordsListActivity extends IMVPActivity<WordsListPresenter> implements View.OnClickListener, WordsListContract.View2 {

    /**
     * Intent extra keys the presenter reads: the word list, an audio file path and a type that
     * defaults to 1.
     */
    public static String PARAM_WORDS = "params_words";
    public static String PARAM_PATH = "params_path";
    public static String PARAM_TYPE = "params_type";

    private DotView dotView;
    private Button studyButton;
    private LinearLayoutManager layoutManager;
    /**
     * Side length in pixels of every square word image, computed once in setupActivityComponent.
     */
    private int itemSize;
    private BaseQuickAdapter<WordBean.BodyBean, BaseViewHolder> adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.learn_activity_words_list;
    }

    @Override
    public int initTitleRes() {
        return R.string.learn_words_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new WordsListPresenter(mContext, this);
        dotView = findViewById(R.id.learn_dotView);
        studyButton = findViewById(R.id.learn_btn_study);
        studyButton.setOnClickListener(this);
        // 图片尺寸
        itemSize = DimenUtils.getScreenHeight(this) - DimenUtils.dp2px(this, 420.0F);
        // Screen height minus 420dp is the room left for the image, and a positive value is capped
        // at 200dp. For example, a 1920px screen at density 3 gives 1920 − 1260 = 660, which is
        // capped to 600. A zero or negative value is kept unchanged.
        if (itemSize > 0) {
            itemSize = Math.min(DimenUtils.dp2px(this, 200.0F), itemSize);
        }
        RecyclerView recyclerView = findViewById(R.id.learn_recyclerView_word);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(
                mContext, LinearLayoutManager.HORIZONTAL, false));
        // Scrolling snaps so one card settles in view; the dots are only updated after scrolling
        // stops.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<WordBean.BodyBean, BaseViewHolder>() {
            @Override
            protected void convert(BaseViewHolder helper, WordBean.BodyBean item) {
                bindWord(helper, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.learn_item_word;
            }

            // An empty word or translation is shown as blank text. The delete button is registered
            // as a child click, so childClickListener receives the item position.
            protected void bindWord(BaseViewHolder helper, WordBean.BodyBean entity) {
                helper.setText(R.id.learn_tv_word_name, TextUtils.isEmpty(entity.getWord()) ? "" : entity.getWord())
                        .setText(R.id.learn_tv_word_translate, TextUtils.isEmpty(entity.getZhword()) ? "" : entity.getZhword())
                        .addOnClickListener(R.id.learn_btn_word_del);
                ImageView image = helper.getView(R.id.learn_iv_word_photo);
                // The size is applied on every bind because views are recycled and the size comes
                // from itemSize, not from the layout.
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                image.setLayoutParams(layoutParams);
                ImageLoaderUtil.displayImage(WordsListActivity.this.mContext, entity.getWordPicture(),
                        image, itemSize, itemSize);
            }
        });
        // Language id 3 selects the English empty hint; any other id selects the Chinese one.
        showEmptyView(getString(CourseHelper.getLanguageId(this) == 3 ?
                R.string.learn_words_empty_en : R.string.learn_words_empty_zh));
        adapter.setOnItemChildClickListener(childClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Read only when scrolling comes to rest, so the dots follow the settled card
                    // rather than every scroll frame.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    dotView.setCountAndIndex(adapter.getItemCount(), position);
                }
            }
        });
    }

    private void showEmptyView(String hint) {
        View empty = getLayoutInflater().inflate(R.layout.learn_view_list_empty_layout, null);
        ((TextView) empty.findViewById(R.id.learn_tv_empty)).setText(hint);
        adapter.setEmptyView(empty);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.learn_btn_study) {
            mPresenter.submit();
        }
    }

    private final BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(View v, int position) {
            // Removal goes through the presenter, which edits its own list and then calls
            // updateWords back with the new size.
            mPresenter.removeWord(position);
        }
    };

    @Override
    public void showWords(List<WordBean.BodyBean> words) {
        adapter.refreshData(words);
        // A new list always restarts the dots at the first card.
        dotView.setCountAndIndex(adapter.getItemCount(), 0);
    }

    @Override
    public void updateWords(int pos, int size) {
        // size is the count after removal. At 0 the study button is hidden because nothing is left
        // to submit. At 0 or 1 the whole list is redrawn. Otherwise the removed row is animated
        // out and the rows from pos to size − 1 are rebound.
        if (size == 0) {
            studyButton.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (size == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRemoved(pos);
            for (int i = pos; i < size; i++) {
                adapter.notifyItemChanged(i);
            }
        }
        // If the last card was removed, pos equals the new size, so the dot moves back one. For
        // example, removing index 4 of 5 leaves size 4 and dot index 3. When size is 0 this passes
        // −1.
        dotView.setCountAndIndex(size, pos == size ? size - 1 : pos);
    }
}
