/*
 * Deserializes the response body into the stored type with the shared Gson instance. For String it
 * skips Gson and returns the raw text.
 */
package com.telravo.base.net.convert;

import com.telravo.base.util.GsonProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 用Gson把响应体转换为 type（String 时为响应体原文）；无参构造时 type 取自子类声明的泛型参数
 */
public class JsonConverter<T> implements Converter<T> {

    private Type type;

    public JsonConverter() {
        Type superType = getClass().getGenericSuperclass();
        // Only a subclass has a parameterized superclass; a plain new JsonConverter<Foo>() falls
        // back to Object.class.
        type = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
    }

    public JsonConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        if (type == String.class) return (T) body.string();
        return GsonProvider.getInstance().fromJson(body.charStream(), type);
    }
}
