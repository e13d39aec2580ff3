// Stand-in for the core library's AuthProvider, which can't be had.
package io.choerodon.core.provider;

import java.util.List;

public interface AuthProvider {

    List<Long> subOrgIds(Long id);

    List<Long> subOrgIdsByOrgType(Long id, String type);
}
