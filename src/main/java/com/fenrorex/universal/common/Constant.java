/*
 * Collects app-wide constants: server and third-party base URLs, file-system paths, and config
 * file names with their numeric type ids. It also holds timeouts, push handler names, provider and
 * device ids, audio parameters, language tags and action strings. Every field is static final and
 * fixed when the class is first initialised. Only getConfigPath needs a Context, and it computes
 * its result on each call.
 */
package com.fenrorex.universal.common;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public class Constant {

    // 服务器基础地址
    public static final String FENROREX_BASE_URL = "https://www.backend.example";
    // 后台http 请求地址
    public static final String HTTP_URL = FENROREX_BASE_URL + "/webapi/";
    /**
     * Relative paths with a leading slash; no host is attached to them here.
     */
    public static final String PATH_CHECK_UPGRADE = "/mono-biz-app/update/getVersion";
    public static final String PATH_UPLOAD_LOGGER = "/mono-biz-app/devicelog/upfile.shtml";

    public static final String MPUSH_URL = FENROREX_BASE_URL + "/service/push";
    /**
     * Unlike MPUSH_URL, this does not derive from FENROREX_BASE_URL, so changing the base URL
     * leaves it unchanged.
     */
    public static final String BPUSH_URL = "https://relay.backend.example/service/push";

    // SD卡根目录
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenrorex";
    // 缓存目录
    public static final String PATH_CACHE = ROOT_PATH + "/cache";
    /**
     * ROOT_PATH and everything built on it are computed once, when the class initialises, from the
     * external storage directory at that moment. PATH_INTERNAL sits beside PATH_CACHE, while every
     * other path here nests inside PATH_CACHE, e.g. PATH_LOGGER is ROOT_PATH + "/cache/.logger".
     */
    public static final String PATH_INTERNAL = ROOT_PATH + "/internal";
    // 日志存储路径
    public static final String PATH_LOGGER = PATH_CACHE + "/.logger";
    // 查询下载缓存目录
    public static final String PATH_DOWNLOAD = PATH_CACHE + "/download";
    // 讯飞云语音识别后台录音存储文件
    public static final String PATH_IFLYTEK_CACHE = PATH_CACHE + "/.tmp/iflytek";
    // 播放器mp3缓存目录
    public static final String PATH_PLAYER_MP3_CACHE = PATH_CACHE + "/.tmp/audio";
    // 合成语音音频缓存路径
    public static final String PATH_SYNTHESIS_AUDIO = PATH_CACHE + "/.tmp/synthesis";

    //unique device config files names.
    public static final String LANGUAGE_COFNIG_NAME = "mono_language_config.json";
    /**
     * Bare file names with no directory part.
     */
    public static final String LOCAL_LANGUAGE_NAME = "mono_local_language.json";
    public static final String FLAG_COFNIG_NAME = "mono_flag_config.json";
    public static final String KEY_COFNIG_NAME = "mono_key_config.json";
    public static final String OCR_COFNIG_NAME = "mono_ocr_config.json";
    public static final String TRANSLATE_PAIR_NAME = "mono_translate_pair_config.json";
    public static final String IMAGE_NAME = "mono_image_config.json";
    public static final String SCENE_CONFIG_NAME = "mono_scene_config.json";
    public static final String SHORTCUT_NAME = "mono_shortcut_config.json";

    /**
     * 配置文件的类型
     */
    public static final int CONFIG_LANG_ENGINE = 1;
    /**
     * Type ids run from 1 to 9 with no gaps or duplicates; 0 is not a config type.
     */
    public static final int CONFIG_FLAG = 2;
    public static final int CONFIG_KEY = 3;
    public static final int CONFIG_OCR = 4;
    public static final int CONFIG_LOCAL = 5;
    public static final int CONFIG_TRANSLATE_PAIR = 6;
    public static final int CONFIG_IMAGE = 7;
    public static final int CONFIG_SHORTCUT = 8;
    public static final int CONFIG_SCENE = 9;

    // 图片配置的图片编号
    public static final int IMAGE_ID_HOME = 0;
    public static final int IMAGE_ID_TITLE = 1;

    /**
     * 最小外部存储要求 52428800bytes = 50m
     * 最小内部存储要求 314572800bytes = 300m
     */
    public static final long MIN_EXT_STORE_SPACE = 50 * 1024 * 1024;
    /**
     * Both products are computed in int and then widened to long; 300 * 1024 * 1024 = 314572800
     * fits below Integer.MAX_VALUE, but a factor above 2047 MB would overflow before widening
     * unless a literal were made long.
     */
    public static final long MIN_INT_STORE_SPACE = 300 * 1024 * 1024;

    /**
     * 支持类型
     */
    public static final int LANGUAGE_NO_SUPPORT = 0;
    public static final int LANGUAGE_SUPPORT = 1;

    // 语言适用范围
    public static final int LANGUAGE_SCOPE_ALL = 0;
    public static final int LANGUAGE_SCOPE_LEFT = 1;
    public static final int LANGUAGE_SCOPE_RIGHT = 2;

    // 网络超时时间
    public static final long NET_CONN_TIMEOUT_MS = 6 * 1000L;
    public static final long NET_REPLY_TIMEOUT_MS = 6 * 1000L;
    public static final long NET_WRITE_TIMEOUT_MS = 3 * 1000L;

    /**
     * 队列数据超时自动删除时间
     */
    public static final long QUEUE_INDATE_MS = 6 * 1000L;

    /*----- 后台推送指令 -----*/
    public static final String PACKET_MPUSH_UPDATE = "com.fenrorex.push.UpdateVersion";

    /*----- 云端推送查询接口 -----*/
    public static final Charset PUSH_ENCODE = Charsets.UTF_8;
    public static final String PATH_YOUDAO_TRANSLATE = "api";
    /**
     * Ends in '?', so anything appended directly to it becomes the query string.
     */
    public static final String PATH_MICROSOFT_TRANSLATE = "V2/Http.svc/Translate?";

    public static final String YOUDAO_TRANSLATE_URL = "https://openapi.youdao.com";
    public static final String MICROSOFT_TRANSLATE_URL = "https://api.microsofttranslator.com";
    public static final String LOCATION_CHECK_URL = "http://ip-api.com";

    public static final String PUSH_QUERY_REPORT_INFO = "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler";

    public static final String PUSH_TYPE_IQ = "iq";
    public static final String PUSH_TYPE_MESSAGE = "message";
    public static final String PUSH_TYPE_PUSH = "push";

    public static final String PUSH_QUERY_CONFIG = "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler";
    public static final String PUSH_QUERY_CHECK_CONFIG = "com.fenrorex.mpush.plugins.translation.TranslationLanguageFileHandler";
    public static final String PUSH_QUERY_CHECK_FLAG = "com.fenrorex.mpush.plugins.translation.FlagConfigurationFileHandler";
    public static final String PUSH_QUERY_SYNTHESIS = "com.fenrorex.mpush.plugins.speech.tts";
    public static final String PUSH_QUERY_SHORT_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt";
    public static final String PUSH_QUERY_STREAM_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt.stream";
    public static final String PUSH_QUERY_TRANSLATE = "com.fenrorex.mpush.plugins.speech.translate";
    public static final String PUSH_QUERY_LOGGER = "com.fenrorex.mpush.query.logger";
    public static final String PUSH_QUERY_IQ_UPGRADE = "com.fenrorex.mpush.plugins.UpdateVersionPlugin";
    /**
     * Online provider ids run 0 to 10 and offline ones 20 to 28, declared out of numeric order;
     * the ranges don't overlap, so any defined value above 10 is an offline constant.
     */
    public static final int PROVIDER_IFLYTEK = 0;
    public static final int PROVIDER_GOOGLE = 1;
    public static final int PROVIDER_MICROSOFT = 2;
    public static final int PROVIDER_BAIDU = 3;
    public static final int PROVIDER_FENROREX = 4;
    public static final int PROVIDER_YOUDAO = 5;
    public static final int PROVIDER_IFLYTEK_STREAM = 6;
    public static final int PROVIDER_HCICLOUD = 7;
    public static final int PROVIDER_NUANCE = 8;
    public static final int PROVIDER_FREE_GOOGLE = 9;
    public static final int PROVIDER_ALIYUN = 10;
    public static final int PROVIDER_IFLYTEK_OFFLINE = 20;
    public static final int PROVIDER_NUANCE_OFFLINE = 28;
    public static final int PROVIDER_FENROREX_OFFLINE = 24;
    public static final int PROVIDER_YOUDAO_OFFLINE = 25;
    public static final int PROVIDER_BAIDU_OFFLINE = 23;
    public static final int PROVIDER_GOOGLE_OFFLINE = 21;
    public static final int PROVIDER_MICROSOFT_OFFLINE = 22;
    public static final int PROVIDER_HCICLOUD_OFFLINE = 27;

    // 讯飞语记组件判断语音转换参数
    public static final int SPEECH_INPUT_BY_MIC = 0;
    public static final int SPEECH_INPUT_BY_EXTERNAL = 1;
    public static final int SPEECH_INPUT_BY_FILE = 2;

    // 识别模式
    public static final int RECOGNITION_MODE_SHORT = 0;  //短时识别
    public static final int RECOGNITION_MODE_STREAM = 1;  //流式识别

    // 采样率码长
    public static final int SPEECH_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int SPEECH_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int SPEECH_SAMPLE_RATE = 16000;

    // 音频语音播报支持格式
    public static final int CLOUD_INPUT_AUDIO_PCM = 1;
    public static final int CLOUD_OUT_AUDIO_MP3 = 1;
    public static final int CLOUD_OUT_AUDIO_PCM = 2;

    /*---------- VERSION UPDATE ----------*/
    public static final int UPGRADE_NORMAL = 0;
    public static final int UPGRADE_FORCE = 1;

    public static final int UPGRADE_PKG_TYPE_OTA = 0;
    public static final int UPGRADE_PKG_TYPE_APP = 1;

    /*---------- DEV TYPE ----------*/
    public final static int DEV_SECRETARY = 0x1;
    public final static int DEV_TPEN = 0x2;

    public final static int DEV_PARTNER_APP = 0x3;
    public final static int DEV_PARTNER = 0x4;
    public final static int DEV_TRANSLATOR = 0x5;

    /*---------- 语言支持 ----------*/
    public final static String SYSTEM_LANG_ZH = "zh";
    public final static String SYSTEM_LANG_ZH_HK = "zh-HK";
    public final static String SYSTEM_LANG_ZH_TW = "zh-TW";
    public final static String SYSTEM_LANG_EN = "en";
    public final static String SYSTEM_LANG_JA_JP = "ja-JP";
    public final static String SYSTEM_LANG_KO_KR = "ko-KR";
    public final static String SYSTEM_LANG_FR_FR = "fr-FR";
    public final static String SYSTEM_LANG_IT_IT = "it-IT";
    public final static String SYSTEM_LANG_RU_RU = "ru-RU";
    public final static String SYSTEM_LANG_ES_ES = "es-ES";
    public final static String SYSTEM_LANG_PT_PT = "pt-PT";
    public final static String SYSTEM_LANG_NL_NL = "nl-NL";

    public final static int MANDARIN_LANG_ID = 0;           //普通话
    public final static int UYGUR_LANG_ID = 108;           //维语

    public static final int GENDER_FEMALE = 0;  //女
    public static final int GENDER_MALE = 1;  //男

    // 谷歌在线语音合成最大文本字节数
    public static final int GOOGLE_TTS_MAX_LENGTH = 100;
    public static final int IFLYTEK_TTS_MAX_TEXT = 80;

    //设备认证机制
    public static final int ID_TYPE_SN = 0x01;
    public static final int ID_TYPE_ETHERNET_MAC = 0x02;
    public static final int ID_TYPE_WIFI_MAC = 0x03;
    public static final int ID_TYPE_IMEI = 0x04;
    public static final int ID_TYPE_BLE_MAC = 0x05;

    /**
     * Each action string is distinct and starts with com.fenrorex.universal.
     */
    public static final String ACTION_LOCAL_LANGUAGE_CHANGE = "com.fenrorex.universal.LocalLanguageChange";
    public static final String ACTION_TRANSLATE_PAIR_CHANGE = "com.fenrorex.universal.TranslatePairChange";
    public static final String ACTION_SCENE_CHANGE = "com.fenrorex.universal.SceneConfigChange";
    public static final String ACTION_FLAG_CHANGE = "com.fenrorex.universal.FlagConfigChange";
    public static final String ACTION_KEY_CHANGE = "com.fenrorex.universal.KeyConfigChange";
    public static final String ACTION_OCR_CHANGE = "com.fenrorex.universal.OCRConfigChange";
    public static final String ACTION_IMAGE_CHANGE = "com.fenrorex.universal.ImageChange";
    public static final String ACTION_SHORTCUT_CHANGE = "com.fenrorex.universal.ShortcutChange";
    public static final String ACTION_LANGUAGE_CHANGE = "com.fenrorex.universal.LanguageConfigChange";
    public static final String ACTION_REPORT_CHANGE = "com.fenrorex.universal.ReportChange";
    public static final String ACTION_LOCATION_CHANGE = "com.fenrorex.universal.LocationChange";
    public static final String ACTION_DESTORY_STT = "com.fenrorex.universal.destroyStt";
    public static final String ACTION_DESTORY_TTS = "com.fenrorex.universal.destroyTts";
    public static final String ACTION_START_PUSH = "com.fenrorex.universal.push";

    public static final String PUSH_EXTRA_CONFIG = "push_config";
    public static final String EXTRA_REPORT_REPLY = "ReportReply";

    public static final String ACTION_MPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.mpush";
    public static final String ACTION_BPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.bpush";

    //COTA stt或tts开始结束状态标志
    public static final int STT_SHORT_AUDIO_TOTAL = 0;
    public static final int STT_SHORT_AUDIO_START = 1;
    public static final int STT_SHORT_AUDIO_RUNNING = 2;
    public static final int STT_SHORT_AUDIO_STOP = 3;

    /**
     * Unlike the external-storage paths above, returns the app's private files directory from
     * Context.getFilesDir(), looked up on every call because it needs a Context.
     */
    public static String getConfigPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
