/*
 * Shows photos from the learning directory in a two-column grid of square, rounded thumbnails. An
 * empty-state message appears when there are none, and a hint footer is added once photos arrive.
 * A tap passes the photo path to the presenter, which launches the crop or paint step. When that
 * step succeeds, the presenter calls onTransferred, so this screen returns RESULT_OK to whoever
 * started it through start.
 */
package com.fenrorex.educate.children.learning.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.weight.TranslateItemDecoration;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 相册管理页
 */
public class LearnAlbumActivity extends IMVPActivity<AlbumPresenterImpl> implements AlbumContract.AlbumView {

    /**
     * Starts the screen for a result, so context must be an Activity; learnType and outPath are
     * forwarded as the extras the presenter reads.
     */
    public static void start(Context context, int learnType, String outPath, int requestCode) {
        Intent intent = new Intent(context, LearnAlbumActivity.class);
        intent.putExtra("learn_type", learnType);
        intent.putExtra("out_path", outPath);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.learn_activity_learn_album;
    }

    @Override
    public int initTitleRes() {
        return R.string.learn_album_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new AlbumPresenterImpl(mContext, this);

        RecyclerView recyclerView = findViewById(R.id.learn_recyclerView_album);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.addItemDecoration(new TranslateItemDecoration(DimenUtils.dp2px(mContext, 10.0F)));
        // Cell side in pixels is the screen width minus 50dp of spacing, split over two columns;
        // for example, a 720px screen at density 2 gives (720 - 100) / 2 = 310px.
        int size = (DimenUtils.getScreenWidth(mContext) - DimenUtils.dp2px(mContext, 50.0F)) / 2;
        adapter = new BaseQuickAdapter<String, BaseViewHolder>() {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                bindPhoto(helper, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.learn_item_album;
            }

            protected void bindPhoto(BaseViewHolder helper, String item) {
                ImageView imageView = helper.getView(R.id.learn_iv_album);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Each thumbnail is forced to a size-by-size square so that every grid cell
                // matches, whatever dimensions the item layout declares.
                layoutParams.width = size;
                layoutParams.height = size;
                imageView.setLayoutParams(layoutParams);
                // Loads the image with 5dp rounded corners, requested at the same square cell
                // size.
                ImageLoaderUtil.displayRoundedCornersImage(LearnAlbumActivity.this.mContext, item, imageView,
                        DimenUtils.dp2px(LearnAlbumActivity.this.mContext, 5.0F), 0, size, size);
            }
        };
        // itemClickListener is set by a field initializer, so it already exists here; it reads
        // adapter only at click time, after adapter has been assigned.
        adapter.setOnItemClickListener(itemClickListener);

        // The empty view is attached before the adapter is set, so the message shows from the
        // start while the list is empty.
        addEmptyView();
        recyclerView.setAdapter(adapter);

    }

    private void addEmptyView() {
        TextView emptyView = new TextView(mContext);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(mContext, 300.0F)));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.learn_album_empty);
        emptyView.setTextSize(19);
        emptyView.setTextColor(ContextCompat.getColor(mContext, R.color.app_orange_text));
        adapter.setEmptyView(emptyView);
    }

    private void addHintFooter() {
        TextView emptyView = new TextView(mContext);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.learn_album_hint);
        emptyView.setTextSize(19);
        emptyView.setTextColor(ContextCompat.getColor(mContext, R.color.app_orange_sub));
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(mContext, 40.0F)));
        adapter.addFooterView(emptyView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's data list; the presenter ignores an empty path.
            String photoPath = adapter.getItem(position);
            if (mPresenter != null) {
                mPresenter.onPhotoSelected(photoPath);
            }
        }
    };

    @Override
    public void showPhotos(List<String> list) {
        // Replaces the grid data, then appends the hint footer below the photos.
        adapter.refreshData(list);
        addHintFooter();
    }

    @Override
    public void onTransferred() {
        // Only sets the result; the presenter closes the screen right after this call.
        setResult(Activity.RESULT_OK);
    }
}
