/*
 * Gives activities shared helpers on top of BaseActivity: strings that never come back null,
 * ImageLoader display with circular or rounded options, short toasts, and setters for text, color
 * and visibility. It also sets up RecyclerViews. setOnScrollListener turns each load-more event
 * from the endless-scroll listener into a call to sliding(1). sliding does nothing here, and
 * subclasses override it to fetch their next page.
 */
package educate.dosmono.common.activity.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import educate.dosmono.common.util.ImageOptions;
import educate.dosmono.common.widget.recyclerview.EndlessRecyclerOnScrollListener;

public class BaseACActivity extends BaseActivity {
    /**
     * Public flag that starts true; nothing in this class reads or changes it.
     */
    public boolean pull = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * 防止空指针异常
     */
    public String getString(String str) {
        // Both null and an empty string give back an empty string, so callers can pass the result
        // straight to setText or concatenation without a null check.
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public void setHead(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, ImageOptions.circleHeadOptions());
    }

    public void setImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, ImageOptions.roundedOptions());
    }

    @Override
    public void onClick(View v) {

    }

    public void showToast(int stringId) {
        Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    public String getViewString(TextView view) {
        return view.getText().toString().trim();
    }


    public void setViewColor(TextView view, int colorId) {
        view.setTextColor(getResources().getColor(colorId));

    }

    /**
     * 1.false = GONE
     * 2.true = VISIBLE
     */
    public void setVisibility(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置底部上拉加载
     */
    public void setOnScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // The layout manager is cast to LinearLayoutManager, so the RecyclerView must already
            // have one of that kind set, or the cast throws ClassCastException.
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
                @Override
                public void onLoadMore(int currentPage) {
                    // The page number from the listener is dropped, so subclasses always get 1 and
                    // must keep their own paging count.
                    sliding(1);
                }
            });

        }
    }

    public void sliding(int i) {

    }

    public void setSollRecyclerView(RecyclerView mRecyclerView) {
        // A fixed size lets RecyclerView skip measuring itself again when items change. Turning
        // off nested scrolling lets an enclosing scrolling parent take the gestures.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
    }
}
