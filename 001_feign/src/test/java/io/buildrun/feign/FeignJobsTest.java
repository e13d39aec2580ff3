/*
 * Boots a Spring Boot app from auto-configuration alone and points the base-service discovery
 * instance at a MockWebServer. Through the AuthProvider bean and a Feign client declared here, it
 * checks the paths called, the error on an empty answer, the JWT and request-id headers,
 * page-to-query encoding and debug logging. All tests share one static server: each queues a
 * response, makes a call, then takes the recorded request, which keeps queued answers and recorded
 * requests in step.
 */
package io.buildrun.feign;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.choerodon.core.exception.CommonException;
import io.choerodon.core.helper.ApplicationContextHelper;
import io.choerodon.core.oauth.CustomUserDetails;
import io.choerodon.core.provider.AuthProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest(classes = FeignJobsTest.Application.class, properties = "buildrun.core.debug=true")
@ExtendWith(OutputCaptureExtension.class)
class FeignJobsTest {
    /**
     * Shared by every test here and by the nested class; each enqueue must be matched by one
     * takeRequest, or a later test reads a stale request.
     */
    static final MockWebServer BASE_SERVICE = new MockWebServer();

    @Autowired
    AuthProvider authProvider;
    @Autowired
    PagedClient pagedClient;

    @DynamicPropertySource
    static void baseService(DynamicPropertyRegistry registry) {
        // Registers a simple-discovery instance named base-service at the mock server's port, so
        // clients named base-service resolve to it; the supplier is read when the context starts.
        registry.add("spring.cloud.discovery.client.simple.instances.base-service[0].uri",
                () -> "http://localhost:" + BASE_SERVICE.getPort());
    }

    /**
     * Queues one JSON answer, runs the call, then blocks until the server has a recorded request;
     * takeRequest here has no timeout, so a call that never reaches the server hangs the test.
     */
    static RecordedRequest afterCall(String body, Runnable call) throws InterruptedException {
        BASE_SERVICE.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(body));
        call.run();
        return BASE_SERVICE.takeRequest();
    }

    @Test
    void subOrgIdsAreAskedOfBaseServiceAndAnEmptyResponseIsRefused() throws Exception {
        // The outer assertion checks the path sent, the inner one the parsed answer: the body
        // [2,3] comes back as 2 and 3.
        assertThat(afterCall("[2,3]", () -> assertThat(authProvider.subOrgIds(1L)).containsExactly(2L, 3L)).getPath())
                .isEqualTo("/v1/organizations/1/subOrgIds");
        // The type travels as a query parameter: DEPT gives ?type=DEPT.
        assertThat(afterCall("[4]", () -> assertThat(authProvider.subOrgIdsByOrgType(1L, "DEPT")).containsExactly(4L)).getPath())
                .isEqualTo("/v1/organizations/1/subOrgIdsByOrgType?type=DEPT");
        // An answer with no body must end in CommonException with the code error.feign.subOrg;
        // takeRequest then drains that request so it cannot reach another test.
        BASE_SERVICE.enqueue(new MockResponse());
        assertThatThrownBy(() -> authProvider.subOrgIds(9L)).isInstanceOf(CommonException.class).hasMessage("error.feign.subOrg");
        BASE_SERVICE.takeRequest();
    }

    @Test
    void callsAreSignedAsTheCurrentOrDefaultUserAndCarryTheRequestId() throws Exception {
        // With nobody logged in, a token is still sent and decodes to user 0 in organization 0,
        // and no request-id header goes out.
        RecordedRequest anonymous = afterCall("[]", () -> authProvider.subOrgIds(1L));
        assertThat(userOf(anonymous)).extracting("userId", "organizationId").containsExactly(0L, 0L);
        assertThat(anonymous.getHeader("x-buildrun-request-id")).isNull();

        CustomUserDetails user = new CustomUserDetails("alice", "unknown", Collections.emptyList());
        user.setUserId(7L);
        // Logs in user 7 and binds an incoming request carrying req-1; both are held per thread,
        // so they are cleared right after the call and before the assertions, and a failing
        // assertion leaves neither behind for other tests.
        ApplicationContextHelper.getInstance().login(user);
        MockHttpServletRequest incoming = new MockHttpServletRequest();
        incoming.addHeader("x-buildrun-request-id", "req-1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(incoming));
        RecordedRequest signed = afterCall("[]", () -> authProvider.subOrgIds(1L));
        SecurityContextHolder.clearContext();
        RequestContextHolder.resetRequestAttributes();
        assertThat(userOf(signed).getUserId()).isEqualTo(7L);
        assertThat(signed.getHeader("x-buildrun-request-id")).isEqualTo("req-1");
    }

    /**
     * Cuts the Bearer prefix and decodes the rest with the shared JWT helper; a request without an
     * Authorization header gives a null here and a NullPointerException on substring.
     */
    static CustomUserDetails userOf(RecordedRequest request) {
        String token = request.getHeader("Authorization").substring("Bearer ".length());
        return ApplicationContextHelper.getInstance().getUserDetailJWTHelper().jwtToUser(token);
    }

    @Test
    void pageRequestGoesIntoTheQuery() throws Exception {
        // Page 2 of size 5 sorted by name must appear as page=2, size=5 and sort=name,ASC with the
        // comma escaped as %2C, and the GET must carry no body.
        RecordedRequest request = afterCall("[]", () -> pagedClient.page(Collections.emptyMap(), PageRequest.of(2, 5, Sort.by("name"))));
        assertThat(request.getPath()).contains("page=2", "size=5", "sort=name%2CASC");
        assertThat(request.getBodySize()).isZero();
    }

    @Test
    void responsesAreLoggedInDebug(CapturedOutput output) throws Exception {
        // Relies on the class-level property buildrun.core.debug=true to turn logging on; the
        // captured line ends with the path and the status.
        afterCall("[]", () -> authProvider.subOrgIds(5L));
        assertThat(output).contains("/v1/organizations/5/subOrgIds -> 200");
    }

    /**
     * A second context with the debug property off; it still uses the outer class's BASE_SERVICE
     * and its queue.
     */
    @Nested
    @SpringBootTest(classes = Application.class, properties = "buildrun.core.debug=false")
    class WithoutDebug {
        @Autowired
        AuthProvider quietAuthProvider;

        @Test
        void responsesAreNotLogged(CapturedOutput output) throws Exception {
            afterCall("[]", () -> quietAuthProvider.subOrgIds(5L));
            // Only the arrow and status are checked, so any logged response, not just this one,
            // would fail the test.
            assertThat(output).doesNotContain("-> 200");
        }
    }

    /**
     * Declares no beans: every bean the tests use comes from auto-configuration.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    // Beside a query map, the page request is the body, and so goes through the encoder.
    @FeignClient(name = "base-service", contextId = "pagedClient")
    interface PagedClient {
        @GetMapping("/v1/pages")
        List<Long> page(@SpringQueryMap Map<String, String> filter, PageRequest pageRequest);
    }
}
