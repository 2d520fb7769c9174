/*
 * Fragment showing the conversation list, backed by MessageMainPresenter. initView creates the
 * presenter and subscribes to Stub events on RxBus so each event reloads the list. It also builds
 * the RecyclerView, with an adapter whose delete callback and child clicks go back to the
 * presenter. initData triggers the first load, and the presenter delivers results through
 * refreshData, which replaces the adapter's data. The subscription is handed to the presenter
 * through addDisposable rather than kept in this class.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;
import com.fenrorex.educate.message.chat.contract.IMessageMainContract;
import com.fenrorex.educate.message.chat.presenter.MessageMainPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;

import educate.dosmono.common.activity.IMVPFragment;
import educate.dosmono.common.util.IMManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;


public class MagicChatFragment extends IMVPFragment<MessageMainPresenter> implements IMessageMainContract.View {
    //消息列表
    private RecyclerView messageRecycler;
    // 查找layout
    private LinearLayout searchLayout;
    //消息列表适配器
    private MessageMainAdapter adapter;
    /**
     * Passed unchanged to every loadChatList call; nothing in this class changes it.
     */
    private int messageType = -1;


    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static MagicChatFragment newInstance() {

        Bundle args = new Bundle();

        MagicChatFragment fragment = new MagicChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_message_main,container,false);
    }

    @Override
    public void initView(View contentView, @Nullable Bundle savedInstanceState) {

        // Created here; initData loads only when mPresenter exists, so this must have run first
        // for the initial load to happen.
        mPresenter = new MessageMainPresenter(getContext(),this);
        messageRecycler = contentView.findViewById(R.id.message_rcv);
        searchLayout = contentView.findViewById(R.id.message_rl_search);
        // 绑定数据更新刷新事件
        mPresenter.addDisposable(RxBus.getInstance().toObservable(Stub.class).observeOn(AndroidSchedulers.mainThread()).subscribe(data->{
            // Event reloads pass false, while the first load in initData passes true. The event's
            // content is not read.
            if(mPresenter!=null)
                mPresenter.loadChatList(messageType,false);
        }));
        //创建线性的LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        messageRecycler.setLayoutManager(linearLayoutManager);
        messageRecycler.addItemDecoration(new LinearDivider(getContext(), LinearLayoutManager.VERTICAL, R.color.app_line_gray));
        // Starts with no data; a delete from the adapter hands the entry to the presenter, and the
        // list updates only through refreshData.
        adapter = new MessageMainAdapter(null,contact -> {
            mPresenter.deleteMessageListEntity(contact);
        });
        adapter.finishInitialize();
        // Shown by the adapter whenever its data is empty or null.
        adapter.setEmptyView(getEmptyView(getString(R.string.message_data_empty), -1, true));
        messageRecycler.setAdapter(adapter);
        //item点击事件
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only child-view clicks are handled; the presenter resolves the entry from the
            // position.
            mPresenter.skipToChatDetails(position);
        });
        searchLayout.setOnClickListener(v->{
            //跳转搜索界面
            MessageSearchActivity.start(getActivity(),0);
        });
    }

    @Override
    public void setupFragmentComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //初始化IM管理器
        IMManager.getInstance();
        //加载会话列表
        if(mPresenter!=null)
            mPresenter.loadChatList(messageType,true);
    }


    @Override
    public void refreshData(List<MessageListEntiry> chatList) {
        // A null or empty list both become setNewData(null), so the empty view covers both cases.
        if(chatList!=null &&chatList.size()>0) {
            adapter.setNewData(chatList);
        }else{
            adapter.setNewData(null);
        }
    }

    /**
     * Intentionally does nothing; only the full-list refresh above updates the screen.
     */
    @Override
    public void refreshData(int position, int tag, List<MessageListEntiry> list) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
