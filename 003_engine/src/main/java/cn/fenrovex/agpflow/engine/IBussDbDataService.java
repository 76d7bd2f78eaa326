/*
 * Database-backed data service that adds a hook taking an UpdateList and gives access to the
 * default IDB.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.UpdateList;

public interface IBussDbDataService extends IBussDataService.IDataService {

    void beginInvokeUpdate(UpdateList updateList);

    IDB getDefaultDatabase();
}
