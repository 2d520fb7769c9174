package educate.fenrorex.common.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * Request envelope for the education server: serialised with fastjson as {"body":{...}}.
 */
public class RequestEntity {

    private JSONObject body;

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
