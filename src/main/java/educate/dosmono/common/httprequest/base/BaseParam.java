/*
 * Keeps one static URL shared by every caller, which ApiClient.postJson posts to, and serializes
 * the result of getBasePost().setBody(param) to a fastjson string.
 */
package educate.dosmono.common.httprequest.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据基类
 */
public class BaseParam extends BasePost {

    public static String url = "";

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        BaseParam.url = url;
    }

    public static String getParam(JSONObject param) {
        return JSON.toJSONString(getBasePost().setBody(param));
    }
}
