package com.telravo.base.net.call;

/**
 * <pre>
 *     desc   : 原始call包装成具体的类型
 * </pre>
 */
public interface CallAdapter<T, R> {
    /**
     * 进行返回值的类型转换工作
     *
     * @param call    经过装饰之后的call
     * @param options 可选的配置
     * @return 返回值可以任意
     */
    R handle(Call<T> call, CallOptions options);
}
