/*
 * Declarative HTTP client for base-service, looked up by service name, that fetches the child
 * organization ids of a given organization; FeignAuthProvider calls both methods and unwraps each
 * response body.
 */
package io.buildrun.feign.auth;

import io.choerodon.core.annotation.Permission;
import io.choerodon.core.enums.OperationType;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("base-service")
public interface BaseFeignClient {

    @Permission(operationType = OperationType.SELECT)
    @GetMapping("/v1/organizations/{id}/subOrgIds")
    ResponseEntity<List<Long>> subOrgIds(@PathVariable(value = "id") Long id);

    /**
     * Same lookup as subOrgIds, with type sent as the query parameter named type.
     */
    @Permission(operationType = OperationType.SELECT)
    @GetMapping("/v1/organizations/{id}/subOrgIdsByOrgType")
    ResponseEntity<List<Long>> subOrgIdsByOrgType(@PathVariable(value = "id") Long id,
                                                  @RequestParam("type") String type);

}
