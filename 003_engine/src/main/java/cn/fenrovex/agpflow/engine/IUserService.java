/*
 * Declares user-side lookups for the engine: a user's roles, delegation data that is loaded and
 * saved per user, and the organisation tree as NodeData, starting from the unit and root
 * department. Only saveUserDelegates declares a checked exception.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.model.DelegateData;
import cn.fenrovex.agpflow.engine.model.NodeData;

import java.util.List;

public interface IUserService extends IAgpflowEngine.IWFService {

    List<RoleInfo> getUserRoles(String userId);

    DelegateData initialDelegate(String userId);

    void saveUserDelegates(String userId, List<DelegateData.DelegateItem> delegateItems) throws Exception;

    NodeData getUnitAndRootDepartment();

    List<NodeData> getSubDepartmentAndUsers(String departmentId);

}
