/*
 * RxJava map step that reads an OkHttp response body as text, logs it and parses it with fastjson
 * into a WebResultEntity.
 */
package educate.fenrorex.common.httprequest;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.fenrorex.common.entity.WebResultEntity;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 数据解析 Function
 */

public class ResponseParser implements Function {

    @Nullable
    @Override
    public Object apply(Object o) throws Exception {
        // Raw Function, so the input is cast; anything other than a ResponseBody throws
        // ClassCastException.
        return parseResult((ResponseBody) o);
    }

    @Nullable
    public WebResultEntity parseResult(ResponseBody responseBody){

        String str = null;
        try {
            // The body can be read only once. If reading fails, the error is passed on to the
            // caller.
            str = responseBody.string();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // Wrapping is needed because parseResult declares no checked exceptions.
            throw new RuntimeException(e);
        }
        // Logs the full raw reply at info level before parsing it.
        LogUtils.i("result:" + str);
        return JSON.parseObject(str, WebResultEntity.class);
    }
}
