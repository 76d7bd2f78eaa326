/*
 * Builds a workflow engine from XML settings: each constructor ensures ServiceContext has a
 * context, then buildEngine loads the user config resource into a WorkflowConfig and passes this
 * object to the given engine's configure. The resource name comes from the property
 * flow.user-config and falls back to user.xml. The SystemAppId property is applied before the XML
 * is read, so it wins over an appid in the XML.
 */
package cn.fenrovex.agpflow.engine.cfg;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.Context;
import cn.fenrovex.agp.platform.core.ioc.SimpleContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowException;

import java.io.IOException;

/**
 * 工作流引擎配置类，提供加载工作流引擎所需要的数据结构。底层为存储于XML中数据
 */
public class EngineConfiguration {
    private static final Logger log = LoggerFactory.getLogger(EngineConfiguration.class);
    private static final String USER_CONFIG_FILE = "user.xml";

	/**
	 * Keeps any context already registered and installs a new SimpleContext only when none exists.
	 */
	public EngineConfiguration() {
		if (ServiceContext.getContext() == null) {
			ServiceContext.setContext(new SimpleContext());
		}
		this.workflowConfig = new WorkflowConfig();
	}
	public EngineConfiguration(Context context) {
		// Replaces the global context unconditionally, even if one is already set.
		ServiceContext.setContext(context);
		this.workflowConfig = new WorkflowConfig();
	}
	
	public WorkflowConfig getWorkflowConfig() {
		return workflowConfig;
	}

	public boolean isCMB() {
        return false;
    }

    WorkflowConfig workflowConfig;

    public IAgpflowEngine buildEngine(IAgpflowEngine configEngine) throws WorkflowException {
        if (log.isInfoEnabled()) {
            log.info("Engine start......");
        }
        // Parsing comes first so the dbconfigs are filled before configure reads them; it also
        // runs when configEngine is null, just before the exception is thrown.
        parser();
        if (configEngine == null) {
            throw new WorkflowException("配置无法发现AgpflowEngine的实现类");
        }
        if (log.isInfoEnabled()) {
            log.info("AgpflowEngine be found:" + configEngine.getClass());
        }
        return configEngine.configure(this);
    }

    private void parser() {
		String config = ConfigManager.getProperty("flow.user-config");
        if (StringUtils.isEmpty(config)) {
            config = USER_CONFIG_FILE;
        }
        // Set before parsing because WorkflowConfig.parse copies the XML appid only when this
        // value is still null.
        this.workflowConfig.setAppid(ConfigManager.getProperty("SystemAppId"));
        parser(config);
    }

    protected void parser(String resource) {
        try {
            String xml = FileUtil.readFromResource(EngineConfiguration.class, resource);
            if (!StringUtils.isEmpty(xml))
                WorkflowConfig.parse(xml, this.workflowConfig);
        } catch (IOException e) {
            // A read failure is printed and swallowed, leaving workflowConfig as it was, so
            // building the engine continues.
            e.printStackTrace();
        }
    }

}
