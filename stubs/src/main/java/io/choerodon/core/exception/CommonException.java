// Stand-in for the core library's CommonException, which can't be had: the error code is its message.
package io.choerodon.core.exception;

public class CommonException extends RuntimeException {

    public CommonException(String code) {
        super(code);
    }
}
