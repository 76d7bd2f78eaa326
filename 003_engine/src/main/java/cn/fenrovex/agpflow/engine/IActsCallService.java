/*
 * Contract for looking up an activity instance's type from a provider name and a parameter map,
 * and for executing it server-side with another map.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.service.model.datasource.ActInsInfo;

import java.util.Map;

public interface IActsCallService {

    /**
     * 获取内部事件表和外部事件的参数
     */
    ActInsInfo getActInsType(String actsProviderName, Map<String, String> actsName);

    Object exeServerActIns(String actsProviderName, Map<String, String> actInsInfo) throws Exception;
}
