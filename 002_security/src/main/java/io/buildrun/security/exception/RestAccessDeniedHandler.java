/*
 * Writes a 403 answer as a JSON object with a code and the exception's message when Spring
 * Security denies access. The write helper is shared with the 401 entry point, so both errors have
 * the same shape.
 */
package io.buildrun.security.exception;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Answers 403 with a JSON body, written directly: sendError would forward to /error.
 */
public class RestAccessDeniedHandler implements AccessDeniedHandler {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
                       AccessDeniedException accessDeniedException) throws IOException {
        write(response, HttpServletResponse.SC_FORBIDDEN, "error.permission.accessDenied", accessDeniedException.getMessage());
    }

    /**
     * Status and content type are set before the body is written, since writing the body can
     * commit the response; a null message becomes JSON null, and Jackson by default closes the
     * stream once it has written.
     */
    static void write(HttpServletResponse response, int status, String code, String message) throws IOException {
        response.setStatus(status);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        MAPPER.writeValue(response.getOutputStream(), MAPPER.createObjectNode().put("code", code).put("message", message));
    }
}
