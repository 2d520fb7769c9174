package educate.dosmono.common.httprequest.base;

import com.alibaba.fastjson.JSON;

/**
 * Response envelope of the legacy post helper: code (8000 = success) and the payload as raw JSON
 * text.
 */
public class BaseBean {

    private int code;
    private String body;

    public static BaseBean getBean(String json) {
        return JSON.parseObject(json, BaseBean.class);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
