/*
 * Answers unauthenticated requests with 401 and a JSON body holding the code
 * error.permission.unauthorized and the exception's message, through the same write helper as the
 * 403 handler.
 */
package io.buildrun.security.exception;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Answers 401 with a JSON body, written like RestAccessDeniedHandler's.
 */
public class RestAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
                         AuthenticationException authException) throws IOException {
        RestAccessDeniedHandler.write(response, HttpServletResponse.SC_UNAUTHORIZED, "error.permission.unauthorized", authException.getMessage());
    }
}
