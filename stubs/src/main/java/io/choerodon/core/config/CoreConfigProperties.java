// Stand-in for the core library's CoreConfigProperties, which can't be had; registered through spring.factories.
package io.choerodon.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "buildrun.core")
public class CoreConfigProperties {
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
