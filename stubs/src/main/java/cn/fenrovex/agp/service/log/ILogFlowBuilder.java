// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.log;

/**
 * Collects what one API call did (flow, activity, instance, task, result) and writes it to the log.
 */
public interface ILogFlowBuilder {
    void reset();

    ILogFlowBuilder logInfo(String key, Object value);

    ILogFlowBuilder flowInfo(String flow);

    ILogFlowBuilder activityInfo(String activity);

    ILogFlowBuilder flowInstance(String instance);

    ILogFlowBuilder flowStatus(Object status);

    ILogFlowBuilder flowTaskInfo(Object task);

    ILogFlowBuilder start();

    ILogFlowBuilder end();

    ILogFlowBuilder result(Object result);

    void info();

    void info(String message);

    void error(Throwable e);
}
