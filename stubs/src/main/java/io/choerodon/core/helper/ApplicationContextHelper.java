// Stand-in for the core library's ApplicationContextHelper, which can't be had.
package io.choerodon.core.helper;

import io.choerodon.core.oauth.CustomUserDetails;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class ApplicationContextHelper {
    private static final ApplicationContextHelper INSTANCE = new ApplicationContextHelper();
    private final UserDetailJWTHelper userDetailJWTHelper = new UserDetailJWTHelper();

    public static ApplicationContextHelper getInstance() {
        return INSTANCE;
    }

    public CustomUserDetails getUserDetails() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof CustomUserDetails) {
            return (CustomUserDetails) authentication.getPrincipal();
        }
        return null;
    }

    public void login(CustomUserDetails user) {
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    public UserDetailJWTHelper getUserDetailJWTHelper() {
        return userDetailJWTHelper;
    }
}
