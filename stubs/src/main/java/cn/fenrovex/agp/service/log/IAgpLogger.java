// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in: the platform's central log service is not rebuilt; the builders write to slf4j.
package cn.fenrovex.agp.service.log;

/**
 * Creates log builders.
 */
public interface IAgpLogger {

    /**
     * A new builder of the given type (ILogFlowBuilder or ILogTimeTaskBuilder).
     */
    @SuppressWarnings("unchecked")
    static <T> T logBuilder(Class<T> builderType) {
        if (builderType == ILogFlowBuilder.class) {
            return (T) new Slf4jLogBuilders.FlowLog();
        }
        if (builderType == ILogTimeTaskBuilder.class) {
            return (T) new Slf4jLogBuilders.TimeTaskLog();
        }
        throw new IllegalArgumentException("no log builder of type " + builderType);
    }

    static ILogTimeTaskBuilder logTimeTaskBuilder() {
        return logBuilder(ILogTimeTaskBuilder.class);
    }
}
