/*
 * Looks up the department named by the participant's RecordId and adds it to a new DynamicGroup
 * under the participant's ParticipantGroup. An unknown department yields an empty group, not null
 * or an exception.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

/**
 * 返回：DynamicGroup, 部门不存在时为空组
 *
 */
public class FindParticipantByDepartment implements IFindParticipant {

    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        DynamicGroup dynamicGroup = new DynamicGroup();
        UnitDepartmentInfo department = dataService.managerData().getDepartmentById(participant.RecordId);
        if (department != null) {
            dynamicGroup.addDepartmentToGroup(participant.ParticipantGroup, department);
        }
        return dynamicGroup;
    }
}
