/*
 * Resolves the participant as the user recorded as the creator of the current workflow instance.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

public class InstanceStarter implements IFindParticipant {
    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        DynamicGroup dynamicGroup = new DynamicGroup();
        // The creator id comes from the instance, not from the participant. The lookup result is
        // added to the participant's group without a null check.
        UserInfo user = dataService.managerData().getUserById(context.getInstance().getCreatedBy());
        dynamicGroup.addUserToGroup(participant.ParticipantGroup,user);
        return dynamicGroup;
    }
}
