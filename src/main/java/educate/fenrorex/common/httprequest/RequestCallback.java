/*
 * Base for typed request results; BaseHttpModel parses success data into mType, and failures show
 * a toast by default.
 */
package educate.fenrorex.common.httprequest;

import com.google.gson.internal.$Gson$Types;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;

public abstract class RequestCallback<T> {
    /**
     * Set during construction from getClass(), so the subclass must name the type argument
     * directly; e.g. new RequestCallback<List<String>>(){} gives List<String>.
     */
    public Type mType = getSuperclassTypeParameter(getClass());

    Type getSuperclassTypeParameter(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        // A subclass without a type argument has a plain Class as its superclass and fails here.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public abstract void onSuccess(T data) throws JSONException;

    public void onFailed(int code) {
        ToastUtil.showError(EducateApp.getInstance(), code);
    }

    public void onFailed(String error) {
        ToastUtil.show(EducateApp.getInstance(), error);
    }
}
