/*
 * Static access to stored users through the app's greenDAO session, keyed by mono id for lookup
 * and update.
 */
package educate.dosmono.common.data;

import educate.dosmono.common.app.EducateApp;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.gen.UserEntityDao;

public class UserDbHelper {

    public static UserEntity findUserByMonoId(String monoId) {
        UserEntityDao userEntityDao = EducateApp.getInstance().getDaoSession().getUserEntityDao();
        // unique() returns null when no row matches and throws when more than one does.
        return userEntityDao.queryBuilder().where(UserEntityDao.Properties.MonoId.eq(monoId)).build().unique();
    }

    public static long saveUser(UserEntity user){
       return EducateApp.getInstance().getDaoSession().getUserEntityDao().insertOrReplace(user);
    }

    /**
     * Writes only when a user with that mono id already exists, unlike saveUser, which inserts or
     * replaces.
     */
    public static void updateUser(UserEntity user){
        UserEntity userEntity1 = findUserByMonoId(user.getMonoId());
        if (userEntity1 != null){
            EducateApp.getInstance().getDaoSession().getUserEntityDao().update(user);
        }
    }
}
