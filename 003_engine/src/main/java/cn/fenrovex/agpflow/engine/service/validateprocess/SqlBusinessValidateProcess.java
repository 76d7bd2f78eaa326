/*
 * Runs the SQL statements configured in a code instance's "Sql" argument and turns the first row
 * each one returns into a validation verdict. The text is split into statements. In each, the
 * workflow, work-item and record placeholders are replaced with values passed through a SQL
 * encoder, and the statement is then run against instance data. An Error from any statement ends
 * the check at once. Otherwise the first Warning is returned, or success when there is none.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;
import cn.fenrovex.agpflow.engine.entity.BusinessValidateResultType;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.SqlSplitor;

import java.util.List;
import java.util.Map;

public class SqlBusinessValidateProcess implements IBusinessValidateProcess {
    @Override
    public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        Argument sqlArg = codeInstance.findArgumentByName("Sql");
        // A missing or blank Sql argument means no check is configured, so validation passes.
        if (sqlArg == null || StringUtils.isEmpty(sqlArg.Value))
            return BusinessValidateResult.getSuccessResult();

        BusinessValidateResult result = null;
        String[] sqls = SqlSplitor.splitSql(sqlArg.Value);

        if (sqls == null) return BusinessValidateResult.getSuccessResult();

        Map<String, String> recordTokens = context.getInstance().getRecordTokens();
        ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);

        for (String s : sqls) {
            // Blank fragments left by splitting are skipped rather than executed.
            if (StringUtils.isEmpty(s)) continue;

            String singleSql = s;
            // Substitution runs in a fixed order: split parameters, instance fields, work-item
            // fields, then record tokens. Each step works on the text produced by the one before.
            singleSql = sqlParamService.replaceSplitParameters(context, singleSql, sqlEncoder);
            singleSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), singleSql, sqlEncoder);
            singleSql = sqlParamService.replaceWorkflowWorkItemParam(context, task, singleSql, sqlEncoder);
            singleSql = sqlParamService.replaceParam(singleSql, recordTokens, sqlEncoder);
            List<Object> dt = context.getEngine().bussDataService().instanceData().selectObjs(singleSql, null);
            // Only the first row is read, and a query returning no rows leaves the verdict
            // unchanged.
            if (dt != null && dt.size() > 0) {
                Object obj = dt.get(0);
                Object[] objs = null;
                // A multi-column row comes back as an array. Column 0 is the result type and
                // column 1 the error message, and a single-column row gets an empty message.
                if (obj.getClass().isArray()) {
                    objs = (Object[]) (Object[]) obj;
                } else {// 单列结果包装为单元素数组
                    objs = new Object[1];
                    objs[0] = obj;
                }
                // A row that is an empty array carries no result type, so the statement itself is
                // reported as an Error.
                if (objs == null || objs.length == 0)
                    return new BusinessValidateResult(BusinessValidateResultType.Error, "SQL格式不规范，应返回resultType。" + singleSql);
                String resultType = Convert.toString(objs[0]);
                String errorMessage = objs.length > 1 ? Convert.toString(objs[1]) : "";

                BusinessValidateResult itemResult = new BusinessValidateResult(resultType, errorMessage);
                // Example: statements returning Success, Warning A and Warning B give Warning A.
                // If the second returned Error instead, that Error is returned and the third
                // statement never runs.
                if (itemResult.ResultType == BusinessValidateResultType.Error) return itemResult;

                if ((itemResult.ResultType == BusinessValidateResultType.Warning) && result == null) result = itemResult;
            }
        }

        if (result != null) return result;

        return BusinessValidateResult.getSuccessResult();
    }
}
