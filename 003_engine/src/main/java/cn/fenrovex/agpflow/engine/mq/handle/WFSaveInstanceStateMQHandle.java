/*
 * Handles WFSaveInstanceState messages like database updates, but writes each UpdateList while its
 * workflow instance is locked. update selects the app and branch, locks, writes through the
 * business data service, unlocks, then clears the cached instance-state entry.
 */
package cn.fenrovex.agpflow.engine.mq.handle;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.core.BussDbDataService;
import cn.fenrovex.agpflow.engine.entity.UpdateList;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service("WFSaveInstanceState")
public class WFSaveInstanceStateMQHandle extends DbUpdateMQHandle {
    @Override
    public void handle(Object msg) throws Exception {
        if (msg == null) {
            return;
        }
        ArrayList uls = ArrayList.class.cast(msg);
        for (Object obj : uls) {
            // Cast outside the engine run, so an entry that is not an UpdateList fails before the
            // run starts.
            UpdateList ul = UpdateList.class.cast(obj);
            this.getEngine().run((ctx) -> {
                this.update(ul);
            }, "WFSaveInstanceState");
        }
    }

    public void update(UpdateList ul) {
        WorkflowContext context = WorkflowContext.class.cast(ul.getContext());
        try {
            BussDbDataService.getDataBaseManager().setAppId(context.getCurrentAppId(), context.getCurrentBrhNo());
            this.getEngine().executeService().lockWorkflowInstance(context);
            // Unlock sits in finally so the instance is released even when the write fails; if
            // locking itself throws, unlock is not called.
            try {
                this.getEngine().bussDataService().update(ul);
            } finally {
                this.getEngine().executeService().handelUnlockInstance(context);
            }

        } catch (Exception ee) {
            throw new AppException(ee);
        } finally {
            // Runs on success and failure alike, dropping the cache entry for the context's
            // instance state under the name "String".
            this.getEngine().executeService().clearCache(String.class.getSimpleName(), CollectionUtil.list(context.getInstanceState()));
        }
    }
}
