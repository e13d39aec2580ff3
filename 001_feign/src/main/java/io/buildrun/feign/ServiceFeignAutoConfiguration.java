/*
 * Spring configuration that imports the custom Feign client setup, loads default Feign properties
 * from the classpath, scans the io.buildrun package for Feign clients and exposes an AuthProvider
 * backed by BaseFeignClient, the client for base-service.
 */
package io.buildrun.feign;

import io.buildrun.feign.auth.BaseFeignClient;
import io.buildrun.feign.auth.FeignAuthProvider;
import io.buildrun.feign.config.CustomFeignClientConfig;
import io.choerodon.core.provider.AuthProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

@Configuration
@Import(CustomFeignClientConfig.class)
@ConditionalOnClass
@PropertySource("classpath:buildrun-feign-default.properties")
@EnableFeignClients("io.buildrun")
public class ServiceFeignAutoConfiguration {

    /**
     * Filled with the proxy that the Feign client scan creates for BaseFeignClient, then handed to
     * the provider built below.
     */
    @Autowired
    private BaseFeignClient baseFeignClient;

    @Bean
    public AuthProvider feignAuthProvider() {
        return new FeignAuthProvider(baseFeignClient);
    }
}
