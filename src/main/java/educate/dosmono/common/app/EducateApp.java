/*
 * Sets up app-wide services once per process: the speech library, the database, image loading,
 * ActivityStack, the sensor service, audio, the chat connection, the image picker and Bugly. It
 * keeps a static reference to itself and a database session, which other code reaches through
 * getInstance and getDaoSession.
 */
package educate.dosmono.common.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.library.iflytek.Iflytek;
import com.fenrorex.universal.app.FenrorexApplication;

import educate.dosmono.common.R;
import educate.dosmono.common.data.DatabaseHelper;
import educate.fenrorex.common.sensor.SensorServiceStarter;
import educate.dosmono.common.util.ActivityStack;
import educate.dosmono.common.util.AudioPlayer;
import educate.dosmono.common.util.BuglyInitializer;
import educate.dosmono.common.widget.ImageInit;
import educate.dosmono.common.widget.imagepicker.ImagePicker;
import educate.dosmono.common.widget.imagepicker.loader.GlideImageLoader;
import educate.dosmono.common.widget.imagepicker.view.CropImageView;
import educate.dosmono.gen.DaoMaster;
import educate.dosmono.gen.DaoSession;

public class EducateApp extends FenrorexApplication {
    private static EducateApp instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Iflytek.INSTANCE.initIflytek(this);

        // From here on getInstance returns this object; before onCreate runs, it returns null.
        instance = this;
        initDatabase();
        ImageInit.init(instance);
        ActivityStack.register(this);
        SensorServiceStarter.start(this);
        AudioPlayer.init(this);
        // The chat layer: its server is the one setting the app ships (res/values/start_chat.xml).
        AppUtil.init(this, Process.myTid(), new Handler(Looper.getMainLooper()));
        AppContext.init(this);
        // The chat host, port, server name and login resource all come from app resources.
        AsmackConfig.build()
                .serverHost(getString(R.string.chat_server_host))
                .serverPort(getResources().getInteger(R.integer.chat_server_port))
                .serverName(getString(R.string.chat_server_name))
                .loginResource(getString(R.string.chat_login_resource))
                .init(this);

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //是否显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // Up to 9 images may be picked. Each is cropped with an 800 by 800 pixel rectangle and
        // saved at 1000 by 1000 pixels.
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素

        BuglyInitializer.initBugly(instance);
    }

    public static EducateApp getInstance() {
        return instance;
    }

    /**
     * 初始化SQLite数据库实例
     */
    public void initDatabase() {
        // The helper's writable database backs a new DaoMaster, and its session is kept for
        // getDaoSession, which returns null until this method has run.
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster mDaoMaster = new DaoMaster(db);
        daoSession = mDaoMaster.createSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
