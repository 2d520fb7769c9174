/*
 * Tracks the app's activities through one set of lifecycle callbacks on the Application. Each
 * created activity is appended to a static list and becomes the current one, and each destroyed
 * activity is removed again. A count of started but not yet stopped activities sets
 * AppFlags.enabled to false while at least one is started, and back to true when the count returns
 * to zero. The first created activity also opens one subscription to BusEvent posts on the RxBus,
 * delivered on the main thread. register should be called once, because a second call would add a
 * second set of callbacks and double every count.
 */
package educate.dosmono.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenrorex.asmack.config.AppFlags;
import com.fenrorex.asmack.event.BusEvent;
import com.fenrorex.asmack.util.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;

public class ActivityStack {
    private static final String TAG = ActivityStack.class.getSimpleName();
    /**
     * Activities in creation order. An entry stays until onActivityDestroyed arrives, so an
     * activity that is already finishing can still be listed.
     */
    private static LinkedList<Activity> activityList = new LinkedList<>();
    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means none is
     * started.
     */
    private static int startedCount = 0;
    private static Activity currentActivity;
    private static Disposable subscription;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;

                // Only the first create opens the subscription. finishAll disposes it and nulls
                // the field, so the next created activity opens a fresh one.
                if (subscription == null) {
                    subscription = RxBus.getInstance()
                            .toObservable(BusEvent.class)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<BusEvent>() {
                                @Override
                                public void accept(BusEvent event) throws Exception {
                                    onEvent(event);
                                }

                                public void onEvent(BusEvent event) {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    onError(throwable);
                                }

                                public void onError(Throwable throwable) throws Exception {
                                }
                            });
                }

                if (activityList != null) {
                    activityList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The step from 0 to 1 started activity, such as launching the first screen,
                // clears AppFlags.enabled before the count becomes 1.
                if (startedCount == 0) {
                    AppFlags.enabled = false;
                }
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When moving between screens, the platform starts the new activity before
                // stopping the old one (count 1 → 2 → 1), so the flag does not flip. Only the last
                // stop brings the count to 0 and sets the flag to true.
                startedCount--;
                if (startedCount == 0) {
                    AppFlags.enabled = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityList != null && !activityList.isEmpty() && activityList.contains(activity)) {
                    activityList.remove(activity);
                }
                // Cleared only when the destroyed activity is still the current one, so an
                // activity created later keeps its place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Calls finish on each listed activity that is not already finishing. The list shrinks later,
     * as each onActivityDestroyed arrives. The bus subscription is disposed only when the list was
     * non-empty.
     */
    public static void finishAll() {
        if (activityList != null && !activityList.isEmpty()) {
            for (Activity activity : activityList) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    public static void finishAllExcept(String clazzName) {
        if (activityList != null && !activityList.isEmpty()) {
            for (Activity activity : activityList) {
                // Keeps any activity whose simple class name equals clazzName or "HomeActivity". A
                // null clazzName never matches, and the bus subscription stays open here.
                if (activity != null && !activity.isFinishing() && !(activity.getClass().getSimpleName().equals(clazzName) || activity.getClass().getSimpleName().equals("HomeActivity") )) {
                    activity.finish();
                }
            }
        }
    }
}
