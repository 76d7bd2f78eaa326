/*
 * Manages delegation records in SYS_WFDELEGATE: it finds the delegation rules that apply to a user
 * at a given moment, lists a user's rules, and replaces them. Saving deletes every rule for the
 * user first and then inserts the given list.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 委托DAL
 */
public class DelegateRepository extends BaseRepository<DelegateInfo> {

	public DelegateRepository(IDB db) {
		super(db);
	}

	/**
	 * 查询用户的代理用户信息
	 * 
	 * @param userId
	 *         当前用户
	 * @param procDefId
	 *         当前流程iId
	 * @param actDefId
	 *         当前活动Id
	 * @param now
	 *         委托日期
	 * @return 满足条件的委托记录
	 * @throws Exception
	 */
	public List<DelegateInfo> queryUserGrantorUser(String userId, String procDefId, String actDefId, Date now)
			throws Exception {
		Map<String, Object> dic = new HashMap<>();
		dic.put("USERID", userId);
		dic.put("ISACTIVE", 1);
		dic.put("STARTDATE", now);
		dic.put("ENDDATE", now);
		dic.put("PROCESSID", procDefId);
		dic.put("ACTIVITYID", actDefId);

		// A row matches when it is active for the user, STARTDATE is before now and ENDDATE is
		// after now, both strictly. It must also be TYPEID 1 (any process), TYPEID 2 with a
		// matching PROCESSID, or TYPEID 3 with both PROCESSID and ACTIVITYID matching.
		String sql = String.format(
				"select D.* from %1$s D where D.%2$s = %3$s and D.%4$s = %5$s and D.%6$s < %7$s and D.%8$s > %9$s and ( D.%10$s = 1 "
						+ "    or (D.%10$s = 2 and D.%11$s = %12$s )"
						+ "    or (D.%10$s = 3 and D.%11$s = %12$s and D.%13$s = %14$s )" + ")",
				"SYS_WFDELEGATE", "USERID", buildParamHolder("USERID"), "ISACTIVE", buildParamHolder("ISACTIVE"),
				"STARTDATE", buildParamHolder("STARTDATE"), "ENDDATE", buildParamHolder("ENDDATE"), "TYPEID",
				"PROCESSID", buildParamHolder("PROCESSID"), "ACTIVITYID", buildParamHolder("ACTIVITYID"));

		// The same placeholder names are bound by value from dic. PROCESSID and ACTIVITYID are
		// bound even when the type-1 branch matches.
		return executeSelectSqlList(sql, dic, DelegateInfo.class);

	}

	/** 查询用户委托设置信息 **/
	public List<DelegateInfo> getDelegatesByUser(String userId) throws Exception {
		Map<String, Object> dic = new HashMap<>();
		dic.put("USERID", userId);

		return executeSelectList(DelegateInfo.class, dic);
	}

	/** 保存用户委托设置信息 **/
	public void saveUserDelegates(String userId, List<DelegateInfo> lstDelegate) throws Exception {
		// The delete runs before the inserts, so an empty list leaves the user with no delegation
		// rules at all. The items are inserted as given, and their user id is not checked against
		// userId.
		deleteUserDelegates(userId);

		for (DelegateInfo item : lstDelegate) {
			insert(item);
		}
	}

	/** 删除用户委托设置信息 **/
	private void deleteUserDelegates(String userId) throws Exception {
		Map<String, Object> dic = new HashMap<>();
		dic.put("USERID", userId);

		delete(DelegateInfo.class, dic);
	}

}
