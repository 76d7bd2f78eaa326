/*
 * Spring calls start() when the context refreshes, because isRunning() always reports false; it
 * builds the flow engine from a new EngineConfiguration over ServiceContext's engine, and stop()
 * does nothing.
 */
package cn.fenrovex.agpflow.api.cfg;

import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.cfg.EngineConfiguration;

import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Configuration;

@Configuration

public class InitFlowEngine  implements SmartLifecycle {
    public void start()
    {
        EngineConfiguration engineConfiguration=new EngineConfiguration();
        engineConfiguration.buildEngine(ServiceContext.getEngine());

    }
    @Override
    public void stop() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
