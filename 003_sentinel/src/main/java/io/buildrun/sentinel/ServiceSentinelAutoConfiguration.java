/*
 * Adds defaults from classpath file sentinel-default.properties to the Spring environment, and
 * asks to be processed before ServiceFeignAutoConfiguration.
 */
package io.buildrun.sentinel;

import io.buildrun.feign.ServiceFeignAutoConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The class declares no beans, so these annotations are its whole effect.
 */
@Configuration
@AutoConfigureBefore(ServiceFeignAutoConfiguration.class)
@PropertySource(
        value = {"classpath:sentinel-default.properties"}
)
public class ServiceSentinelAutoConfiguration {
}
