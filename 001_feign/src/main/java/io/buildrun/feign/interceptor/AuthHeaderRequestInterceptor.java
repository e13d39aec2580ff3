/*
 * Feign request interceptor that signs every outgoing call with a Bearer JWT built from the
 * current user details, falling back to a fixed default user when none is present, and copies the
 * x-buildrun-request-id header from the incoming servlet request when one exists.
 */
package io.buildrun.feign.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import io.choerodon.core.helper.ApplicationContextHelper;
import io.choerodon.core.oauth.CustomUserDetails;

import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AuthHeaderRequestInterceptor implements RequestInterceptor {
    private final Logger logger = LoggerFactory.getLogger(AuthHeaderRequestInterceptor.class);
    private CustomUserDetails defaultUserDetails;

    /**
     * Runs only when Spring manages the instance, as CustomFeignClientConfig arranges; the default
     * user is built once and shared by all calls.
     */
    @PostConstruct
    private void init() {
        defaultUserDetails = new CustomUserDetails("default", "unknown", Collections.emptyList());
        defaultUserDetails.setUserId(0L);
        defaultUserDetails.setOrganizationId(0L);
        defaultUserDetails.setLanguage("zh_CN");
        defaultUserDetails.setTimeZone("CCT");
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        CustomUserDetails userDetails = ApplicationContextHelper.getInstance().getUserDetails();
        if (null == userDetails) {
            userDetails = defaultUserDetails;
        }
        // The Authorization header is set on every call, so a downstream service always receives
        // some user identity.
        String jwt = "Bearer " + ApplicationContextHelper.getInstance().getUserDetailJWTHelper().userDetailToJWT(userDetails);
        requestTemplate.header("Authorization", jwt);

        //获取ServletRequestAttributes
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Request attributes are null outside a servlet request thread, for example in async or
        // scheduled work; then no request id is forwarded.
        if (null != requestAttributes) {
            HttpServletRequest request = requestAttributes.getRequest();

            // 传递x-buildrun-request-id请求头
            String requestId = request.getHeader("x-buildrun-request-id");
            if (null != requestId) {
                requestTemplate.header("x-buildrun-request-id", requestId);
            }
        }
    }
}
