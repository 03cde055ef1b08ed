/*
 * POST request whose body BodyRequest chooses from the parameters set on it.
 */
package com.telravo.base.net.request;

import com.telravo.base.net.model.HttpMethod;
import com.telravo.base.net.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
