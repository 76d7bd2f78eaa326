/*
 * Builds a participant group from a field of the current work order's record tokens. The field
 * holds a comma-separated list of user ids, and each id is looked up and added to the
 * participant's group.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agp.platform.utils.CaseMap;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

public class FindParticipantByWorkOrder implements IFindParticipant {
    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        //获取工单信息中的字段信息
        DynamicGroup dynamicGroup = new DynamicGroup();
        // RecordId names the record field, not a user. When it is blank or the instance has no
        // record tokens, an empty group is returned.
        String userField = participant.RecordId;
        RecordData recordData = context.getInstance().getRecordTokens();
        if (StringUtils.isNotBlank(userField) && recordData != null) {
            // The record data is copied into a CaseMap and the lookup is done on that copy.
            CaseMap<String, Object> caseMap = new CaseMap();
            caseMap.putAll(recordData);
            // The token key wraps the field name in "@@". For example, RecordId "Handler" reads
            // "@@Handler@@", and a value "u1,u2" gives two lookups.
            String userIds = Convert.toString(caseMap.get(String.format("@@%s@@", userField)));
            if (StringUtils.isNotBlank(userIds)) {
                // Ids are trimmed, so "u1, u2" looks up "u2".
                for (String userId : userIds.split(",")) {
                    UserInfo user = dataService.managerData().getUserById(userId.trim());
                    // Each lookup result is added as returned, with no check for a missing user.
                    dynamicGroup.addUserToGroup(participant.ParticipantGroup, user);
                }
            }
        }

        return dynamicGroup;
    }
}
