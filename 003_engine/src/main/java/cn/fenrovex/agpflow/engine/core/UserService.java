/*
 * Serves the workflow engine's user-facing data: a user's roles, the delegation settings a user
 * has granted or received, and an organisation tree of units, departments and users. The methods
 * read and write only through the engine's business data service: definition data for processes
 * and activities, manager data for roles, users and delegates, and raw SQL on instance data for
 * organisation lookups. initialDelegate builds the full editing model and saveUserDelegates takes
 * edited items back, validating them before anything is persisted.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IUserService;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.model.DelegateData;
import cn.fenrovex.agpflow.engine.model.NodeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultIUserService")
public class UserService extends BaseService implements IUserService {


    @Override
    public List<RoleInfo> getUserRoles(String userId) {
        // Passes the user id straight to the manager data layer and returns its list unchanged.
        return this.getEngine().bussDataService().managerData().getUserRoles(userId);
    }

    /**
     * Builds the delegate editor model in three stages: every process as a name-sorted item, each
     * process's delegable activities attached and sorted by name, then the user's stored delegates
     * resolved against those items and sorted.
     */
    @Override
    public DelegateData initialDelegate(String userId) {
        DelegateData result = new DelegateData();

        List<ProcessInfo> allProcess = this.getEngine().bussDataService().definitionData().getAllProcesses();
        List<DelegateData.ProcessItem> allProcessItem = CollectionUtil.select(allProcess, (ProcessInfo process) ->
        {
            DelegateData.ProcessItem item = new DelegateData.ProcessItem();
            item.setProcessId(process.getProcessId());
            item.setProcessName(process.getProcessName());
            return item;
        });

        // allProcessItem is the same list added to the result, so later lookups by processId see
        // these sorted items and their activity lists.
        CollectionUtil.orderBy(allProcessItem, x -> x.getProcessName());
        result.getAllProcess().addAll(allProcessItem);

        List<ActivityInfo> allAct = this.getEngine().bussDataService().definitionData().getAllActivityForDelegate();
        // Groups activities by processId in one pass. Activities whose process is not among
        // allProcess are never attached to any process item.
        Map<String, List<DelegateData.ActivityItem>> allActMap = new HashMap<>();
        for (ActivityInfo act : allAct) {
            if (!allActMap.containsKey(act.getProcessId())) {
                allActMap.put(act.getProcessId(), new ArrayList<>());
            }
            DelegateData.ActivityItem item = new DelegateData.ActivityItem();
            item.setProcessId(act.getProcessId());
            item.setActivityId((act.getActivityId()));
            item.setActivityName((act.getActivityName()));
            allActMap.get(act.getProcessId()).add(item);
        }

        for (DelegateData.ProcessItem p : result.getAllProcess()) {
            List<DelegateData.ActivityItem> ais = allActMap.get(p.getProcessId());
            if (ais != null) {
                CollectionUtil.orderBy(ais, x -> x.getActivityName());
                p.getActivityList().addAll(ais);
            }
        }

        List<DelegateInfo> allDelegate = this.getEngine().bussDataService().managerData().getDelegatesByUser(userId);

        List<String> grantorIds = CollectionUtil.select(allDelegate, (DelegateInfo delegate) -> delegate.getGrantorId());
        // Skips the user query when the user has no delegates, so getUserByIds is never called
        // with an empty id list.
        List<UserInfo> grantors = grantorIds.isEmpty() ? new ArrayList<>() : this.getEngine().bussDataService().managerData().getUserByIds(grantorIds);

        for (DelegateInfo item : allDelegate) {
            DelegateData.DelegateItem d = new DelegateData.DelegateItem();
            d.setDelegateId((item.getDelegateId()));
            d.setUserId(item.getUserId());
            d.setGrantorId(item.getGrantorId());
            d.setStartDate(item.getStartDate());
            d.setEndDate(item.getEndDate());
            d.setDelegateTypeId(item.getTypeId());
            if (!StringUtils.isEmpty(item.getProcessId())) {
                // A stored process id that no longer matches a process leaves the delegate's
                // process and activity unset. A fresh ProcessItem copy is set, so the delegate
                // does not carry the shared activity list.
                DelegateData.ProcessItem processItem = CollectionUtil.findOne(allProcessItem, t -> Convert.equals(t.getProcessId(), item.getProcessId()));
                if (processItem != null) {
                    d.setProcess(new DelegateData.ProcessItem());
                    d.getProcess().setProcessId(processItem.getProcessId());
                    d.getProcess().setProcessName(processItem.getProcessName());
                    if (!StringUtils.isEmpty(item.getActivityId())) {
                        // The activity is looked up only inside the matched process, so a null
                        // result means the activity is no longer delegable there.
                        DelegateData.ActivityItem actItem = CollectionUtil.findOne(processItem.getActivityList(), t -> Convert.equals(t.getActivityId(), item.getActivityId()));
                        d.setActivity(actItem);
                    }
                }
            }
            // Stored flag 1 maps to true and any other value to false. saveUserDelegates writes
            // the reverse mapping.
            d.setIsActive(item.getIsActive() == 1);
            d.setFilterSql(item.getFilterSql());
            // A grantor id with no matching user leaves grantorName unset.
            UserInfo grantor = CollectionUtil.findFirst(grantors, t -> Convert.equals(t.getUserId(), item.getGrantorId()));
            if (grantor != null) {
                d.setGrantorName(grantor.getUserName());
            }
            result.getAllDelegate().add(d);
        }

        // order by grantor name, then by start date
        CollectionUtil.sort(result.getAllDelegate(), (items) ->
        {
            // ChinaCollator orders the names by the collator's rules for Chinese text rather than
            // by raw char code. The sort receives each pair as a two-element list.
            int i = CollectionUtil.ChinaCollator.compare(items.get(0).getGrantorName(), items.get(1).getGrantorName());
            if (i != 0) {
                return i;
            }
            return items.get(0).getStartDate().compareTo(items.get(1).getStartDate());
        });
        return result;
    }

    /**
     * Rejects the whole batch if any row fails validation, so nothing is saved partially. The
     * thrown WorkflowException carries every row's problems together.
     */
    @Override
    public void saveUserDelegates(String userId, List<DelegateData.DelegateItem> delegateDatas) throws Exception {
        String msg = validateDelegates(delegateDatas);
        if (!StringUtils.isEmpty(msg)) {
            throw new WorkflowException(msg);
        }
        List<DelegateInfo> lst = new ArrayList<>();
        for (DelegateData.DelegateItem item : delegateDatas) {
            DelegateInfo d = new DelegateInfo();
            d.setDelegateId((item.getDelegateId()));
            d.setUserId(userId);
            d.setGrantorId((item.getGrantorId()));
            d.setStartDate((item.getStartDate()));
            d.setEndDate((item.getEndDate()));
            d.setTypeId(item.getDelegateTypeId());
            // Only ByProcess and ByActivity copy ids from the nested items. Validation has already
            // guaranteed those nested items and ids exist for these types, so the getters here do
            // not hit a null process or activity.
            DelegateData.DelegateType delegateType = DelegateData.DelegateType.valueOf(item.getDelegateTypeId());
            if (delegateType == DelegateData.DelegateType.ByProcess) {
                d.setProcessId(item.getProcess().getProcessId());
            }
            if (delegateType == DelegateData.DelegateType.ByActivity) {
                d.setProcessId(item.getProcess().getProcessId());
                d.setActivityId(item.getActivity().getActivityId());
            }
            d.setIsActive(item.isIsActive() ? 1 : 0);
            d.setFilterSql(item.getFilterSql());
            lst.add(d);
        }
        // The complete converted list is handed over together with userId in a single call.
        this.getEngine().bussDataService().managerData().saveUserDelegates(userId, lst);
    }

    /**
     * Checks every row and collects all problems instead of stopping at the first one. rowNum
     * starts at 1, so the second item reports as row 2. An end time equal to the start time also
     * fails, because the check uses <=. Returns an empty string when there are no problems, which
     * the caller tests with isEmpty.
     */
    private String validateDelegates(List<DelegateData.DelegateItem> allDelegates) {
        String msg = "";
        int rowNum = 1;
        for (DelegateData.DelegateItem item : allDelegates) {
            if (StringUtils.isEmpty(item.getGrantorId())) {
                msg += formatError(rowNum, "委托人不能为空");
            }
            if (item.getStartDate() == null) {
                msg += formatError(rowNum, "委托开始时间未设置");
            }
            if (item.getEndDate() == null) {
                msg += formatError(rowNum, "委托结束时间未设置");
            }
            if (item.getStartDate() != null && item.getEndDate() != null
                    && (item.getEndDate().getTime() <= item.getStartDate().getTime())) {
                msg += formatError(rowNum, "委托结束时间必须大于开始时间");
            }
            DelegateData.DelegateType delegateType = DelegateData.DelegateType.valueOf(item.getDelegateTypeId());
            if (delegateType == DelegateData.DelegateType.None) {
                msg += formatError(rowNum, "委托类型未设置");
            }
            if (delegateType == DelegateData.DelegateType.ByProcess && (item.getProcess() == null || StringUtils.isEmpty(item.getProcess().getProcessId()))) {
                msg += formatError(rowNum, "按流程委托，流程未设置");
            }
            if (delegateType == DelegateData.DelegateType.ByActivity) {
                if (item.getProcess() == null || StringUtils.isEmpty(item.getProcess().getProcessId())) {
                    msg += formatError(rowNum, "按节点委托，流程未设置");
                }
                if (item.getActivity() == null || StringUtils.isEmpty(item.getActivity().getActivityId())) {
                    msg += formatError(rowNum, "按节点委托，节点未设置");
                }
            }
            rowNum++;
        }
        if (!StringUtils.isEmpty(msg)) {
            return "保存失败，原因：" + msg;
        }
        return "";
    }

    private String formatError(int rowNum, String error) {
        // The leading newline puts each row's error on its own line after the failure prefix. For
        // example, a row-3 error becomes a newline followed by the row marker with 3 and the
        // message.
        return String.format("\n第%s行：%s", rowNum, error);
    }


    /**
     * Returns a node of type 1 for the first unit row, with its root departments (null PDEPARTID)
     * as type-2 children. When no unit exists, it returns an empty NodeData with no id.
     */
    @Override
    public NodeData getUnitAndRootDepartment() {
        String getUnitSql = "select UnitId UnitId, UNITNAME UnitName from SYS_UNIT";
        String getRootDepartmentSql = "select DEPARTID DeptId, DEPNAME DeptName from SYS_UNITDEPART where UNITID='@@UnitId@@' AND PDEPARTID IS NULL";
        List<Map<String, Object>> dtUnit = this.getEngine().bussDataService().instanceData().selectMap(getUnitSql, null);
        NodeData unitNode = new NodeData();
        if (dtUnit != null && dtUnit.size() > 0) {
            // Reads the id and name by position, as the first and second values of the row map.
            Object[] dr = dtUnit.get(0).values().toArray();
            unitNode.setId(Convert.toString(dr[0]));
            unitNode.setName(Convert.toString(dr[1]));
            unitNode.setNodeType(1);
        } else {
            return unitNode;
        }
        // The placeholder is replaced with the unit id taken from the first query's result.
        String rootDepartmentSql = getRootDepartmentSql.replace("@@UnitId@@", (unitNode.getId()));
        List<Map<String, Object>> dtDepart = this.getEngine().bussDataService().instanceData().selectMap(rootDepartmentSql, null);
        if (dtDepart != null && dtDepart.size() > 0) {
            for (Map m : dtDepart) {
                Object[] dr = m.values().toArray();
                NodeData depNode = new NodeData();
                depNode.setId(Convert.toString(dr[0]));
                depNode.setName(Convert.toString(dr[1]));
                depNode.setParentId(unitNode.getId());
                depNode.setNodeType(2);
                unitNode.getChilds().add(depNode);
            }
        }
        return unitNode;
    }

    /**
     * 返回指定部门的下级机构列表和人员列表
     */
    @Override
    public List<NodeData> getSubDepartmentAndUsers(String departId) {
        // A null id returns null rather than an empty list. Callers must tell this apart from a
        // department that has no children.
        if (departId == null) {
            return null;
        }
        String getDepartmentSql = "select DEPARTID DeptId, DEPNAME DeptName from SYS_UNITDEPART where PDEPARTID='@@ParentDeptId@@'";
        String getUserSql = "select USERID, USERNAME from SYS_USERS where DEPARTID = '@@DepartmentId@@'";
        // escape quotes before placing the id inside the SQL literal
        String safeDepartId = departId.replace("'", "''");
        String departSql = (getDepartmentSql.replace("@@ParentDeptId@@", safeDepartId));
        String userSql = (getUserSql.replace("@@DepartmentId@@", safeDepartId));
        // The result is one flat list: child departments (type 2) first, then the department's
        // users (type 3). Both use the given id as parentId.
        List<NodeData> lst = new ArrayList<>();
        List<Map<String, Object>> dtDepart = this.getEngine().bussDataService().instanceData().selectMap(departSql, null);
        if (dtDepart != null && dtDepart.size() > 0) {
            for (Map m : dtDepart) {
                Object[] dr = m.values().toArray();
                NodeData depNode = new NodeData();
                depNode.setId(Convert.toString(dr[0]));
                depNode.setName(Convert.toString(dr[1]));
                // parentId keeps the caller's original id, not the quote-doubled form that was
                // used in the SQL.
                depNode.setParentId(departId);
                depNode.setNodeType(2);
                lst.add(depNode);
            }
        }
        List<Map<String, Object>> dtUser = this.getEngine().bussDataService().instanceData().selectMap(userSql, null);
        if (dtUser != null && dtUser.size() > 0) {
            // As above, the id and name come from the first and second values of each row map.
            for (Map m : dtUser) {
                Object[] dr = m.values().toArray();
                NodeData depNode = new NodeData();
                depNode.setId(Convert.toString(dr[0]));
                depNode.setName(Convert.toString(dr[1]));
                depNode.setParentId(departId);
                depNode.setNodeType(3);
                lst.add(depNode);
            }
        }
        return lst;
    }
}
