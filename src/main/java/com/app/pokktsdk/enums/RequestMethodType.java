package com.app.pokktsdk.enums;

/**
 * HTTP method of a request that carries a body (HttpUtils.reqPostORPut).
 */
public enum RequestMethodType {
    POST
}
