/*
 * Looks up users from SYS_USERS and the tables linking them to roles, groups, organizations and
 * departments, and collects flat lists of their mobile numbers and emails. Most lookups wrap one
 * projection of SYS_USERS as a subquery U whose column aliases match UserInfo, then filter or join
 * on it. Single values are bound through placeholders, while id lists go through safeSql and are
 * spliced into the SQL as quoted literals.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository extends BaseRepository<UserInfo> {
    public UserRepository(IDB db) {
        super(db);
    }

    /**
     * Returns null, not an empty list, when userIds is null or empty, so callers must check for
     * null.
     */
    public List<UserInfo> getUserByIds(List<String> userIds) throws Exception {

        if (userIds != null && !userIds.isEmpty()) {
            String ids = "";
            boolean isFirst = true;
            for (String id : userIds) {
                if (!isFirst) {
                    ids += ",";
                }
                // Builds a quoted comma list, e.g. ids a and b give 'a','b', then runs it with no
                // bound parameters.
                ids += String.format("'%s'", safeSql(id));
                isFirst = false;
            }

            String allUserSql = getAllUserSql();
            String sql = String.format("select U.* from (%s) U where U.%s in (%s) ", allUserSql, "USERID", ids);
            return this.executeSelectSqlList(sql, null, UserInfo.class);
        } else {
            return null;
        }
    }

    public UserInfo getUserById(String userId) throws Exception {
        String allUserSql = getAllUserSql();
        String sql = String.format("select * from (%s) U where U.%s = %s", allUserSql, "USERID", buildParamHolder("USERID"));
        Map<String, Object> condition = new HashMap<>();
        condition.put("USERID", userId);
        return executeSelectSql(sql, condition, UserInfo.class);
    }

    public List<UserInfo> getUsersByRole(String roleId) throws Exception {
        // A user belongs to a role through their post: SYS_ROLE2POST maps roles to posts, and the
        // join matches those against the user's POSTID.
        String sql = String.format("select U.* from (%s) U join SYS_ROLE2POST UR ON (UR.POSTID = U.POSTID ) where UR.ROLEID=%s", getAllUserSql(), this.db.buildParamHolder("ROLEID"));

        Map<String, Object> condition = new HashMap<>();
        condition.put("ROLEID", roleId);
        return executeSelectSqlList(sql, condition, UserInfo.class);
    }

    private String getAllUserSql() {
        // Aliases map raw columns to UserInfo names, e.g. DEPARTID to OrgId, and IsActive is the
        // constant 1, so every user is reported active.
        return "select USERID,DEPARTID OrgId, WORKNO LoginName, USERNAME UserName, EMAIL Email, MOBILE MobileNumber, 1 IsActive,POSTID POSTID from SYS_USERS";
    }

    public List<UserInfo> getUsersByGroup(String groupId) throws Exception {
        String allUserSql = getAllUserSql();
        String sql = String.format("select U.* from (%s) U join %s UR on UR.%s = U.%s where UR.%s =%s ", allUserSql, "WFUSERGROUP", "USERID", "USERID", "GROUPID", buildParamHolder("GROUPID"));
        Map<String, Object> condition = new HashMap<>();
        condition.put("GROUPID", groupId);
        return executeSelectSqlList(sql, condition, UserInfo.class);
    }

    public List<UserInfo> getUsersByOrgnization(String organizationId) throws Exception {
        String allUserSql = getAllUserSql();
        // The organization is filtered in a subquery on the raw ORGANIZATIONID column because the
        // projection does not expose that column.
        String cmd = String.format("select * from (%s) U where U.USERID in (select USERID from SYS_USERS where %s = %s) ", allUserSql, "ORGANIZATIONID", buildParamHolder("ORGANIZATIONID"));
        Map<String, Object> parames = new HashMap<>();
        parames.put("ORGANIZATIONID", organizationId);
        return this.executeSelectSqlList(cmd, parames, UserInfo.class);
    }

    public List<UserInfo> getUsersByDepartment(String departmentId) throws Exception {
        String allUserSql = getAllUserSql();
        // Filters on the OrgId alias, so the department id is compared with the DEPARTID column.
        String cmd = String.format("select * from (%s) U where %s = %s ", allUserSql, "OrgId", buildParamHolder("OrgId"));

        Map<String, Object> parames = new HashMap<>();
        parames.put("OrgId", departmentId);
        return this.executeSelectSqlList(cmd, parames, UserInfo.class);
    }

    /**
     * 获取所有用户信息
     *
     * @param where 附加的查询条件，可为空
     */
    public List<UserInfo> getUsers(String where) throws Exception {
        // Reads raw SYS_USERS columns rather than the aliased projection, so rows carry the
        // table's own column names, e.g. DEPARTID rather than OrgId.
        String sql = String.format("select * from %s ", "SYS_USERS");
        if (StringUtils.isNotBlank(where)) {
            // A non-blank where is appended verbatim after WHERE and must be a complete SQL
            // condition; a blank one returns every user.
            sql = new StringBuilder(sql).append(" where ").append(where).toString();
        }
        return this.executeSelectSqlList(sql, null, UserInfo.class);
    }

    /**
     * Appends non-blank mobiles to the caller's list and returns nothing; a null or empty id list
     * leaves that list untouched.
     */
    public void selectUserMobliePhone(List<String> userMobliePhones, List<String> userIdList) {

        if (userIdList != null && !userIdList.isEmpty()) {
            // Joining with "','" and wrapping in ('...') yields e.g. ('u1','u2') for ids u1 and
            // u2.
            String ids = StringUtils.join("','", escapeIds(userIdList));
            String sql = String.format("select MOBILE from SYS_USERS uu where %s in ('%s')", "USERID", ids);

            try {
                List<?> objlist = this.db.selectObjs(sql, null);
                if (objlist != null && !objlist.isEmpty()) {
                    for (Object obj : objlist) {
                        String mobile = StringUtils.toString(obj);
                        if (StringUtils.isNotBlank(mobile)) {
                            userMobliePhones.add(mobile);
                        }
                    }
                }
            } catch (Exception e) {
                // Database failures are rethrown unchecked as AppException, so the method declares
                // no checked exception.
                throw new AppException(e);
            }

        }
    }

    /**
     * Works like selectUserMobliePhone but collects non-blank EMAIL values into emails.
     */
    public void selectUserEmail(List<String> emails, List<String> userIdList) {


        if (userIdList != null && !userIdList.isEmpty()) {
            String ids = StringUtils.join("','", escapeIds(userIdList));
            String sql = String.format("select EMAIL from SYS_USERS uu where %s in ('%s')", "USERID", ids);

            try {
                List<?> objlist = this.db.selectObjs(sql, null);
                if (objlist != null && !objlist.isEmpty()) {
                    for (Object obj : objlist) {
                        String email = StringUtils.toString(obj);
                        if (StringUtils.isNotBlank(email)) {
                            emails.add(email);
                        }
                    }
                }
            } catch (Exception e) {
                throw new AppException(e);
            }

        }
    }

    // Escapes each id before it is embedded in a quoted SQL literal list
    private List<String> escapeIds(List<String> userIdList) {
        List<String> safeIds = new ArrayList<>();
        for (String id : userIdList) {
            safeIds.add(id == null ? null : safeSql(id));
        }
        return safeIds;
    }
}
