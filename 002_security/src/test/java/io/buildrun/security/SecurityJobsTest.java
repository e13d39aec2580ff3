/*
 * Boots a web app with MockMvc and a controller declared in the test, then checks that ordinary
 * paths need a Bearer JWT from the shared helper, that refusals answer 403 with a JSON code, and
 * that public handlers and ignored paths pass with no token.
 */
package io.buildrun.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.choerodon.core.annotation.Permission;
import io.choerodon.core.helper.ApplicationContextHelper;
import io.choerodon.core.oauth.CustomUserDetails;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = SecurityJobsTest.Application.class, properties = "buildrun.resource.jwt.ignore=/open/**, /x")
@AutoConfigureMockMvc
class SecurityJobsTest {
    @Autowired
    MockMvc mockMvc;

    @Test
    void protectedPathsNeedAVerifiedToken() throws Exception {
        // AccessChecker clears the security context before refusing: Spring Security then answers 403.
        mockMvc.perform(get("/me"))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value("error.permission.accessDenied"));
        // A token that does not parse, a header without any scheme, and further down a valid token
        // sent as Basic are all refused the same way as no token.
        mockMvc.perform(get("/me").header("Authorization", "Bearer not.a.token"))
                .andExpect(status().isForbidden());
        mockMvc.perform(get("/me").header("Authorization", "abc"))
                .andExpect(status().isForbidden());

        CustomUserDetails user = new CustomUserDetails("alice", "unknown", Collections.emptyList());
        user.setUserId(7L);
        String token = ApplicationContextHelper.getInstance().getUserDetailJWTHelper().userDetailToJWT(user);
        // A valid token for user 7 passes and /me answers 7, so the request runs as the token's
        // user.
        mockMvc.perform(get("/me").header("Authorization", "Bearer " + token))
                .andExpect(status().isOk())
                .andExpect(content().string("7"));
        mockMvc.perform(get("/me").header("Authorization", "Basic " + token))
                .andExpect(status().isForbidden());
    }

    @Test
    void publicHandlersAndIgnoredPathsPassWithoutAToken() throws Exception {
        mockMvc.perform(get("/public")).andExpect(status().isOk());
        // Both paths get past security and reach the missing-handler 404 rather than 403;
        // /actuator/x passes though it is not in the property.
        mockMvc.perform(get("/open/x")).andExpect(status().isNotFound());
        mockMvc.perform(get("/actuator/x")).andExpect(status().isNotFound());
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    static class Application {
        /**
         * Reads the user from the security context, so answering the token's id proves the token
         * was accepted and its user was set.
         */
        @GetMapping("/me")
        Long me() {
            return ApplicationContextHelper.getInstance().getUserDetails().getUserId();
        }

        /**
         * Marked public, so it is reached without a token; the empty void body answers 200.
         */
        @Permission(permissionPublic = true)
        @GetMapping("/public")
        void open() {
        }
    }
}
