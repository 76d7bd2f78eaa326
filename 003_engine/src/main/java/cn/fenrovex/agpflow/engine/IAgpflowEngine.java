/*
 * Entry-point contract for the workflow engine. It is configured with an EngineConfiguration and
 * initialised, then hands out the data, definition, execution, task, instance, history, user,
 * message, calendar and scheduler services. IWFService lets each service receive the engine it
 * belongs to. The run overloads execute a Consumer or Function under a method name, with an
 * optional parameter.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.cfg.EngineConfiguration;

import java.util.function.Consumer;
import java.util.function.Function;

public interface IAgpflowEngine {
    /**
     * The no-argument form initialises with the definition flag set to true.
     */
    default void init() {
        init(true);
    }

    void init(boolean initDfinition);

    /**
     * configure returns the engine itself, so it can be chained straight into init.
     */
    IAgpflowEngine configure(EngineConfiguration engineConfiguration);

    EngineConfiguration getEngineConfiguration();

    IBussDataService bussDataService();

    IDefinitionService definitionService();

    IExecuteService executeService();

    ITaskService taskService();

    IInstanceService instanceService();

    IHistoryService historyService();

    IUserService userService();

    IMessageService messageService();

    ICalendarService calendarService();

    ISchedulerService schedulerService();

    interface IWFService {
        void configService(IAgpflowEngine engine);
    }

    /**
     * Both two-argument run forms pass a null parameter on to the three-argument overloads.
     */
    default void run(Consumer<?> action, String methodName) {
        run(action, methodName, null);
    }

    default <T> T run(Function<?, T> action, String methodName) {
        return run(action, methodName, null);
    }

    void run(Consumer<?> consumer, String methodName, Object param);

    <T> T run(Function<?, T> function, String methodName, Object param);
}
