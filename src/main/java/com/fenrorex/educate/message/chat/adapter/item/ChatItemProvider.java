/*
 * Base row binder for the chat list. convert casts each item to ChatEntity and passes it to
 * bindItem. bindItem looks up the sender in the local user table, then fills the time, avatar and
 * name. Subclasses override viewType, layout and bindItem. They call super first, then bind their
 * own content using the protected helpers for resend, long press and the image gallery. All
 * instances share the static currentUser, which decides whether a row is the user's own. Each
 * instance keeps the adapter's messages list, the listener that receives row events, and two
 * counters used only by loadImages.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.msgbean.ImageMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;

import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public class ChatItemProvider extends BaseItemProvider {

    protected static final String TAG = ChatItemProvider.class.getSimpleName();
    protected LoginRes loginRes;
    /**
     * Static, so every provider instance sees the same value. It must be assigned before any row
     * binds, because bindName, bindAvatar and the long-press handler call getMonoId on it
     * directly.
     */
    public static UserEntity currentUser;
    /**
     * Null when the one-argument constructor is used. Every callback checks it, so resend,
     * long-press and auto-play events are then silently dropped.
     */
    private IChatItemClickListener listener;
    /**
     * Held by reference, so it reflects later changes to the list. bindTime reads the previous
     * entry by adapter position, and loadImages scans it from first to last.
     */
    private final List<ChatEntity> messages;
    /**
     * Running count of image messages seen during one loadImages scan. It is reset to 0 at the
     * start of each call.
     */
    private int imageIndex;
    /**
     * Index of the requested message among the image messages. It stays 0 when no image message
     * has the requested id.
     */
    private int targetIndex;

    @Override
    public void convert(BaseViewHolder holder, Object data, int position) {
        // The cast assumes only ChatEntity items are routed to this provider; any other item type
        // throws ClassCastException.
        bindItem(holder, (ChatEntity) data, position);
    }

    /**
     * Without a listener, rows still bind, but taps on the error icon and long presses do nothing.
     */
    public ChatItemProvider(List<ChatEntity> messages) {
        this.messages = messages;
        this.loginRes = LoginCache.getLogin();
    }

    public ChatItemProvider(List<ChatEntity> messages, IChatItemClickListener listener) {
        this.messages = messages;
        this.loginRes = LoginCache.getLogin();
        this.listener = listener;
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return 0;
    }

    /**
     * unique() returns null when no user row has this monoid. bindAvatar and bindName accept that
     * null, falling back to an empty avatar URL and an empty name. The query runs synchronously on
     * the binding thread.
     */
    public void bindItem(BaseViewHolder holder, ChatEntity entity, int position) {
        com.fenrorex.asmack.entity.UserEntity userEntity= DaoManager.getInstance(AppUtil.getContext())
                .getUserEntityDao()
                .queryBuilder()
                .where(UserEntityDao.Properties.monoid.eq(entity.getFromAccount()))
                .build()
                .unique();
        bindTime(holder, entity, position);
        bindAvatar(holder, entity, userEntity);
        bindName(holder, entity, userEntity);
    }

    /**
     * Subclasses call this only for rows in the FAIL state. The entity and position captured at
     * bind time are what the listener receives.
     */
    protected void bindResendClick(BaseViewHolder holder, ChatEntity entity, int position) {
        holder.getView(R.id.ivError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onResendChat(entity, position);
                }
            }
        });
    }

    /**
     * The handler vibrates for 50 ms and computes the message's age in milliseconds as now minus
     * messageTime. For example, a message sent 90,000 ms ago passes time 90000. isMe compares the
     * sender account with currentUser's monoId.
     */
    protected void bindLongClick(View itemView, BaseViewHolder holder, ChatEntity entity, int position) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    vibrate6();
                    final long time = System.currentTimeMillis() - entity.getMessageTime();
                    boolean isMe=entity.getFromAccount().equals(currentUser.getMonoId());
                    listener.onItemLongClick(itemView, position, time, isMe, entity);
                }
                // The long press is consumed when the menu is opened, so no click follows it.
                return listener != null;
            }
        });
    }
    /**
     * Forwards to the listener; it does nothing when the listener is null.
     */
    public void autoPlayAudio(int position, ChatEntity chat){
        if(listener!=null) {
            listener.onAutoPlayAudio(position,chat);
        }
    }

    private void bindName(BaseViewHolder holder, ChatEntity entity, com.fenrorex.asmack.entity.UserEntity user){
        TextView tvName = holder.getView(R.id.tvName);
        if (tvName != null) {
                // The name label is hidden for these five query codes, and below for messages sent
                // by the current user.
                if ( entity.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery()) ||
                        entity.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())||
                        entity.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())||
                        entity.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())||
                        entity.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery()) ) {

                    tvName.setVisibility(View.GONE);
                } else {
                    if (currentUser.getMonoId().equals(entity.getFromAccount())) {
                        tvName.setVisibility(View.GONE);
                    } else {
                        tvName.setVisibility(View.VISIBLE);
                        // Names are tried in this order: the user's memoname, then the group
                        // member's roomnickname, then the member's nickname. The name stays empty
                        // if the user row, the group or the member is missing.
                        String name="";
                        if (user != null) {
                            if(TextUtils.isEmpty(user.getMemoname())){
                                GroupEntity groupEntity=DaoManager.getInstance(AppUtil.getContext())
                                        .getGroupEntityDao()
                                        .queryBuilder()
                                        .where(GroupEntityDao.Properties.roomid.eq(entity.getSessionId()))
                                        .build()
                                        .unique();
                                if(groupEntity != null){
                                    // The loop has no break, so if several members match, the last
                                    // one wins. Long.parseLong throws NumberFormatException when
                                    // fromAccount is not numeric.
                                    for (GroupMemberEntity gme : groupEntity.getGroupMembers()) {
                                        if(gme.getMonoid().compareTo(Long.parseLong(entity.getFromAccount())) == 0){
                                            if(!TextUtils.isEmpty(gme.getRoomnickname())){
                                                name=gme.getRoomnickname();
                                            }else {
                                                name=gme.getNickname();
                                            }
                                        }
                                    }
                                }
                            }else {
                                name = user.getMemoname();
                            }
                        }
                        tvName.setText(name);
                    }
                }
            }
    }

    private void bindAvatar(BaseViewHolder holder, ChatEntity entity, com.fenrorex.asmack.entity.UserEntity user) {
        ImageView ivAvatar = holder.getView(R.id.ivAvatar);
        if (ivAvatar != null) {
                // Other senders use their stored avatar, or an empty URL when there is none. The
                // user's own rows use currentUser's avatar image.
                if (!currentUser.getMonoId().equals(entity.getFromAccount())) {
                    if (user != null&&!TextUtils.isEmpty(user.getAvatar())) {
                        ImageLoaderUtil.displayCircleImage(mContext,user.getAvatar() , ivAvatar);
                    }else{
                        ImageLoaderUtil.displayCircleImage(mContext,"" , ivAvatar);
                    }
                }else {
                    ImageLoaderUtil.displayCircleImage(mContext,currentUser.getAvatarImg() , ivAvatar);
                }
        }
        // Registers the avatar for the adapter's child-click callback whether or not the view was
        // found above.
        holder.addOnClickListener(R.id.ivAvatar);
    }

    // Shows the time only when more than two minutes passed since the previous message
    private void bindTime(BaseViewHolder holder, ChatEntity entity, int position) {
        final Long messageTime = entity.getMessageTime();
        TextView tvTime = holder.getView(R.id.tvTime);
        if(position > 0) {
            final Long tempTime=messages.get(position-1).getMessageTime();
            if(messageTime - tempTime > 2 * 60 * 1000) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtil.formatTime(messageTime));
            } else {
                tvTime.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(DateUtil.formatTime(messageTime));
        }
    }

    /**
     * Uses the system vibrator service, which needs the VIBRATE permission.
     */
    private void vibrate6() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    // Collects the URLs of all image messages; the key of the result is the index of the given message
    @SuppressLint("CheckResult")
    protected void loadImages(final long messageId, final BaseDataCallback<SparseArray<ArrayList<String>>>callback) {
        // The list and map are local to this call and are filled only after the scan, so the
        // callback sees one complete result.
        final ArrayList<String>urls=new ArrayList<>();
        final SparseArray<ArrayList<String>>imageMap=new SparseArray<>();
        imageIndex=0;
        targetIndex=0;
        // The scan runs on the io scheduler and both callbacks run on the main thread. Example:
        // messages [text, image A, image B with id 42, image C] scanned for 42 give urls [A, B, C]
        // and targetIndex 1.
        Flowable.just(messages)
                .flatMap(new Function<List<ChatEntity>, Publisher<ChatEntity>>() {
                    @Override
                    public Publisher<ChatEntity> apply(List<ChatEntity> datas) throws Exception {
                        return Flowable.fromIterable(datas);
                    }
                })
                .filter(new Predicate<ChatEntity>() {
                    @Override
                    public boolean test(ChatEntity chatEntity) throws Exception {
                        // Both one-to-one and group image codes count, so indexes cover every
                        // image message in the list.
                        return chatEntity.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery()) ||
                                chatEntity.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion stores exactly one entry. If there are no images, the result
                        // is key 0 mapped to an empty list.
                        imageMap.put(targetIndex, urls);
                        callback.onSuccess(imageMap);
                        callback.onFinish();
                    }
                })
                .subscribe(new Consumer<ChatEntity>() {
                    @Override
                    public void accept(ChatEntity entity) throws Exception {
                        if(messageId == entity.getMessageId()) {
                            targetIndex = imageIndex;
                        }
                        // A parse failure here or a null bean ends the stream through the error
                        // consumer, so doOnComplete never runs and onFail is called instead.
                        ImageMessageBean msg= JSON.parseObject(entity.getContent(),ImageMessageBean.class);
                        urls.add(msg.getImageUrl());
                        imageIndex++;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // onFinish follows onFail, just as it follows onSuccess on completion.
                        callback.onFail(throwable.getMessage());
                        callback.onFinish();
                    }
                });
    }
}
