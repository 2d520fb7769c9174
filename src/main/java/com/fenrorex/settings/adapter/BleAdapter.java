/*
 * RecyclerView adapter for Bluetooth devices in which each BleDataBean's flag picks the row kind.
 * Flag 1 builds a top row that shows connection progress and has match-info and bind buttons; flag
 * 2 builds a middle row that starts a connection when tapped. Taps go to the OnOpearationListener
 * set through setOnItemClickListener; without one, taps do nothing. Top rows look up a stored name
 * in DatabaseManager by device address, and the shared animationDrawable field tracks the
 * connecting animation of the row bound last.
 */
package com.fenrorex.settings.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.database.DatabaseManager;
import com.fenrorex.settings.entity.BleDataBean;
import com.fenrorex.settings.entity.MatchBTEntity;

import java.util.List;

public class BleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnOpearationListener listener;
    private List<BleDataBean> bleDataList;
    private Context context;
    /**
     * Holds the connecting animation of whichever top row was bound most recently;
     * onBindViewHolder stops and replaces it.
     */
    private AnimationDrawable animationDrawable;

    public BleAdapter(Context context, List<BleDataBean> bleDataList) {
        this.context = context;
        this.bleDataList = bleDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen by getItemViewType, which is the bean's flag; only 1 and 2 get a
        // holder.
        if (viewType == 1) {
            return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ble_set_top_two, parent, false));
        } else if (viewType == 2) {
            return new MiddleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ble_set_middle_three, parent, false));
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BleDataBean bleDataBean = bleDataList.get(position);
        if (holder instanceof MiddleViewHolder) {
            final MiddleViewHolder middleHolder = (MiddleViewHolder) holder;
            // A device with no name is shown by its address.
            String name = bleDataBean.getBleDevice().getName() == null ? bleDataBean.getBleDevice().getAddress() : bleDataBean.getBleDevice().getName();
            middleHolder.deviceNameView.setText(name);
            middleHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the row's link-state TextView along with the device and position.
                        listener.onConnectDeviceClick(bleDataList.get(position).getBleDevice(), middleHolder.linkStateView, position);
                    }
                }
            });
        } else if (holder instanceof TopViewHolder) {
            final TopViewHolder topOneViewHolder = (TopViewHolder) holder;
            String name = bleDataBean.getBleDevice().getName() == null ? bleDataBean.getBleDevice().getAddress() : bleDataBean.getBleDevice().getName();
            // A non-empty name stored for this address in the database overrides the device name;
            // a device whose own name is null but has a stored name shows the stored name rather
            // than its address.
            MatchBTEntity macthInfo = DatabaseManager.getInstance(context).findEntity(bleDataBean.getBleDevice().getAddress());
            if (macthInfo != null && !TextUtils.isEmpty(macthInfo.getName())) {
                name = macthInfo.getName();
            }
            ImageView ivMatchStateView = topOneViewHolder.matchStateView;
            final ImageView ivMatchStateConnecting = topOneViewHolder.connectingView;

            // A recycled row may still carry a running connecting animation from its earlier item,
            // so the animation is stopped and the background cleared before the new state is
            // applied.
            animationDrawable = (AnimationDrawable) ivMatchStateConnecting.getBackground();
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            ivMatchStateConnecting.setBackground(null);

            // Connect state 0 hides both icons, 1 shows and starts the white progress animation,
            // and 2 shows the matched icon; any other value leaves both icons as they were.
            if (bleDataBean.getmConnectState() == 0) {
                ivMatchStateView.setVisibility(View.GONE);
                ivMatchStateConnecting.setVisibility(View.GONE);
            } else if (bleDataBean.getmConnectState() == 1) {
                ivMatchStateView.setVisibility(View.GONE);
                ivMatchStateConnecting.setVisibility(View.VISIBLE);
                ivMatchStateConnecting.setBackgroundResource(R.drawable.progress_drawable_white);
                animationDrawable = (AnimationDrawable) ivMatchStateConnecting.getBackground();
                if (animationDrawable != null) {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            } else if (bleDataBean.getmConnectState() == 2) {
                ivMatchStateView.setVisibility(View.VISIBLE);
                ivMatchStateConnecting.setVisibility(View.GONE);
            }

            topOneViewHolder.deviceNameView.setText(name);
            //连接信息
            topOneViewHolder.matchInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The state is read from the list at click time, so it reflects changes
                        // made after binding, for the item now at this position.
                        listener.onMatchesDevice(bleDataList.get(position).getmConnectState(), bleDataList.get(position).getBleDevice());
                    }
                }
            });
            //绑定
            topOneViewHolder.bingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBondDevice(bleDataList.get(position), bleDataList.get(position).getBleDevice());
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return bleDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The flag doubles as the view type, so a bean must carry 1 or 2 to get a row.
        return bleDataList.get(position).getFlag();
    }


    private class TopViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameView;
        public TextView bindStateView;
        public ImageView matchInfoView;
        public ImageView matchStateView;
        public ImageView connectingView;
        public LinearLayout bingContainer;

        public TopViewHolder(View itemView) {
            super(itemView);
            deviceNameView = itemView.findViewById(R.id.tv_device_name);
            bindStateView = itemView.findViewById(R.id.tv_device_bing_state);
            matchInfoView = itemView.findViewById(R.id.iv_matches_info);
            matchStateView = itemView.findViewById(R.id.iv_matches_state);
            bingContainer = itemView.findViewById(R.id.bluetooth_module_set_top_item_bing_contains);
            connectingView = itemView.findViewById(R.id.iv_matches_state_connecting);
        }

    }

    private class MiddleViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameView;
        public TextView linkStateView;
        public LinearLayout rootView;

        public MiddleViewHolder(View itemView) {
            super(itemView);
            deviceNameView = itemView.findViewById(R.id.tv_device_name);
            linkStateView = itemView.findViewById(R.id.tv_link_state);
            rootView = itemView.findViewById(R.id.ll_root_view);
        }

    }

    /**
     * Callbacks for the three tap targets: the top row's match-info icon, its bind container, and
     * the whole middle row.
     */
    public interface OnOpearationListener {
        void onMatchesDevice(int connectState, BluetoothDevice bluetoothDevice);

        void onConnectDeviceClick(BluetoothDevice bluetoothDevice, TextView linkStateView, int position);

        void onBondDevice(BleDataBean bleDataBean, BluetoothDevice bluetoothDevice);
    }

    /**
     * Replaces any earlier listener; passing null turns the taps into no-ops.
     */
    public void setOnItemClickListener(OnOpearationListener listener) {
        this.listener = listener;
    }
}
