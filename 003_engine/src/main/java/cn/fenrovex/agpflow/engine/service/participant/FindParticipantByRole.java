/*
 * Looks up the role named by the participant's RecordId and adds it under the participant's
 * ParticipantGroup. Unlike the department lookup, the role is passed on even when the lookup
 * returns null.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

public class FindParticipantByRole implements IFindParticipant {

    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) {
        DynamicGroup dynamicGroup = new DynamicGroup();
        RoleInfo role = dataService.managerData().getRoleById(participant.RecordId);
        dynamicGroup.addRoleToGroup(participant.ParticipantGroup, role);
        return dynamicGroup;
    }
}
