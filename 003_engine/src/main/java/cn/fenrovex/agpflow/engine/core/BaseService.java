/*
 * Base for engine services: configService stores the engine and then calls the empty init hook
 * that subclasses override; getEngine falls back to ServiceContext.getEngine() until configService
 * has run.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;

public class BaseService implements IAgpflowEngine.IWFService {
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	private IAgpflowEngine engine;

	protected IAgpflowEngine getEngine() {
		if(this.engine!=null) {
			return this.engine;
		}
		return ServiceContext.getEngine();		
	}
	
	@Override
	public void configService(IAgpflowEngine engine) {
		this.engine = engine;
		init();
	}
	
	protected void init() {
		
	}
	
}
