/*
 * Presenter that turns a navigation type into a screen launch for MVPNavActivity. navigation drops
 * taps that come too close together, opens main, mine and settings directly, and for the other
 * types checks the network first, then calls the listener's onCallback, which in MVPNavActivity
 * comes back into openNavigtation. openNavigtation finishes every stacked activity except the
 * current one, starts the target through the view with an implicit Intent action, and closes the
 * current screen unless it is MainActivity.
 */
package educate.dosmono.common.activity.navigation;

import android.content.Context;
import android.content.Intent;

import educate.dosmono.common.R;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.ActivityStack;
import educate.dosmono.common.util.DateUtil;
import educate.fenrorex.common.util.NetworkUtils2;

/**
 * 处理导航
 */
public class NavigationPresenter<V extends IView> extends BasePresenter<V> {
    /**
     * Minimum gap in milliseconds between accepted taps, checked through
     * DateUtil.isWithinInterval.
     */
    private final static long TIME_OUT = 1000L;
    private final EducationApi navigationHttpModel = new EducationApi();
    private final long navMonoId;

    public NavigationPresenter(Context context, V view) {
        super(context, view);
        // The user ID is parsed once at construction; a non-numeric value makes Long.parseLong
        // throw NumberFormatException, and the presenter is not built.
        navMonoId = Long.parseLong(UserHelper.getMonoId(mContext));
    }

    /**
     * 启动对应的页面
     *
     * @param type 导航的位置
     */
    protected void navigation(final int type, INavItemClickListener listener) {
        // 防止多次点击
        if (DateUtil.isWithinInterval(TIME_OUT)) return;
        boolean isEnglishVersion = CourseHelper.getLanguageId(mContext) == 3;
        switch (type) {
            case MVPNavActivity.TYPE_MAIN:
                openNavigtation(type);
                break;
            case MVPNavActivity.TYPE_CURRICULUM: // 课程安排
            case MVPNavActivity.TYPE_LEARNING: // 跟读翻译
            case MVPNavActivity.TYPE_TEACHER: // 托马斯导学
            case MVPNavActivity.TYPE_MONKEY: // 猴子狂热
            case MVPNavActivity.TYPE_MESSAGE: // 消息通知
            case MVPNavActivity.TYPE_PAY: // 已购课程
            case MVPNavActivity.TYPE_UPDATE: // 清理与更新
                // Types that need online content take this branch: offline shows an error message
                // and stops, online defers to the listener so the caller decides whether to open.
                // With a null listener nothing opens.
                if (!NetworkUtils2.isConnected(mContext)) {
                    mView.showMessage(R.string.error_network);
                } else {
                    if (listener != null) { // 校验是否可以跳转
                        listener.onCallback(type);
                    }
                }
                break;
            case MVPNavActivity.TYPE_MINE: // 个人中心
                openNavigtation(type);
                break;
            case MVPNavActivity.TYPE_SET: // 设置界面
                openNavigtation(type);
                break;
        }
    }

    /**
     * 统一显示提示对话框
     */
    private void showAuthorityDialog(String codeS) {
        mView.showTextDialog("", codeS, "", mContext.getString(R.string.text_sure), null, false);
    }

    /**
     * 启动不同的界面
     */
    protected void openNavigtation(int type) {
        // The context's simple class name is taken first because finishAllExcept keeps that one
        // activity alive, and the same name decides below whether to close it.
        String clsName = mContext.getClass().getSimpleName();
        ActivityStack.finishAllExcept(clsName);
        switch (type) {
            case MVPNavActivity.TYPE_MAIN: // 启动主页
                openMain();
                break;
            case MVPNavActivity.TYPE_CURRICULUM: // 启动课程安排
                openCurriculum();
                break;
            case MVPNavActivity.TYPE_LEARNING: // 跟读翻译
                openLearning();
                break;
            case MVPNavActivity.TYPE_TEACHER: // 托马斯导学
                openTeacher();
                break;
            case MVPNavActivity.TYPE_MONKEY: // 猴子狂热
                openMonkey();
                break;
            case MVPNavActivity.TYPE_MESSAGE: // 打开消息中心
                openMessage();
                break;
            case MVPNavActivity.TYPE_MINE: // 启动个人中心
                openMine();
                break;
            case MVPNavActivity.TYPE_SET: // 启动设置界面
                openSetting();
                break;
            // Other types, such as TYPE_PAY passed back through onCallback, return here after the
            // other activities were already finished, and the current screen stays open.
            default:
                return;
        }
        // For example, going from a level screen to settings launches settings and then closes the
        // level screen, while from MainActivity the main screen stays open under the new one.
        if (!"MainActivity".equals(clsName)) { // 非首页关闭当亲页面
            mView.killMyself();
        }
    }

    // 跟读翻译
    private void openLearning() {
        Intent intent = new Intent("com.fenrorex.educate.children.learning");
        mView.launchActivity(intent);
    }

    // 托马斯导学
    private void openTeacher() {
        Intent intent = new Intent("com.fenrorex.educate.children.teacher");
        mView.launchActivity(intent);
    }

    // 猴子狂热
    private void openMonkey() {
        Intent intent = new Intent("com.fenrorex.educate.children.risk");
        mView.launchActivity(intent);
    }

    // 消息中心
    private void openMessage() {
        Intent intent = new Intent("com.fenrorex.educate.children.message");
        mView.launchActivity(intent);
    }

    // 课程安排
    private void openCurriculum() {
        Intent intent = new Intent("com.educate.children.curriculum.choice");
        mView.launchActivity(intent);
    }

    // 启动个人中心
    private void openMine() {
        Intent intent = new Intent("com.fenrorex.educate.children.me");
        mView.launchActivity(intent);
    }

    // 启动设置界面
    private void openSetting() {
        Intent intent = new Intent("com.fenrorex.educate.children.settings");
        mView.launchActivity(intent);
    }

    // 启动主页
    private void openMain() {
        Intent intent = new Intent("com.fenrorex.educate.children.main.home");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mView.launchActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The API model is released before the base presenter's own cleanup runs.
        if (navigationHttpModel != null) {
            navigationHttpModel.onDestroy();
        }

        super.onDestroy();
    }
}
