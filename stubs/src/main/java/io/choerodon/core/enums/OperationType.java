// Stand-in for the core library's OperationType, which can't be had.
package io.choerodon.core.enums;

public enum OperationType {
    SELECT
}
