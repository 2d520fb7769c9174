/*
 * Shows a list of image URLs from the intent extras as a full-screen horizontal pager, starting at
 * a chosen position, with an optional row of page dots. Each page is displayed through
 * ImageLoaderUtil and is also fetched as a Bitmap through Glide. That Bitmap goes into a list
 * parallel to the URLs, so a long press can save it to the album. A single tap closes the screen.
 * The dots follow the pager: when scrolling stops, the first visible page becomes the one selected
 * dot.
 */
package educate.dosmono.common.activity.bigimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import educate.dosmono.common.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.ImageUtils2;
import educate.dosmono.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowBigImageActivity extends AppCompatActivity {

    private RecyclerView bigPicRecyclerView;
    private RecyclerView dotRecyclerView;
    /**
     * One flag per image, true only for the page on screen; this list is what the dot adapter
     * shows.
     */
    private List<Boolean> dotStates;
    /**
     * Same length and order as the URL list; each slot stays null until Glide has decoded that
     * page.
     */
    private List<Bitmap> bitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_picture);

        Bundle bundle = getIntent().getExtras();

        bigPicRecyclerView = findViewById(R.id.show_big_pic);
        dotRecyclerView = findViewById(R.id.show_big_dot);
        // With no extras, or a null or empty URL list, no adapter is attached and the screen shows
        // no pages.
        if (bundle != null) {
            List<String> pices = bundle.getStringArrayList("EXTRA_PICES");
            bitmaps = new ArrayList<Bitmap>();
            if (pices != null && pices.size() > 0) {
                // Filled with nulls first, so set works for any page in any load order, and get on
                // a page not yet loaded returns null instead of throwing.
                for (String pic :
                        pices) {
                    bitmaps.add(null);
                }

                // When these extras are absent, the pager opens on the first page and the dots
                // stay hidden.
                int selectPosition = bundle.getInt("EXTRA_POSITION", 0);
                boolean showDot = bundle.getBoolean("EXTRA_SHOW_DOT", false);
                dotRecyclerView.setVisibility(showDot ? View.VISIBLE : View.GONE);

                bigPicRecyclerView.setLayoutManager(new LinearLayoutManager(ShowBigImageActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // The snap helper makes each fling settle on exactly one page. The scroll listener
                // relies on that when it treats the first visible item as the current page.
                new PagerSnapHelper().attachToRecyclerView(bigPicRecyclerView);

                final BaseSingleAdapter<String> bigPicAdapter = new BaseSingleAdapter<String>(R.layout.item_big_pic, pices) {
                    @Override
                    public void convertCallback(BaseViewHolder helper, final String picUrl) {
                        loadBigImage(helper, picUrl);
                    }

                    public void loadBigImage(final BaseViewHolder holder, final String imageUrl) {
                        ImageView bigPicture = holder.getView(R.id.teacher_avatar);
                        // Taken once at bind time, so the later Glide callback writes to the slot
                        // of the page that asked for the load.
                        final int boundPosition = holder.getAdapterPosition();
                        ImageLoaderUtil.displayImage(ShowBigImageActivity.this, imageUrl, bigPicture);

                        // keep the decoded bitmap so it can be saved to the album on long click
                        Glide.with(ShowBigImageActivity.this)
                                .asBitmap()
                                .load(imageUrl)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate().placeholder(R.mipmap.ic_default_corner))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        cacheBitmap(resource, transition);
                                    }

                                    public void cacheBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // Stores the bitmap at the slot for the position the holder
                                        // was bound to for this URL, matching the slot the long-click
                                        // save reads.
                                        if (boundPosition != RecyclerView.NO_POSITION) {
                                            bitmaps.set(boundPosition, resource);
                                        }
                                    }

                                });
                    }
                };

                bigPicRecyclerView.setAdapter(bigPicAdapter);
                // Jumps without animation, so the pager opens directly on the chosen image.
                bigPicRecyclerView.scrollToPosition(selectPosition);
                bigPicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Finishes with the reverse shared-element transition where the platform
                        // supports it; otherwise this acts as a plain finish.
                        ActivityCompat.finishAfterTransition(ShowBigImageActivity.this);
                    }
                });

                bigPicAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                        String[] items = new String[]{getString(R.string.save_to_album)};
                        final ActionSheetDialog dialog = new ActionSheetDialog(ShowBigImageActivity.this, items, view);
                        dialog.cornerRadius(10f);
                        dialog.cancelText(getString(R.string.text_cancel));
                        dialog.setOnOperItemClickL(new OnOperItemClickL() {
                            @Override
                            public void onOperItemClick(AdapterView<?> parent, View view, int which, long id) {
                                // The sheet has a single entry, so index 0 is the save action.
                                if (which == 0) {
                                    dialog.cancel();
                                    // If this page's bitmap has not arrived yet, the slot is null
                                    // and the tap only closes the sheet.
                                    Bitmap bitmap = bitmaps.get(position);
                                    if (bitmap != null) {
                                        // Writes a new JPEG-named file into the album directory
                                        // and shows the path that saveBitmap returns in a toast.
                                        String path = ImageUtils2.saveBitmap(bitmap, FileUtils2.createFile(StoragePaths.albumDir, FileUtils2.generateJpgName()));
                                        ToastUtil.show(ShowBigImageActivity.this, "图片已保存至：" + path);
                                    }
                                }
                            }
                        });
                        dialog.isTitleShow(false);
                        dialog.show();
                        // Returning true uses up the long press, so it is not also handled as the
                        // tap that closes the screen.
                        return true;
                    }
                });

                dotStates = new ArrayList<>();
                // At most one dot starts selected. For example, position 2 of 4 images gives
                // false, false, true, false; a position out of range selects none.
                for (int i = 0, size = pices.size(); i < size; i++) {
                    if (selectPosition == i) {
                        dotStates.add(true);
                    } else {
                        dotStates.add(false);
                    }
                }
                dotRecyclerView.setLayoutManager(new LinearLayoutManager(ShowBigImageActivity.this, LinearLayoutManager.HORIZONTAL, false));
                BaseSingleAdapter<Boolean> dotAdapter = new BaseSingleAdapter<Boolean>(R.layout.item_big_dot, dotStates) {
                    @Override
                    public void convertCallback(BaseViewHolder helper, Boolean isSelect) {
                        setDotState(helper, isSelect);
                    }

                    public void setDotState(BaseViewHolder holder, Boolean isSelect) {
                        ImageView item_show_bigpic_dot = holder.getView(R.id.item_show_bigpic_dot);
                        item_show_bigpic_dot.setImageResource(isSelect ? R.drawable.teacher_shape_circle_white : R.drawable.teacher_shape_circle_gray);
                    }
                };
                dotRecyclerView.setAdapter(dotAdapter);

                bigPicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Acts only when the scroll has come to rest, so the dots change once per
                        // page turn rather than on every frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                // After snapping, the first visible item is the page on screen.
                                // For example, a swipe from page 1 to page 2 gives 2, and the
                                // flags become false, false, true, and so on.
                                int lastPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                                for (int i = 0; i < dotStates.size(); i++) {
                                    dotStates.set(i, false);
                                }
                                dotStates.set(lastPosition, true);
                                // The whole dot list is redrawn because both the old and the new
                                // selected dot have changed.
                                dotAdapter.notifyDataSetChanged();
                                // Keeps the highlighted dot on screen when there are more dots
                                // than fit in the row.
                                dotRecyclerView.scrollToPosition(lastPosition);
                            }
                        }
                    }
                });
            }
        }
    }


}
