/*
 * Resolves participants through a configurable class. The participant's CodeId is looked up
 * through ICodeService to get a class name. That class is instantiated by reflection, and the call
 * is delegated to its getUsers. The result is returned as is and may be null.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.ICodeService;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

/**
 * 返回：DynamicGroup, 可以为空
 * 参数：WorkflowContext context 当前处理上下文
 *
 */
public class FindParticipantByCode implements IFindParticipant {

    /**
     * The configured class must implement IFindParticipant, or the cast after reflection fails.
     */
    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        // 1. 找到代码
        ICodeService codeService = ServiceContext.findService(ICodeService.class);
        // An empty class name raises an exception before any reflection is attempted.
        String className = codeService.getClassById(participant.CodeId);
        if (StringUtils.isEmpty(className)) {
            throw new Exception("ClassName can not be null or empty");
        }

        // 2. 通过反射创建对像
        IFindParticipant finder = (IFindParticipant) ReflectUtils.newInstance(className);

        // 3. 调用接口找到Users
        DynamicGroup dynamicGroup = finder.getUsers(context, participant, dataService);
        return dynamicGroup;
    }
}
