/*
 * Handles WFSaveDbData messages whose args are an ArrayList of UpdateList entries, writing each
 * entry inside its own engine run named after the message type. The engine is looked up once and
 * reused, and subclasses reach it through getEngine.
 */
package cn.fenrovex.agpflow.engine.mq.handle;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.core.BussDbDataService;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.mq.IMQHandle;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service("WFSaveDbData")
public class DbUpdateMQHandle implements IMQHandle {
    IAgpflowEngine engine;

    protected IAgpflowEngine getEngine() {
        if (engine == null)
            engine = ServiceContext.findService(IAgpflowEngine.class);
        return engine;
    }

    @Override
    public void handle(Object msg) throws Exception {
        // A null argument does nothing; an argument that is not an ArrayList fails the cast.
        if (msg == null) {
            return;
        }
        ArrayList uls = ArrayList.class.cast(msg);
        for (Object obj : uls) {
            this.getEngine().run((ctx) -> {
                try {
                    UpdateList ul = UpdateList.class.cast(obj);
                    WorkflowContext context = WorkflowContext.class.cast(ul.getContext());
                    // The database manager is pointed at the app and branch of the entry's
                    // workflow context before the update; any failure is rethrown as AppException.
                    BussDbDataService.getDataBaseManager().setAppId(context.getCurrentAppId(), context.getCurrentBrhNo());

                    this.getEngine().bussDataService().dbDataService().update(ul);

                } catch (Exception e) {
                    throw new AppException(e);
                }
            }, "WFSaveDbData");
        }
    }
}
