/*
 * Passes each request down the OkHttp chain unchanged and, only when the debug flag is set, logs
 * one info line with the request's method and URL and the response's status code.
 */
package io.buildrun.feign.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the method, URL and status of each response when the debug flag is on.
 */
public class OkHttpResponseInterceptor implements Interceptor {
    private final Logger logger = LoggerFactory.getLogger(OkHttpResponseInterceptor.class);
    private boolean debugFlag;

    /**
     * Returns this so it can be chained; the flag starts false, so nothing is logged until this is
     * called with true.
     */
    public OkHttpResponseInterceptor setDebugFlag(boolean debugFlag) {
        this.debugFlag = debugFlag;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The log comes after proceed so the status is known; if proceed throws, nothing is
        // logged.
        Response response = chain.proceed(request);
        if (debugFlag) {
            logger.info("{} {} -> {}", request.method(), request.url(), response.code());
        }
        return response;
    }
}
