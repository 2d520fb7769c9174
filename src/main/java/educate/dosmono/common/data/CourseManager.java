/*
 * Hands out one shared CourseManager, created on the first getInstance call and bound to the
 * application's DAO session.
 */
package educate.dosmono.common.data;

import android.content.Context;

import educate.dosmono.common.app.EducateApp;
import educate.fenrorex.common.entity.Course;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.gen.DaoSession;

public class CourseManager {

    private static final String TAG = CourseManager.class.getSimpleName();
    private static CourseManager instance;
    private static Context appContext = null;
    private static UserEntity currentUser = null;
    private DaoSession daoSession;

    CourseManager() {
    }

    /**
     * The first caller's application context is kept and later contexts are ignored;
     * EducateApp.class.cast throws ClassCastException if the application is another type.
     */
    public static CourseManager getInstance(Context context) {
        if (instance == null) {
            instance = new CourseManager();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.daoSession = EducateApp.class.cast(appContext).getDaoSession();
        }
        return instance;
    }

    public Course getCourseById(long id) {
        return null;
    }

}
