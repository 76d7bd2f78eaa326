/*
 * Reads SYS_ROLE rows in three ways: by a list of role ids, by a user through the user's post, or
 * by a where clause the caller supplies. The results are mapped to RoleInfo.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleRepository extends BaseRepository<RoleInfo> {
    public RoleRepository(IDB db) {
        super(db);
    }

    /**
     * Builds a literal IN list, passing each id through safeSql and wrapping it in single quotes;
     * for example ["r1","r2"] gives ROLEID in ('r1','r2'). An empty list returns a new empty list
     * without querying. The rows are mapped to clazz.
     */
    public List<RoleInfo> getRoleByIds(Class<RoleInfo> clazz, List<String> roleIds) throws Exception {
        if (roleIds.isEmpty()) {
            return new ArrayList<>();
        }
        String ids = "";
        boolean isFirst = true;
        for (String id : roleIds) {
            if (!isFirst) {
                ids += ",";
            }
            ids += String.format("'%s'", safeSql(id));
            isFirst = false;
        }
        String sql = String.format("select U.* from %s U where U.%s in (%s) ", "SYS_ROLE", "ROLEID", ids);
        return executeSelectSqlList(sql, null, clazz);
    }

    /**
     * Follows user to POSTID in SYS_USERS, then to ROLEID in SYS_ROLE2POST, then to the roles. If
     * the query throws, the stack trace is printed and the method returns null rather than an
     * empty list.
     */
    public List<RoleInfo> getUserRoles(String userId) {
        String sql = "select r.* from SYS_ROLE r where r.ROLEID in (select ROLEID from SYS_ROLE2POST where POSTID in  (select POSTID from SYS_USERS where USERID = "
                + db.buildParamHolder("UserId") + "))";
        Map<String, Object> dic = new HashMap<>();
        dic.put("UserId", userId);
        List<RoleInfo> lst = null;
        try {
            lst = executeSelectSqlList(sql, dic, RoleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }

    /**
     * A blank where selects every role; otherwise the text is appended after " where " exactly as
     * given.
     */
    public List<RoleInfo> getRoles(String where) throws Exception {
        String sql = String.format("select * from %s ", "SYS_ROLE");
        if (StringUtils.isNotBlank(where)) {
            sql = new StringBuilder(sql).append(" where ").append(where).toString();
        }
        return super.executeSelectSqlList(sql, null, RoleInfo.class);
    }

}
