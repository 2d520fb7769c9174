/*
 * Searches the user's groups by name through GroupModel and gives the view the results split by
 * room type. The model's callback hands a list of GroupEntity to handleList. handleList sorts each
 * entry by getRoomType into a "1" bucket or a "2" bucket and builds the outer list from the
 * non-empty buckets. onDestroy releases the model.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.educate.message.chat.contract.IGroupContract;
import com.fenrorex.educate.message.chat.model.GroupModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter extends BasePresenter<IGroupContract.View>
        implements IGroupContract.Presenter {

    private GroupModel model;

    public GroupPresenter(Context context, IGroupContract.View view) {
        super(context, view);
        model = new GroupModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            model.onDestroy();
        }
    }

    @Override
    public void searchGroup(String name, final boolean isShowLoading) {
        if (isShowLoading) {
            mView.showLoading();
        }
        model.queryMyGroup(name, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleList((List) o);
            }

            public void handleList(List<GroupEntity> groupEntities) {
                mView.hideLoading();
                List<List<GroupEntity>> groupEntities2 = new ArrayList<>(2);
                List<GroupEntity> type1Groups = new ArrayList<>();
                List<GroupEntity> type2Groups = new ArrayList<>();
                // Entries whose room type is neither "1" nor "2" are dropped.
                for (GroupEntity group : groupEntities) {
                    if (group.getRoomType().equals("1")) {
                        type1Groups.add(group);
                    } else if (group.getRoomType().equals("2")) {
                        type2Groups.add(group);
                    }
                }
                // Only non-empty buckets are added, so the outer list holds zero, one or two
                // lists, and an index does not tell which type a list holds. With only type "2"
                // groups, they sit at index 0. When both buckets exist, the "1" bucket comes
                // first.
                if (type1Groups.size() > 0) {
                    groupEntities2.add(type1Groups);
                }

                if (type2Groups.size() > 0) {
                    groupEntities2.add(type2Groups);
                }
                mView.onSearchGroup(groupEntities2);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }
}
