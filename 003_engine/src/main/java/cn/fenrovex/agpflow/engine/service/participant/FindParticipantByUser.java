/*
 * Implements the by-user participant lookup, returning a new group that holds the single user
 * found for the participant's RecordId.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

/**
 * Description: 根据userid 获取参与者
 */
public class FindParticipantByUser implements IFindParticipant {
    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) {
        DynamicGroup dynamicGroup = new DynamicGroup();
        // RecordId is used directly as the user id. Whatever getUserById returns, including a
        // missing user, is added without a check.
        UserInfo user = dataService.managerData().getUserById(participant.RecordId);
        dynamicGroup.addUserToGroup(participant.ParticipantGroup, user);
        return dynamicGroup;
    }
}
