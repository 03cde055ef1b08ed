/*
 * GET request whose parameters go into the URL query, as NoBodyRequest builds it.
 */
package com.telravo.base.net.request;

import com.telravo.base.net.model.HttpMethod;
import com.telravo.base.net.request.base.NoBodyRequest;

public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
