/*
 * Implements AuthProvider by forwarding each call to BaseFeignClient and returning the response
 * body, turning a missing body into a CommonException with code error.feign.subOrg.
 */
package io.buildrun.feign.auth;

import io.choerodon.core.exception.CommonException;
import io.choerodon.core.provider.AuthProvider;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class FeignAuthProvider implements AuthProvider {
    private BaseFeignClient baseFeignClient;

    public FeignAuthProvider(BaseFeignClient baseFeignClient) {
        this.baseFeignClient = baseFeignClient;
    }

    @Override
    public List<Long> subOrgIds(Long id) {
        ResponseEntity<List<Long>> responseEntity = baseFeignClient.subOrgIds(id);
        // An empty list passes through unchanged; only a null body raises the error, so callers
        // never receive null.
        if (responseEntity.getBody() == null) {
            throw new CommonException("error.feign.subOrg");
        }
        return responseEntity.getBody();
    }

    @Override
    public List<Long> subOrgIdsByOrgType(Long id, String type) {
        ResponseEntity<List<Long>> responseEntity = baseFeignClient.subOrgIdsByOrgType(id, type);
        if (responseEntity.getBody() == null) {
            throw new CommonException("error.feign.subOrg");
        }
        return responseEntity.getBody();
    }
}
