/*
 * Decides whether each request may proceed. A request that matches a handler mapping whose method
 * has a Permission annotation with permissionPublic set passes at once. Any other request must
 * carry a Bearer token in the Authorization header, which is converted to user details and logged
 * in. initPublicPermission fills the set of public mappings once after construction, and check
 * only reads it afterwards.
 */
package io.buildrun.security.access;

import io.choerodon.core.annotation.Permission;
import io.choerodon.core.helper.ApplicationContextHelper;
import io.choerodon.core.oauth.CustomUserDetails;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;

public class AccessChecker {
    public static final String HEADER_BEARER = "Bearer";
    private static final Logger LOGGER = LoggerFactory.getLogger(AccessChecker.class);

    /**
     * Written only by initPublicPermission and iterated by check on every request.
     */
    private final Set<RequestMappingInfo> requestMappingInfos= new HashSet<>();
    private RequestMappingHandlerMapping handlerMapping;

    public AccessChecker(RequestMappingHandlerMapping handlerMapping) {
        this.handlerMapping = handlerMapping;
    }

    public boolean check(HttpServletRequest request) {
        for (RequestMappingInfo requestMappingInfo : requestMappingInfos) {
            // getMatchingCondition needs the parsed and cached lookup path. Parsing happens at
            // most once per request, and only when the set is non-empty, since an empty set skips
            // the loop.
            if (!ServletRequestPathUtils.hasParsedRequestPath(request)) {
                ServletRequestPathUtils.parseAndCache(request);
                handlerMapping.getUrlPathHelper().resolveAndCacheLookupPath(request);
            }
            // A non-null result means every condition of the mapping, such as path and HTTP
            // method, matches this request.
            if (requestMappingInfo.getMatchingCondition(request) != null) {
                return true;
            }
        }

        // Without a Bearer Authorization header the context is cleared and false is returned, which
        // sends the request to the configured denial handling.
        String value = request.getHeader("Authorization");
        // Only the first six characters are compared, ignoring case, so "bearer abc" is accepted
        // as well as "Bearer abc".
        if (value == null || !value.regionMatches(true, 0, HEADER_BEARER, 0, HEADER_BEARER.length())) {
            LOGGER.error("No Jwt token in request:{}", request.getRequestURI());
            LOGGER.debug("Clearing security context.");
            SecurityContextHolder.clearContext();
            return false;
        }

        // Removes the prefix and surrounding spaces; for example, "Bearer  abc " yields "abc".
        String authHeaderValue = value.substring(HEADER_BEARER.length()).trim();
        CustomUserDetails userDetails = ApplicationContextHelper.getInstance().getUserDetailJWTHelper().jwtToUser(authHeaderValue);

        // A null result means the token could not be turned into a user, so the context is cleared
        // and access is refused.
        if (userDetails == null) {
            SecurityContextHolder.clearContext();
            LOGGER.error("Authentication request failed");
            return false;
        }

        ApplicationContextHelper.getInstance().login(userDetails);
        return true;
    }

    @PostConstruct
    public void initPublicPermission() throws BeansException {
        // Relies on the handler mapping already holding every registered handler method when this
        // post-construct hook runs; mappings registered later are never marked public.
        for (Map.Entry<RequestMappingInfo, HandlerMethod> handlerMethodEntry : handlerMapping.getHandlerMethods().entrySet()) {
            HandlerMethod handlerMethod = handlerMethodEntry.getValue();
            RequestMappingInfo requestMappingInfo = handlerMethodEntry.getKey();
            Method m = handlerMethod.getMethod();
            if (m.isAnnotationPresent(Permission.class)) {
                Permission permission = AnnotatedElementUtils.findMergedAnnotation(m, Permission.class);
                // Only methods marked permissionPublic are stored. All other endpoints go through
                // the token check.
                if (permission.permissionPublic()) {
                    requestMappingInfos.add(requestMappingInfo);
                }
            }
        }
    }
}
