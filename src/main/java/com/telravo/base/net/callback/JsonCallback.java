/*
 * Parses the body with Gson into the type argument of the subclass; a subclass declared as
 * JsonCallback<List<Item>> yields List<Item>.
 */
package com.telravo.base.net.callback;

import com.telravo.base.net.convert.JsonConverter;

import java.lang.reflect.ParameterizedType;

/**
 * 用Gson把响应体转换为子类声明的泛型类型，例如 JsonCallback&lt;Model&lt;UserInfo&gt;&gt;
 */
public abstract class JsonCallback<T> extends ProgressCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // Only the direct superclass is read, so a raw subclass, or a subclass of a concrete
        // subclass, makes this cast throw ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return new JsonConverter<T>(type.getActualTypeArguments()[0]).convertResponse(response);
    }
}
