// Stand-in for the maker's platform (cn.fenrovex.agp): while a method of a bean annotated
// @TargetDataSource runs, the named database is the thread's current database
// (IDBFactory.createDataBase()).
package cn.fenrovex.agp.platform.core.db.dynamic;

import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TargetDataSourceAspect {

    @Around("@within(target)")
    public Object route(ProceedingJoinPoint point, TargetDataSource target) throws Throwable {
        String previous = DataSourceTransactionScope.getCurrentDataBaseName();
        DataSourceTransactionScope.setCurrentDataBaseName(target.value());
        try {
            return point.proceed();
        } finally {
            DataSourceTransactionScope.setCurrentDataBaseName(previous);
        }
    }
}
