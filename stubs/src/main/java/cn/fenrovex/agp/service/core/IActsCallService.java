// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

/**
 * The platform's action engine: describes and runs activity instances.
 */
public interface IActsCallService {
    /**
     * The type of the activity instance, or null when it is unknown.
     */
    ActInsInfo getActInsType(String actInsId);

    Object exeActIns(ActsCallArg arg);
}
