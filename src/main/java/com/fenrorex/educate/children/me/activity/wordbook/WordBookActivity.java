/*
 * Shows a paged list of words, each with an optional Chinese line and per-row audio, for a chosen
 * date range. A checkbox switches the presenter's mode and the empty text. setupActivityComponent
 * builds the presenter, which reads the range through getStartMillis and getEndMillis. Picking a
 * date reloads the first page, and reaching the list end asks the presenter for more. Audio state
 * lives in playPosition and previousPlayPosition. A play tap records the row, the prepared
 * callback redraws the rows so the tapped one animates, and completion or error redraws it back to
 * the idle icon.
 */
package com.fenrorex.educate.children.me.activity.wordbook;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.WordBookBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.AudioPlayer2;
import educate.dosmono.common.util.DateUtil;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.LinearItemDecoration;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WordBookActivity extends IMVPActivity<WordBookPresenter> implements View
        .OnClickListener, WordBookContract.ViewContract, BaseQuickAdapter
        .OnLoadMoreListener{

    private TextView startTimeView;
    private Calendar startDate;
    private TextView endTimeView;
    private Calendar endDate;
    /**
     * Lower bound of the start picker. onStartTimeReceived can move it later.
     */
    private Calendar minDate;
    private Calendar maxDate;
    private BaseQuickAdapter<WordBookBean.BodyBean.DatasBean, BaseViewHolder> adapter;
    private TextView emptyView;
    private AudioPlayer2 audioPlayer;
    /**
     * -1 means no row. playPosition is the row now playing; previousPlayPosition is the row that
     * played before and still needs redrawing.
     */
    private int previousPlayPosition = -1, playPosition = -1;
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter
            .OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            mPresenter.startPractice(adapter.getItem(position));
        }
    };
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(View view, int position) {
            WordBookBean.BodyBean.DatasBean datasBean = adapter.getItem(position);
            String wordAudio = datasBean.getWordAudio();
            if (!TextUtils.isEmpty(wordAudio)) {
                // A tap while audio is playing is ignored, so only one row plays at a time.
                if (!audioPlayer.isPlaying()) {
                    previousPlayPosition = playPosition;
                    playPosition = position;
                    audioPlayer.play(wordAudio);
                }
            }
        }
    };

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_word;
    }

    @Override
    public int initTitleRes() {
        return R.string.word_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new WordBookPresenter(mContext, this);
        startTimeView = findViewById(R.id.word_tv_time_start);
        endTimeView = findViewById(R.id.word_tv_time_end);
        CheckBox checkbox = findViewById(R.id.me_checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The empty text follows the checkbox state, and the view is set again so the
                // adapter shows the new text.
                if (emptyView != null) {
                    emptyView.setText(isChecked ? R.string.word_wrong_empty : R.string
                            .word_word_empty);
                    adapter.setEmptyView(emptyView);
                }
                mPresenter.switchMode(isChecked);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.word_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new LinearItemDecoration(mContext, LinearLayoutManager
                .VERTICAL, R.color.app_line_gray));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<WordBookBean.BodyBean
                .DatasBean, BaseViewHolder>() {
            @Override
            protected int getLayoutResId() {
                return R.layout.me_item_word_book;
            }

            @Override
            protected void convert(BaseViewHolder holder, WordBookBean.BodyBean.DatasBean item) {
                bindWordItem(holder, item);
            }

            protected void bindWordItem(BaseViewHolder holder, WordBookBean.BodyBean.DatasBean
                    item) {
                // The sub line's visibility depends on whether zhword is empty. The play button is
                // registered for child clicks, which reach itemChildClickListener.
                holder.setText(R.id.book_tv_name, item.getWord())
                        .setText(R.id.book_tv_sub, item
                                .getZhword())
                        .setGone(R.id.book_tv_sub, TextUtils
                                .isEmpty(item.getZhword()) ? false : true)
                        .addOnClickListener(R.id.book_iv_play);
                ImageView play = holder.getView(R.id.book_iv_play);
                // Only the playing row restarts its animation from the beginning. Every other row
                // gets its background reset to the play animation resource, which is not started,
                // so a row that stopped playing goes back to idle.
                if (playPosition == holder.getLayoutPosition()) {
                    AnimationDrawable anim = (AnimationDrawable) play.getBackground();
                    if (anim != null) {
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                        anim.start();
                    }
                } else {
                    play.setBackgroundResource(R.drawable.me_anim_play);
                }
            }
        });
        createEmptyView();
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        // Load-more is on from the start. showLoadMoreComplete, showLoadMoreEnd and
        // showLoadMoreFail later report how the presenter's paging went.
        adapter.setLoadMoreEnable(true);
        adapter.setOnLoadMoreListener(this);
        findViewById(R.id.word_ll_time_start).setOnClickListener(this);
        findViewById(R.id.word_ll_time_end).setOnClickListener(this);
        audioPlayer = new AudioPlayer2();
        // All three callbacks feed two handlers, and an error is handled exactly like completion.
        audioPlayer.setPlayListener(new AudioPlayer2.PlayListener() {
            @Override
            public void onPrepared() {
                onAudioPrepared();
            }

            @Override
            public void onCompletion() {
                onAudioFinished();
            }

            @Override
            public void onError(String error) {
                onAudioFinished();
            }
        });
    }

    private void createEmptyView() {
        emptyView = new TextView(mContext);
        ViewGroup.LayoutParams linearLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, DimenUtils.dpToPx(mContext, 300));
        emptyView.setLayoutParams(linearLp);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.word_word_empty);
        emptyView.setTextSize(14f);
        emptyView.setTextColor(ContextCompat.getColor(mContext, R.color.app_orange_text));
        adapter.setEmptyView(emptyView);
    }

    /**
     * Runs when audio is ready. Redrawing the previous row resets its icon, and redrawing the
     * current row starts its animation.
     */
    synchronized private void onAudioPrepared() {
        if (previousPlayPosition != -1) {
            adapter.notifyItemChanged(previousPlayPosition);
        }
        if (playPosition != -1) {
            adapter.notifyItemChanged(playPosition);
        }
    }

    /**
     * Clears the playing row, redraws it, and leaves both positions at -1.
     */
    synchronized private void onAudioFinished() {
        previousPlayPosition = playPosition;
        playPosition = -1;
        if (previousPlayPosition != -1) {
            adapter.notifyItemChanged(previousPlayPosition);
            previousPlayPosition = -1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioPlayer != null) {
            // Resetting the player when the screen stops halts playback while it is not visible.
            audioPlayer.reset();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        minDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Month 0 is January. If the current year is Y, minDate becomes 1 January of Y-10, while
        // endDate and maxDate stay at now.
        minDate.set(endDate.get(Calendar.YEAR) - 10, 0, 1);
        // The default range covers seven days counting today: six days back, up to now.
        startDate.add(Calendar.DAY_OF_YEAR, -6);
        updateTimeViews();
    }

    private void updateTimeViews() {
        startTimeView.setText(DateUtil.formatDate(startDate.getTimeInMillis(), DateUtil.dateFormat));
        endTimeView.setText(DateUtil.formatDate(endDate.getTimeInMillis(), DateUtil.dateFormat));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.word_ll_time_start) {
            // The start picker spans minDate to the current end, and the end picker spans the
            // current start to maxDate, so start and end cannot cross.
            showDatePicker(minDate, endDate, startDate, true);
        } else if (v.getId() == R.id.word_ll_time_end) {
            showDatePicker(startDate, maxDate, endDate, false);
        }

    }

    /**
     * These parameters shadow the fields; startDate here is only the date the picker opens on.
     * isStartTime decides which field the chosen date is written to.
     */
    private void showDatePicker(Calendar minDate, Calendar maxDate, Calendar startDate, final
    boolean isStartTime) {
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (isStartTime) {
                    WordBookActivity.this.startDate.setTime(date);
                } else {
                    WordBookActivity.this.endDate.setTime(date);
                }
                updateTimeViews();
                // Any new date reloads the list from the first page.
                mPresenter.loadFirstPage();
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(minDate, maxDate)
                .setDate(startDate)
                .setLabel("", "", "", "", "", "")
                .build().show();
    }

    @Override
    public long getStartMillis() {
        // The day is taken as it falls in GMT+08:00, whatever the device zone, and starts at
        // 00:00:00 there.
        Calendar snow = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        snow.setTime(startDate.getTime());
        snow.set(Calendar.HOUR_OF_DAY, 0);
        snow.set(Calendar.MINUTE, 0);
        snow.set(Calendar.SECOND, 0);
        return snow.getTimeInMillis();
    }

    @Override
    public long getEndMillis() {
        Calendar snow = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        snow.setTime(endDate.getTime());
        // Ends at 23:59:59 of the end date's day in GMT+08:00, so the whole last day is included.
        snow.set(Calendar.HOUR_OF_DAY, 23);
        snow.set(Calendar.MINUTE, 59);
        snow.set(Calendar.SECOND, 59);
        return snow.getTimeInMillis();
    }

    @Override
    public void onStartTimeReceived(String millsStr) {
        // The string is a millisecond timestamp. It becomes the start picker's lower bound, and
        // the start date is moved forward to it if it was earlier. A non-numeric string is printed
        // and otherwise ignored.
        if (!TextUtils.isEmpty(millsStr)) {
            try {
                long mills = Long.parseLong(millsStr);
                minDate.setTimeInMillis(mills);
                if (startDate.getTimeInMillis() < mills) {
                    startDate.setTimeInMillis(mills);
                    updateTimeViews();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showWords(List<WordBookBean.BodyBean.DatasBean> datas) {
        // New data clears playPosition so no row starts animating on rebind.
        playPosition = -1;
        adapter.refreshData(datas);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreEnd(boolean isFromHead) {
        adapter.loadMoreEnd(isFromHead);
    }

    @Override
    public void showLoadMoreComplete() {
        adapter.loadMoreComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        itemClickListener = null;
        itemChildClickListener = null;
        if (audioPlayer != null) {
            // The player is released once the activity is destroyed.
            audioPlayer.release();
        }
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadMore();
    }

    @Override
    public void showLoadMoreFail() {
        adapter.loadMoreFail();
    }
}
