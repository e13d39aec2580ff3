/*
 * Supplies the Feign encoder, the interceptor that puts auth and request-id headers on outgoing
 * calls, and an OkHttp client carrying a response interceptor whose debug flag follows
 * CoreConfigProperties. Ordered after FeignAutoConfiguration. The encoder wraps Spring's
 * message-converter encoder in PageRequestQueryEncoder, so every body encoding passes through that
 * wrapper first.
 */
package io.buildrun.feign.config;

import feign.RequestInterceptor;
import feign.codec.Encoder;

import io.buildrun.feign.interceptor.AuthHeaderRequestInterceptor;
import io.buildrun.feign.interceptor.OkHttpResponseInterceptor;
import io.choerodon.core.config.CoreConfigProperties;

import okhttp3.OkHttpClient;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(value = {FeignAutoConfiguration.class})
public class CustomFeignClientConfig {
    private ObjectFactory<HttpMessageConverters> messageConverters;
    private CoreConfigProperties coreConfigProperties;

    // Converters are held as an ObjectFactory so they are fetched lazily, when the encoder asks
    // for them, not when this class is built.
    public CustomFeignClientConfig(ObjectFactory<HttpMessageConverters> messageConverters, @Autowired CoreConfigProperties coreConfigProperties) {
        this.messageConverters = messageConverters;
        this.coreConfigProperties = coreConfigProperties;
    }



    @Bean
    public Encoder feignEncoder() {
        return new PageRequestQueryEncoder(new SpringEncoder(messageConverters));
    }

    @Bean
    public RequestInterceptor myCustomInterceptor() {
        return new AuthHeaderRequestInterceptor();
    }

    @Bean
    public OkHttpResponseInterceptor okHttpResponseInterceptor() {
        // The debug flag is read once, at bean creation; later changes to CoreConfigProperties do
        // not reach the interceptor.
        return new OkHttpResponseInterceptor().setDebugFlag(coreConfigProperties.isDebug());
    }

    @Bean
    @ConditionalOnBean(OkHttpResponseInterceptor.class)
    public OkHttpClient okHttpClient() {
        // Inside this proxied @Configuration class the call returns the singleton interceptor bean
        // instead of building a second instance.
        return new OkHttpClient.Builder()
                .addInterceptor(okHttpResponseInterceptor())
                .build();
    }
}
