/*
 * Boots the app with no base-service address, makes one AuthProvider call, and checks that
 * Sentinel recorded it under a resource named by HTTP method, service URL and path template.
 */
package io.buildrun.sentinel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.alibaba.csp.sentinel.node.ClusterNode;
import com.alibaba.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import io.choerodon.core.provider.AuthProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = SentinelJobsTest.Application.class)
class SentinelJobsTest {
    @Autowired
    AuthProvider authProvider;

    @Test
    void feignCallsRunThroughSentinel() {
        // No base-service instance is configured: the call fails, and is still recorded.
        catchThrowable(() -> authProvider.subOrgIds(1L));
        // The name keeps the {id} template rather than 1, so calls for every id share one node.
        ClusterNode node = ClusterBuilderSlot.getClusterNode("GET:http://base-service/v1/organizations/{id}/subOrgIds");
        assertThat(node).isNotNull();
        // The call's exception is caught and ignored above, and the node still counts exactly one
        // request.
        assertThat(node.totalRequest()).isEqualTo(1);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }
}
