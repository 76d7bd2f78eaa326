/*
 * Returns the users of the group named by the participant's RecordId, added under the
 * participant's ParticipantGroup. Users are loaded only when the group exists and is active;
 * otherwise an empty list is added instead.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.GroupInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

import java.util.ArrayList;
import java.util.List;

public class FindParticipantByGroup implements IFindParticipant {

    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) {
        // Starting from an empty list means a missing or inactive group still passes a non-null
        // list to addUserToGroup.
        List<UserInfo> users = new ArrayList<>();
        GroupInfo group = dataService.managerData().getGroupById(participant.RecordId);
        if (group != null && group.getIsActive()) {
            users = dataService.managerData().getUsersByGroup(participant.RecordId);
        }
        DynamicGroup dynamicGroup = new DynamicGroup();
        dynamicGroup.addUserToGroup(participant.ParticipantGroup, users);
        return dynamicGroup;
    }
}
