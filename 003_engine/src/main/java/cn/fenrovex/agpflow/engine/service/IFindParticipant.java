/*
 * Declares dynamic participant lookup: from the workflow context, the participant definition and a
 * business data service it returns a DynamicGroup of the participants found.
 */
package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;

public interface IFindParticipant {

    /**
     * 动态查找参与者
     *
     * @param taskContext 工作项上下文信息
     * @param action      待分配工作项信息
     * @return 动态参与者数据，可能是用户，角色，岗位等
     */
    DynamicGroup getUsers(WorkflowContext taskContext, ParticipantInfo action, IBussDataService bussDataService) throws Exception;
}
