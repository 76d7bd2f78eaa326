// Stand-in for the maker's platform (cn.fenrovex.agp): the annotated method (or every method of the
// annotated class) runs in one transaction over the databases it touches; it joins a transaction
// already open on the thread (see AgpTransactionalAspect).
package cn.fenrovex.agp.platform.core.db.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AgpTransactional {
}
