// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

import java.util.Map;

/**
 * Runs the activity instances of one flow: getEnableActins maps each activity-instance id it
 * handles to its ActInsInfo.
 */
public interface IActsCallHandler {
    Map<String, ?> getEnableActins();

    Object executeActins(ActsCallArg arg) throws Exception;
}
