/*
 * Shows a reading-note editor: a text field plus a four-column grid of media cells, where a cell
 * of type 0 is the add button and opens a boom menu whose three buttons ask the presenter to open
 * the camera, video or album. refreshDiaries builds the adapter over the list the presenter
 * supplies and wires drag-and-drop, so media cells can be reordered or dragged onto a delete
 * strip. dispatchTouchEvent records whether the finger is over that strip in the inDeleteArea
 * flag, which the drag-end handler reads. Back, by key or toolbar button, either finishes or asks
 * the presenter to show a save dialog, and the send button passes the text to the presenter.
 */
package com.fenrorex.educate.message.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.circle.contract.EditLearnDiaryContract;
import com.fenrorex.educate.message.circle.entity.EditLearnDiaryBean;
import com.fenrorex.educate.message.circle.presenter.EditLearnDiaryPresenter;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.textview.StrokeTextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * desc   : 读书笔记发表
 */
public class EditLearnDiaryActivity extends IMVPActivity<EditLearnDiaryPresenter> implements EditLearnDiaryContract.EditDiaryView {

    private StrokeTextView titleView;
    private Toolbar toolbar;
    private TextView sendButton;
    private ImageView backButton;

    private RecyclerView addRecyclerView;
    private EditText contentEditText;
    private BaseSingleAdapter<EditLearnDiaryBean> diaryAdapter;
    private TextView deleteAreaView;
    /**
     * Set by dispatchTouchEvent on every touch event and read when a drag ends, so it reflects the
     * finger's last position relative to deleteAreaView.
     */
    private boolean inDeleteArea = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditLearnDiaryActivity.class));
    }

    /**
     * Labels and icons are handed out in order by nextMediaLabel and nextMediaIcon; their order
     * matches positions 0, 1 and 2, which the boom button listener maps to camera, video and
     * album.
     */
    private static String[] mediaLabels = {"拍照", "视频", "选照片"};
    /**
     * Static, so the position is shared by every instance of the activity and carries over from
     * one adapter to the next.
     */
    private static int mediaLabelIndex = 0;
    private static int[] mediaIcons = {R.mipmap.lc_ic_photo, R.mipmap.lc_ic_video, R.mipmap.lc_ic_album};
    private static int mediaIconIndex = 0;

    @Override
    public void refreshDiaries(ArrayList<EditLearnDiaryBean> diaries) {
        // Replaces any earlier adapter; the list passed in becomes the adapter data that the drag
        // handlers and saveOrExit read by index.
        diaryAdapter = new BaseSingleAdapter<EditLearnDiaryBean>(R.layout.item_edit_diary, diaries) {

            @Override
            public void convertCallback(BaseViewHolder helper, EditLearnDiaryBean item) {

                ImageView imageView = helper.getView(R.id.item_edit_image);
                ImageView videoFlag = helper.getView(R.id.item_edit_video_flag);
                RelativeLayout rlImageContainer = helper.getView(R.id.rl_item_edit_image);
                final BoomMenuButton boomMenuButton = helper.getView(R.id.item_edit_bmb);

                // Type 2 marks a video, so only those cells show the flag over the thumbnail.
                videoFlag.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);

                // Type 0 is the add cell: it shows the boom menu instead of a thumbnail.
                if (item.getType() == 0) {
                    // Returning true consumes the long press on the add cell.
                    rlImageContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });

                    imageView.setVisibility(View.GONE);
                    boomMenuButton.setVisibility(View.VISIBLE);
                    // The tag check lets builders be added only on the first bind of this
                    // BoomMenuButton; the loop then sets the tag, so rebinding a recycled view
                    // adds no duplicates. The number of builders comes from the button's piece
                    // layout.
                    for (int i = 0; boomMenuButton.getTag(R.id.item_edit_bmb) == null
                            && i < boomMenuButton.getPiecePlaceEnum().pieceNumber(); i++) {
                        // Each builder takes one icon and one label from the cyclic counters; with
                        // three pieces, three builds yield the pairs at index 0, 1 and 2, and the
                        // counters wrap back to 0 on the next call.
                        boomMenuButton.addBuilder(new TextOutsideCircleButton.Builder()
                                .listener(new OnBMClickListener() {
                                    @Override
                                    public void onBoomButtonClick(int position) {
                                        if (position == 0) {
                                            mPresenter.openCamera();

                                        } else if (position == 1) {
                                            mPresenter.openVideo();

                                        } else if (position == 2) {
                                            mPresenter.openAlbum();

                                        }
                                    }
                                })
                                .normalImageRes(nextMediaIcon())
                                .normalText(nextMediaLabel())
                                .normalTextColorRes(R.color.app_orange_sub)
                                .textSize(13));
                    }
                    boomMenuButton.setTag(R.id.item_edit_bmb, Boolean.TRUE);
                    // 不自动弹出
                    boomMenuButton.setAutoBoom(false);
                    boomMenuButton.setAutoBoomImmediately(false);

                    imageView.setImageResource(R.mipmap.icon_add_h);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setBackgroundResource(R.drawable.message_shape_orange);

                } else {

                    // Returning false leaves the long press unconsumed on media cells.
                    rlImageContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });

                    imageView.setVisibility(View.VISIBLE);
                    boomMenuButton.setVisibility(View.GONE);

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The same drawable serves as placeholder and error image; the bitmap is
                    // center-cropped, rounded with radius 10 and sized to 70 by 70.
                    RequestOptions requestOptions = RequestOptions.placeholderOf(me.nereo.multi_image_selector.R.drawable.mis_default_error)
                            .error(me.nereo.multi_image_selector.R.drawable.mis_default_error).transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(10, 0))).override(70, 70);
                    Glide.with(mContext).load(item.getPath()).apply(requestOptions).into(imageView);
                }
            }
        };


        addRecyclerView.setAdapter(diaryAdapter);
        // Binding the adapter to the RecyclerView lets it find views by position; the touch helper
        // attached next drives dragging through ItemDragAndSwipeCallback.
        diaryAdapter.bindToRecyclerView(addRecyclerView);
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(diaryAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(addRecyclerView);

        // Drag starts from a long press on each cell's image container.
        diaryAdapter.enableDragItem(itemTouchHelper, R.id.rl_item_edit_image, true);


        diaryAdapter.setOnItemDragListener(new OnItemDragListener() {

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Dragging the add cell never shows the delete strip.
                if (diaryAdapter.getData().get(pos).getType() != 0) {
                    deleteAreaView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

                // The removal itself is left to the presenter, which gets the final position.
                if (inDeleteArea) {
                    mPresenter.removeItem(pos);

                } else if (pos > 0
                        && diaryAdapter.getData().get(pos).getType() != 0
                        && diaryAdapter.getData().get(pos - 1).getType() == 0) {

                    // 媒体项不能放在添加按钮之后，换回原位
                    Collections.swap(diaryAdapter.getData(), pos, pos - 1);
                    diaryAdapter.notifyDataSetChanged();
                }

                // The strip hides after every drag, whether or not an item was removed.
                deleteAreaView.setVisibility(View.GONE);
            }
        });

        diaryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * Returns the next label and advances the index, wrapping to 0 once it passes the end;
     * nextMediaIcon does the same on its own index, so the two stay paired only while they are
     * called equally often.
     */
    static String nextMediaLabel() {
        if (mediaLabelIndex >= mediaLabels.length) {
            mediaLabelIndex = 0;
        }
        return mediaLabels[mediaLabelIndex++];
    }


    static int nextMediaIcon() {
        if (mediaIconIndex >= mediaIcons.length) {
            mediaIconIndex = 0;
        }
        return mediaIcons[mediaIconIndex++];
    }

    @Override
    public void onOperateResult(int pos) {
        // Skipped when refreshDiaries has not built the adapter yet.
        if (diaryAdapter != null) {
            diaryAdapter.remove(pos);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 记录并判断触摸的位置
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (isTouchPointInView(deleteAreaView, x, y)) {
            inDeleteArea = true;
            deleteAreaView.setText("松开  删除");
        } else {
            inDeleteArea = false;
            // The hint text is reset only while the strip is shown.
            if (deleteAreaView.getVisibility() == View.VISIBLE) {
                deleteAreaView.setText(R.string.drag_delete_tip);
            }
        }

        // The event is always passed on, so this tracking never blocks dragging or other input.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_edit_learn_diary;
    }

    @Override
    public int initTitleRes() {
        return R.string.edit_learn_diary;
    }

    @Override
    public void setupActivityComponent() {

        addRecyclerView = findViewById(R.id.eidt_diary_rv_add);
        contentEditText = findViewById(R.id.eidt_diary_edt_content);
        toolbar = findViewById(R.id.eidt_diary_edt_toolbar);
        sendButton = findViewById(R.id.eidt_diary_tv_send);
        titleView = findViewById(R.id.eidt_diary_tv_title);
        backButton = findViewById(R.id.eidt_diary_img_back);
        deleteAreaView = findViewById(R.id.eidt_diary_tv_delete_area);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        addRecyclerView.setLayoutManager(gridLayoutManager);

        addRecyclerView.addItemDecoration(new Y_DividerItemDecoration(this) {
            @Override
            public Y_Divider getDivider(int position) {
                Y_DividerBuilder builder = new Y_DividerBuilder();
                // Repeats the grid's column count; position % 4 == 0 picks the first cell of each
                // row, for example positions 0, 4 and 8. Every line is transparent, so the divider
                // only adds spacing, a top gap of 3 on each cell.
                final int spanCount = 4;
                if (position % spanCount == 0) {
                    builder.setLeftSideLine(false, ContextCompat.getColor(EditLearnDiaryActivity.this, R.color.transparent), 3, 0, 0)
                            .setTopSideLine(true, ContextCompat.getColor(EditLearnDiaryActivity.this, R.color.transparent), 3, 0, 0)
                            .setRightSideLine(false, ContextCompat.getColor(EditLearnDiaryActivity.this, R.color.transparent), 3, 0, 0);
                } else {
                    builder.setRightSideLine(false, ContextCompat.getColor(EditLearnDiaryActivity.this, R.color.transparent), 3, 0, 0)
                            .setTopSideLine(true, ContextCompat.getColor(EditLearnDiaryActivity.this, R.color.transparent), 3, 0, 0);
                }
                return builder.create();
            }
        });

        setSupportActionBar(toolbar);

        setTitleBar(toolbar);
        setTitle(getString(R.string.edit_learn_diary));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrExit();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, without the trim that saveOrExit applies.
                mPresenter.submit(contentEditText.getText().toString());
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A presenter is built here only when none was set earlier, so loadDraft always has one to
        // call.
        if (mPresenter == null) {
            mPresenter = new EditLearnDiaryPresenter(this, this);
        }
        mPresenter.loadDraft();
    }


    @Override
    public void setTitle(String title) {
        // Calls that come before setupActivityComponent binds titleView are ignored.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, so the activity never closes without passing through
        // saveOrExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveOrExit();
            return true;
        }

        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void saveOrExit() {

        String content = contentEditText.getText().toString().trim();

        // Index 0 holds the add cell only when there is no media, since media cells are kept ahead
        // of it; this needs refreshDiaries to have run with a non-empty list.
        boolean hasImage = diaryAdapter.getData().get(0).getType() != 0;

        // No text (spaces ignored) and no media means there is nothing to save, so the activity
        // just closes.
        if (TextUtils.isEmpty(content) && !hasImage) {
            finish();

        } else {
            mPresenter.showSaveDialog(content, diaryAdapter.getData());
        }
    }

}
