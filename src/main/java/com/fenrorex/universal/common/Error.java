/*
 * Holds the integer error codes that the client reports, mostly grouped by area into numeric
 * ranges. General client errors are 1001–1007, local record files 2001–2009, encoding 3001–3006,
 * audio recording 4001–4005, speech 5001–5019, upgrade 6001–6006, HTTP replies around 8000 and
 * 9000–9100, push 10001–10004 and translation 52000 and up. The only behaviour is isWarnRecord,
 * which marks two record-file codes as warnings. Inside this package the simple name Error means
 * this class, not java.lang.Error, unless the full name is written.
 */
package com.fenrorex.universal.common;

public final class Error {
    //client接口返回全局定义
    public static final int ERR_NONE = 0;//没有错误
    /**
     * The client codes run from 1001 to 1007, and ERR_NONE above is 0, so 0 differs from every
     * error code in this class.
     */
    public static final int ERR_JSON_SERIALIZE = 1001;//json序列化失败
    public static final int ERR_JSON_DESERIALIZE = 1002;//json反序列化失败
    public static final int ERR_DOWNLOAD_INMOBILE = 1003;//移动网络下载不可用

    public static final int ERR_NO_INTERNET = 1004;//没有网络连接
    public static final int ERR_INVALID_PARAMS = 1005;//参数错误

    public static final int ERR_REPLY_TIMEOUT = 1006;//回复时间超时

    public static final int ERR_NETWORK_EXCEPTION = 1007;//网络异常

    //Audio录音异常相关定义
    public static final int ERR_AUDIO_RECORD_USE = 4001;//录音设备被占用
    public static final int ERR_AUDIO_RECORD_START = 4002;//录音启动失败
    public static final int ERR_AUDIO_RECORD_UNINIT = 4003;//录音未初始化
    public static final int ERR_AUDIO_RECORD_EXCEPTION = 4004;//录音外部异常
    public static final int ERR_AUDIO_DECODE_EXCEPTION = 4005;//音频转码异常

    //Encode转码异常相关定义
    public static final int ERR_ENCODE_CHANNEL = 3001;//通道错误
    public static final int ERR_ENCODE_SAMPLE_RATE = 3002;//采样率错误
    public static final int ERR_ENCODE_BRATE = 3003;//比特率错误
    public static final int ERR_ENCODE_NOSUPPORT = 3004;//不支持转码器
    public static final int ERR_ENCODE_EXCEPTION = 3005;//转码出错
    public static final int ERR_ENCODE_NULL = 3006;//转码空

    //本地数据适配异常errorcode
    public static final int ERR_RECORD_FILE_EXISTS = 2001;//文件存在
    public static final int ERR_RECORD_INVALID_PATH = 2003;//无效文件路径
    public static final int ERR_RECORD_IO_EXCEPTION = 2004;//文件IO异常
    public static final int ERR_RECORD_INVALID_SDCARD = 2005;//Sd卡不存在
    public static final int ERR_RECORD_FILE_NON_EXISTS = 2006;//录音文件不存在
    public static final int ERR_RECORD_FILE_NON_OPEN = 2007;//录音文件无法打开
    /**
     * This code and the next are the only two that isWarnRecord reports as warnings.
     */
    public static final int ERR_RECORD_INVALID_DATA = 2008;//无效录音文件
    public static final int ERR_RECORD_LOWER_STORE_SPACE = 2009;//存储空间不足

    //升级相关服务异常码定义
    private static int upgradeErrorBase = 6000;
    public static final int ERR_UPGRADE_CHECK_EXCEPTION = upgradeErrorBase + 1;//升级异常
    public static final int ERR_UPGRADE_INVALID_BODY = upgradeErrorBase + 2;//无效请求body
    public static final int ERR_UPGRADE_INVALID_PKG_TYPE = upgradeErrorBase + 3;//包类型不对
    public static final int ERR_UPGRADE_SAVE_FILE = upgradeErrorBase + 4;//保存文件失败
    public static final int ERR_UPGRADE_DOWNLOAD_EXCEPTION = upgradeErrorBase + 5;//下载异常
    public static final int ERR_UPGRADE_MD5 = upgradeErrorBase + 6;//MD5不一致

    //client请求http返回错误码
    public static final int HTTP_SUCCESS = 8000;//http 请求成功返回标识码
    public static final int ERR_HTTP_FAIL = 9000;//http 请求失败
    public static final int ERR_HTTP_RECORDEXISTS = 9001;//记录已存在
    public static final int ERR_HTTP_RECORDNOTEXISTS = 9002;//记录不存在
    public static final int ERR_HTTP_OPFAIL = 9004;//登录后才能执行的操作
    public static final int ERR_HTTP_PARAMNOTEMPTY = 9005;//参数不能为空
    public static final int ERR_HTTP_ILLEGALPARAM = 9006;//无效请求参数
    public static final int ERR_HTTP_VALIDATEFAIL = 9007;//验证失败
    public static final int ERR_HTTP_NOPERMISSION = 9008;//当前登录用户无权限
    public static final int ERR_HTTP_OPFREQUENT = 9100;//操作过于频繁

    //语音合成译者相关商务逻辑错误码
    public static final int ERR_HTTP_TRANSLATE = 9051;//翻译失败
    public static final int ERR_HTTP_LANGUAGE = 9052;//语言不支持
    public static final int ERR_HTTP_RECOGNIZER = 9053;//语音识别

    //家庭业务相关
    public static final int ERR_HTTP_PERSONNEL_OUTOFRANGE = 8002;//超出家庭成员范围

    //语音合成相关错误码
    public static final int ERR_SPEECH_AUTH_FAIL = 5001;    //语音认证失败
    public static final int ERR_SPEECH_NETWORK = 5002;      //语音认证网络异常
    public static final int ERR_SPEECH_SYNTHESIZER = 5003;  //合成器实例化异常
    public static final int ERR_SPEECH_INIT_STT = 5004;     //语音识别sdk初始化失败
    public static final int ERR_SPEECH_STT_PARAMS = 5005;   //语音识别sdk初始化参数错误
    public static final int ERR_SPEECH_STT_START = 5006;    //sdk启动第一个句子的识别失败
    public static final int ERR_SPEECH_UNINITIALIZED = 5007;//未初始化
    public static final int ERR_SPEECH_NOT_CONNECTED = 5008;//http请求协议未结构化
    public static final int ERR_SPEECH_GOOGLE_STT = 5009;   //google语音识别环节出错
    public static final int ERR_SPEECH_NULL_RESULT = 5010;   //语音合成本地结果为空
    public static final int ERR_SPEECH_NO_SUPORT_MODE = 5011;//本地无对应该语言的合成模式
    public static final int ERR_SPEECH_NO_SUPORT_LANGUAGE = 5012;//不支持该语言
    public static final int ERR_SPEECH_INVALID_AUDIO = 5013;   //播放音频路径不存在
    public static final int ERR_SPEECH_INVALID_PLAYER = 5014;   //播放器播放失败
    public static final int ERR_SPEECH_REPLY_TIMEOUT = 5015;    //语音合成等待结果超时
    public static final int ERR_SPEECH_AUDIO_OUTOFRANGE = 5016;  //音频超出范围
    public static final int ERR_SPEECH_INVALID_PARAMS = 5017;   //语音合成传入无效参数
    public static final int ERR_SPEECH_AUDIO_OUT_OF_RANGE = 5018;   //语音合成传入过长
    public static final int ERR_ENGINE_RUNNING = 5019;   //引擎正在运行

    //静音相关错误
    public static final int ERR_SPEECH_MUTE = 10118;//静音播放

    //翻译相关错误码
    public static final int ERR_TRANS_NONE = 52000;//正常
    public static final int ERR_TRANS_TIMEOUT = 52001;//超时
    public static final int ERR_TRANS_SYSTEM = 52002;//系统错误
    public static final int ERR_TRANS_UNAUTHORIZED = 52003;//未授权

    public static final int ERR_TRANS_PARAMS_NULL = 54000;//缺失必要的参数
    public static final int ERR_TRANS_SIGNATURE = 54001;//签名错误
    public static final int ERR_TRANS_LIMITED_ACCESS_FREQUENCY = 54003;//访问QPS超限
    public static final int ERR_TRANS_NOT_SUFFICENT_FUNDS = 54004;//账户余额不足
    public static final int ERR_TRANS_LONG_QUERY_FREQUENT = 54005;//翻译频率/字长超限

    public static final int ERR_TRANS_CLIENT_IP_ILLEGAL = 58000;//客户端ip非法
    public static final int ERR_TRANS_NONSUPPORT_LANGUAGE = 58001;//语言方向不支持

    public static final int ERR_TRANS_JSON_PARSER = 59000;//解析到异常信息
    public static final int ERR_TRANS_NULL_RESULT = 59001;//无结果
    public static final int ERR_TRANS_INVALID_PARAMS = 59002;//非法参数
    public static final int ERR_TRANS_NONSUPPORT_PROVIDER = 59003;//请求异常（没有对应提供商）


    //推送相关错误码
    public static final int ERR_PUSH_UNINIT = 10001;//Push未初始化
    /**
     * Push codes share the 10000s with ERR_SPEECH_MUTE (10118).
     */
    public static final int ERR_PUSH_UNUNITED = 10002;//Push不可用
    public static final int ERR_PUSH_UNBUNDLED = 10003;//Push无绑定
    public static final int ERR_PUSH_OFFLINE = 10004;//Push离线


    /**
     * Returns true only for ERR_RECORD_INVALID_DATA (2008) and ERR_RECORD_LOWER_STORE_SPACE
     * (2009); any other code, such as 2004, gives false.
     */
    public static boolean isWarnRecord(int errorCode) {
        return errorCode == ERR_RECORD_INVALID_DATA
                || errorCode == ERR_RECORD_LOWER_STORE_SPACE;
    }
}
