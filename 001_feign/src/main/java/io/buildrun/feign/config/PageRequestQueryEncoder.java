package io.buildrun.feign.config;

import feign.codec.Encoder;

import org.springframework.cloud.openfeign.support.PageableSpringEncoder;

/**
 * Puts a page request body into the page, size and sort query parameters; others go to the delegate.
 */
public class PageRequestQueryEncoder extends PageableSpringEncoder {

    public PageRequestQueryEncoder(Encoder delegate) {
        // Parameter names stay at the encoder's defaults, page, size and sort.
        super(delegate);
    }
}
