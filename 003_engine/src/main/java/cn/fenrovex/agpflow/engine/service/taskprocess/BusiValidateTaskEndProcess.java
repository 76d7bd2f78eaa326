/*
 * Runs business validations before a task is ended automatically. The code instance's
 * "innerEvents" argument holds a JSON array of events. Each event's code instance is passed to the
 * registered IBusinessValidateProcess in order, and the first Error result stops the task end with
 * a WorkflowException.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.EventInfo;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;
import cn.fenrovex.agpflow.engine.entity.BusinessValidateResultType;
import cn.fenrovex.agpflow.engine.service.validateprocess.IBusinessValidateProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 自动办结之前需要进行的业务校验。
 */
public class BusiValidateTaskEndProcess implements ITaskEndProcess {
    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {

        Argument innerEvents = codeInstance.findArgumentByName("innerEvents");
        // A missing or blank argument means no validation runs.
        if (innerEvents != null && !StringUtils.isBlank(innerEvents.Value)) {
            String strInnerEvent = innerEvents.Value;
            // The array is wrapped as the "list" property so it binds to InnerEventList. For
            // example, "[{...},{...}]" becomes "{list:[{...},{...}]}".
            List<EventInfo> events = parseInnerEvents("{list:" + strInnerEvent + "}");
            IBusinessValidateProcess validateProcess = ServiceContext.findService(IBusinessValidateProcess.class);

            for(EventInfo evt : events){
                CodeInstance codeInstance2 = evt.GetCodeInstance();
                BusinessValidateResult validateResult = validateProcess.executeBusinessValidateProcess(context,task,codeInstance2);
                // Validation stops at the first Error result, so later events are not run. Other
                // result types let the loop continue.
                if (validateResult.ResultType == BusinessValidateResultType.Error){
                    //找到1个错误立即返回
                    throw new WorkflowException(validateResult.ErrorMessage);
                }
            }
        }

    }

    /**
     * Returns an empty list when the parser returns null, so the caller's loop does not see a null
     * holder.
     */
    private List<EventInfo> parseInnerEvents(String strInnerEvents)
    {
        InnerEventList innerEventList = InnerEventList.parseFromString(strInnerEvents);
        if (innerEventList != null){
            return innerEventList.getEventInfoList();
        }
        return new ArrayList<EventInfo>();
    }

    /**
     * Holder whose single field receives the parsed event array.
     */
    static class InnerEventList
    {
        private List<EventInfo> list;

        public List<EventInfo> getEventInfoList() {
            return list;
        }


        public static InnerEventList parseFromString(String strInnerEvents)
        {
            if (StringUtils.isBlank(strInnerEvents)){
                return null;
            }
           // The JSON parse is delegated to the platform's SerializeFactory with this class as the
           // target type.
           return (InnerEventList) SerializeFactory.parseJson(strInnerEvents,InnerEventList.class);
        }
    }
}
