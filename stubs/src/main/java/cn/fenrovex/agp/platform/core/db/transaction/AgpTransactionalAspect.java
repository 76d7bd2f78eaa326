// Stand-in for the maker's platform (cn.fenrovex.agp): makes @AgpTransactional real. Each call runs
// in a DataSourceTransactionScope that commits on return and rolls back on an exception; an inner
// call joins the outer scope.
package cn.fenrovex.agp.platform.core.db.transaction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class AgpTransactionalAspect {

    @Around("@within(cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional)"
            + " || @annotation(cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional)")
    public Object inTransaction(ProceedingJoinPoint point) throws Throwable {
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            Object result = point.proceed();
            scope.commit();
            return result;
        }
    }
}
