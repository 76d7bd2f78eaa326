/*
 * Runs the operations queued in an UpdateList, item by item; only SaveBussData operations have an
 * effect, saving their first parameter through the Platform_Services_DataSourceService
 * SaveDataSource call.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agpflow.engine.entity.OptType;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.service.IOptService;

import org.springframework.stereotype.Service;

@Service(value = "defaultOptService")
public class OptService implements IOptService {

    @Override
    public void handleOpts(UpdateList update) throws Exception {
        for (UpdateList.UpdateListItem item : update.getItems().values()) {
            for (UpdateList.OptItem oi : item.getOpts()) {
                handle(oi);
            }
            // Cleared only after every operation of the item succeeded; a failure leaves that
            // item's operations in place.
            item.getOpts().clear();
        }
    }

    @Override
    public void handle(UpdateList.OptItem oi) throws Exception {
        // Other operation types are ignored.
        if (oi.getOpt().equals(OptType.SaveBussData)) {
            handelSaveBussData(oi);
        }
    }

    private void handelSaveBussData(UpdateList.OptItem oi) throws Exception {
        ServiceInvoke.invoke("Platform_Services_DataSourceService", "SaveDataSource", oi.getParams()[0]);
    }
}
