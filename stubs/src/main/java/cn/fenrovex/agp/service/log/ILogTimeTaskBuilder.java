// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.log;

/**
 * Collects one run of a timed task and writes it to the log.
 */
public interface ILogTimeTaskBuilder {
    ILogTimeTaskBuilder timeTaskName(String name);

    ILogTimeTaskBuilder timeTaskInfo(Object info);

    ILogTimeTaskBuilder start();

    ILogTimeTaskBuilder end();

    void info(String message);

    void error(Throwable e);
}
