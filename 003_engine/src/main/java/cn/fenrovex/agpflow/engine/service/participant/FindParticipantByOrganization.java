/*
 * Returns the users of the organization named by the participant's RecordId, added under the
 * participant's ParticipantGroup. Users are fetched only when the organization exists and is
 * active.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.OrganizationInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

import java.util.ArrayList;
import java.util.List;

public class FindParticipantByOrganization implements IFindParticipant {

    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) {
        // Starting from an empty list means a missing or inactive organization still passes a
        // non-null list to addUserToGroup.
        List<UserInfo> users = new ArrayList<>();

        OrganizationInfo organization = dataService.managerData().getOrganizationById(participant.RecordId);
        if (organization != null && organization.getIsActive()) {
            users = dataService.managerData().getUsersByOrgnization(participant.RecordId);
        }
        DynamicGroup dynamicGroup = new DynamicGroup();
        dynamicGroup.addUserToGroup(participant.ParticipantGroup, users);
        return dynamicGroup;
    }

}
