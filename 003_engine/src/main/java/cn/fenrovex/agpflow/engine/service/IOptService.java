/*
 * Declares handlers for an UpdateList as a whole and for one of its OptItem entries.
 */
package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agpflow.engine.entity.UpdateList;

public interface IOptService {

    void handleOpts(UpdateList updateList) throws Exception;

    void handle(UpdateList.OptItem optItem) throws Exception;

}
