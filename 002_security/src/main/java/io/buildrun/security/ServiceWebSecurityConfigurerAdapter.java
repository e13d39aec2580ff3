/*
 * Configures Spring Security for a stateless REST service. Built-in paths, plus any
 * comma-separated paths from the buildrun.resource.jwt.ignore property, are permitted without
 * checks. Every other request is decided by the accessChecker bean through a SpEL expression.
 * Denied and unauthenticated requests go to the imported REST handlers, CSRF protection is off and
 * no HTTP session is created.
 */
package io.buildrun.security;

import io.buildrun.security.access.AccessChecker;
import io.buildrun.security.exception.RestAccessDeniedHandler;
import io.buildrun.security.exception.RestAuthenticationEntryPoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@EnableWebSecurity
@Import({RestAccessDeniedHandler.class, RestAuthenticationEntryPoint.class})
public class ServiceWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    private String[] defaultIgnorePaths =
            {"/favicon.ico", "/public/**", "/choerodon/**", "/", "/dis/**", "/env-config.js", "/actuator/**", "/prometheus"};

    // An empty default applies when the property is absent, so configure skips the extra matchers
    // instead of registering an empty pattern list.
    @Value("${buildrun.resource.jwt.ignore:}")
    private String ignorePaths;

    @Autowired
    private RestAccessDeniedHandler accessDeniedHandler;

    @Autowired
    private RestAuthenticationEntryPoint unauthorizedHandler;

    // Exposed as a bean named accessChecker so that the expression "@accessChecker.check(request)"
    // in configure can resolve it. It reads the MVC handler mapping to find public endpoints.
    @Bean
    public AccessChecker accessChecker(@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping handlerMapping) {
        return new AccessChecker(handlerMapping);
    }

    @Override
    public void configure(HttpSecurity httpSecurity) throws Exception {
        if (ignorePaths != null && !"".equals(ignorePaths)) {
            httpSecurity.authorizeRequests().antMatchers(ignorePaths.replaceAll("\\s*", "").split(",")).permitAll();
        }
        httpSecurity.cors().and()
                .csrf().disable()
                .authorizeRequests()
                .antMatchers(defaultIgnorePaths)
                .permitAll()
                .anyRequest()
                .access("@accessChecker.check(request)")
                .and()
                .exceptionHandling()
                .accessDeniedHandler(accessDeniedHandler)
                .authenticationEntryPoint(unauthorizedHandler)
                .and()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.STATELESS);
    }

}
