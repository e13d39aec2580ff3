/*
 * A runnable Spring Boot service whose two GET endpoints pass an organization id to AuthProvider
 * and return its list of sub-organization ids.
 */
package io.buildrun.example;

import io.choerodon.core.annotation.Permission;
import io.choerodon.core.provider.AuthProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service with the three parts that looks up sub-organizations.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {
    @Autowired
    private AuthProvider authProvider;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/v1/organizations/{id}/sub-orgs")
    public List<Long> subOrgs(@PathVariable Long id, @RequestParam(required = false) String type) {
        // With no type, all sub-organizations; with a type such as DEPT, only those of that type.
        return type == null ? authProvider.subOrgIds(id) : authProvider.subOrgIdsByOrgType(id, type);
    }

    /**
     * Marked public, so it is reached without a token; it takes no type, so it always asks for all
     * sub-organizations.
     */
    @Permission(permissionPublic = true)
    @GetMapping("/v1/public/organizations/{id}/sub-orgs")
    public List<Long> publicSubOrgs(@PathVariable Long id) {
        return authProvider.subOrgIds(id);
    }
}
