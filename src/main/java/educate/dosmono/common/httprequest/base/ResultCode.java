/*
 * Maps numeric reply codes from 8000 to 9053 to display text. PostPresenter looks up every code
 * other than 8000 with fromTypeCode and shows getInfo as a toast; unknown codes give null and no
 * toast.
 */
package educate.dosmono.common.httprequest.base;

/**
 * 返回码
 */
public enum ResultCode {

    //***********成功***********
    SUCCESS("操作成功", 8000),

    OutOfRange("超出范围", 8001),
    OutOfAttractionRange("未到达景点", 8002),
    ContinuousOperation("连续操作", 8003),

    //***********失败***********//
    FAIL("服务错误", 9000),
    OpFail("操作失败", 9004),
    OpFrequent("操作频繁", 9100),

    RecordExists("记录已存在", 9001),
    RecordNotExists("记录不存在", 9002),
    //比较值
    Lt("小于", 9003),//小于
    Let("小于等于", 9009),//小于等于
    Gt("大于", 9010),//大于
    Get("大于等于", 9011),//大于等于

    ParamNotEmpty("参数不能为空", 9005),
    IllegalParam("非法参数", 9006),

    //验证
    ValidateFail("验证失败", 9007),
    NoPermission("未授权", 9008),

    Expired("已失效", 9012),//已失效

    /* 错误码 */
    SpeechTranslateFail("翻译失败", 9051),
    SpeechTranslateError("翻译语种错误", 9052),
    SpeechRecognizeFail("语音识别，说话不标准", 9053);

    private String name;
    private int code;

    ResultCode(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getInfo() {
        return this.name;
    }

    /**
     * Writes code:name to standard output, for example 9100 followed by its text.
     */
    public void print() {
        System.out.println(this.code + ":" + this.name);
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Linear scan over all constants; every code is distinct, so at most one matches. 9004 returns
     * OpFail, and an unlisted code such as 1234 returns null.
     */
    public static ResultCode fromTypeCode(int typeCode) {
        for (ResultCode t : ResultCode.values()) {
            if (t.getCode() == typeCode) {
                return t;
            }
        }
        return null;
    }
}
