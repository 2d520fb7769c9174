package educate.dosmono.common.httprequest.base;

import com.alibaba.fastjson.JSONObject;

/**
 * Request envelope of the legacy post helper: getBasePost().setBody(param) serialises with
 * fastjson as {"body":{...}}.
 */
public class BasePost {

    private JSONObject body;

    public static BasePost getBasePost() {
        return new BasePost();
    }

    public JSONObject getBody() {
        return body;
    }

    public BasePost setBody(JSONObject body) {
        this.body = body;
        return this;
    }
}
