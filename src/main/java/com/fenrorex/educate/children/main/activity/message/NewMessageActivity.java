package com.fenrorex.educate.children.main.activity.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * The new-message list: a teacher's bind request is agreed or refused in its row; a tap on a chat
 * opens the chat with the teacher (personType 1) or with the user. The presenter owns the list and
 * changes it in place.
 */
public class NewMessageActivity extends IMVPActivity<MessageListPresenter> implements MessageContract.MessageView,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private BaseQuickAdapter<NewMessageBean, BaseViewHolder> adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_new_message;
    }

    @Override
    public int initTitleRes() {
        return R.string.main_new_message_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new MessageListPresenter(mContext, this);

        RecyclerView recyclerView = findViewById(R.id.new_message_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<NewMessageBean, BaseViewHolder>() {

            @Override
            protected void convert(BaseViewHolder holder, NewMessageBean item) {
                // Only a bind request can be agreed to; a chat can be ignored.
                holder.setText(R.id.new_message_tv_content, item.getContent())
                        .setText(R.id.new_message_tv_time, DateUtil.formatTime(item.getTime()))
                        .setGone(R.id.new_message_btn_agree, isBindRequest(item))
                        .setText(R.id.new_message_btn_refuse, getString(isBindRequest(item)
                                ? R.string.main_new_message_refuse : R.string.main_new_message_ignore))
                        .addOnClickListener(R.id.new_message_btn_agree)
                        .addOnClickListener(R.id.new_message_btn_refuse);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.main_item_new_message;
            }
        });
        adapter.setEmptyView(getEmptyView(getString(R.string.message_data_empty)));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private static boolean isBindRequest(NewMessageBean message) {
        return ImQueryCode.BIND_DEVICE_RECEIVE.getQuery().equals(message.getQuery());
    }

    @Override
    public void showMessages(List<NewMessageBean> messages) {
        adapter.refreshData(messages);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        NewMessageBean message = adapter.getItem(position);
        if (isBindRequest(message)) return;
        if (message.getPersonType() == 1) {
            mPresenter.openTeacherChat(message.getMonoId(), position);
        } else {
            mPresenter.openMessageChat(message.getMonoId(), position);
        }
    }

    @Override
    public void onItemChildClick(View view, int position) {
        NewMessageBean message = adapter.getItem(position);
        if (view.getId() == R.id.new_message_btn_agree) {
            mPresenter.bindTeacher(message.getMonoId(), 1, position);
        } else if (isBindRequest(message)) {
            mPresenter.bindTeacher(message.getMonoId(), 0, position);
        } else {
            mPresenter.refuseMessage(message.getMonoId(), position);
        }
    }
}
