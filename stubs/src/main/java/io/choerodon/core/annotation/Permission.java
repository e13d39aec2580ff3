// Stand-in for the core library's Permission annotation, which can't be had.
package io.choerodon.core.annotation;

import io.choerodon.core.enums.OperationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    OperationType operationType() default OperationType.SELECT;

    boolean permissionPublic() default false;
}
