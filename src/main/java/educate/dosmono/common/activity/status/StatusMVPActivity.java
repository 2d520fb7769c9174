package educate.dosmono.common.activity.status;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;

/**
 * MVP screen whose status bar IMVPActivity sets up (transparent, dark icons); the navigation-bar
 * and course screens extend it.
 */
public abstract class StatusMVPActivity<P extends IPresenter> extends IMVPActivity<P> {
}
