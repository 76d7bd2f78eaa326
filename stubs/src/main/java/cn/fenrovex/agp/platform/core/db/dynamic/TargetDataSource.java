// Stand-in for the maker's platform (cn.fenrovex.agp): names the database that a bean's calls use
// as the thread's current database (see TargetDataSourceAspect).
package cn.fenrovex.agp.platform.core.db.dynamic;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TargetDataSource {
    String value();
}
