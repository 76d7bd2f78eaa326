/*
 * Routes a workflow engine's data access between a cache-backed service and a database-backed
 * service, both looked up through ServiceContext. The outer bean lazily creates four nested
 * facades, for process definitions, instances, tasks and users/organisations. Each facade holds a
 * reference back to the outer service and fetches the cache or database service from it on every
 * call. Many reads go to the cache, while some definition reads switch between cache and database
 * according to ConfigManager.isRelease(). Most paired writes call the cache first and the database
 * second, and other writes and raw SQL reach the database alone; lockOrUnlockInstanceState instead
 * asks the database first.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agpflow.engine.IBussCacheDataService;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.IBussDbDataService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.CalendarInfo;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.DayInfo;
import cn.fenrovex.agpflow.engine.entity.DayPartInfo;
import cn.fenrovex.agpflow.engine.entity.DefinitionVersionInfo;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.entity.GroupInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceState;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.OrganizationInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.SequenceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.entity.UserInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean "defaultBussDataService". The six fields below start null and are
 * filled on first use by the accessor methods, so code should go through those accessors rather
 * than read the fields directly.
 */
@Service("defaultBussDataService")
public class BussDataService implements IBussDataService {
	/**
	 * Resolved from ServiceContext on the first cacheDataService() call; null until then.
	 */
	IBussCacheDataService cacheDataService;
	IBussDbDataService dbDataService;
	/**
	 * Nested facades, each created on first request with this outer service as its back-reference.
	 */
	IDefinitionDataService definitionDataService;
	IInstanceDataService instanceDataService;
	ITaskDataService taskDataService;
	IManagerDataService managerDataService;

	/**
	 * Sets the current application and branch on the database service first and then on the cache
	 * service. Calling either accessor here also triggers its lookup if it has not happened yet.
	 */
	public void setCurrentAppId(String appid, String brhNo) {
		dbDataService().setCurrentAppId(appid, brhNo);
		cacheDataService().setCurrentAppId(appid, brhNo);
	}

	/**
	 * Looks the cache service up once and keeps it. If ServiceContext.find returns null, the field
	 * stays null and the lookup is repeated on the next call.
	 */
	public IBussCacheDataService cacheDataService() {
		if (this.cacheDataService == null) {
			this.cacheDataService = ServiceContext.find(IBussCacheDataService.class);
		}
		return this.cacheDataService;
	}

	/**
	 * Same lazy lookup as cacheDataService(), for the database-backed service.
	 */
	public IBussDbDataService dbDataService() {
		if (this.dbDataService == null) {
			this.dbDataService = ServiceContext.find(IBussDbDataService.class);
		}
		return this.dbDataService;
	}

	/**
	 * Passes this outer service into the new facade. Every cache or database call the facade makes
	 * therefore goes back through the lazy accessors above and shares their single looked-up
	 * instances.
	 */
	public IDefinitionDataService definitionData() {
		if (this.definitionDataService == null) {
			this.definitionDataService = new DefinitionDataService(this);
		}
		return this.definitionDataService;
	}

	/**
	 * Built and kept in the same way as definitionData().
	 */
	public IInstanceDataService instanceData() {
		if (this.instanceDataService == null) {
			this.instanceDataService = new InstanceDataService(this);
		}
		return this.instanceDataService;
	}

	/**
	 * Same lazy creation; the task facade it returns sends every write only to the database.
	 */
	public ITaskDataService taskData() {
		if (this.taskDataService == null) {
			this.taskDataService = new TaskDataService(this);
		}
		return this.taskDataService;
	}

	/**
	 * Built and kept in the same way as definitionData().
	 */
	public IManagerDataService managerData() {
		if (this.managerDataService == null) {
			this.managerDataService = new ManagerDataService(this);
		}
		return this.managerDataService;
	}

	/**
	 * Applies the change list to the cache and then to the database. If the cache update throws,
	 * the database is not called. If the database update throws, the cache has already been
	 * changed and is not rolled back here.
	 */
	public void update(UpdateList obj) throws Exception {
		cacheDataService().update(obj);
		dbDataService().update(obj);
	}

	/**
	 * Definition-side facade for per-id and per-app lookups and for version and activity writes.
	 * Whether a lookup hits the cache or the database depends on the method and on release mode,
	 * as noted per method.
	 */
	public static class DefinitionDataService implements IBussDataService.IDefinitionDataService {
		/**
		 * Back-reference used to reach the cache and database services; set once in the
		 * constructor.
		 */
		IBussDataService bussDataService;

		public DefinitionDataService(IBussDataService bussDataService) {
			this.bussDataService = bussDataService;
		}

		/**
		 * Cache first, then database, with the same failure ordering as the outer update.
		 */
		public void update(UpdateList obj) throws Exception {
			this.bussDataService.cacheDataService().definitionData().update(obj);
			this.bussDataService.dbDataService().definitionData().update(obj);
		}

		/**
		 * Served from the cache only, regardless of release mode.
		 */
		public List getProcessVars() {
			return this.bussDataService.cacheDataService().definitionData().getProcessVars();
		}

		public String getAllNodeInfoIds() {
			return null;
		}

		public String getAllFlowLineInfoIds() {
			return null;
		}

		public String getAllEventDealerIds() {
			return null;
		}

		public String getAllNodeDealerIds() {
			return null;
		}

		/**
		 * Outside release mode the process is read straight from the database; in release mode it
		 * comes from the cache. getProcessDefinitionInfoById and the by-definition and by-node
		 * list lookups further down use the same split.
		 */
		public ProcessInfo getProcessById(String processId) {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getProcessById(processId);
			}
			return this.bussDataService.cacheDataService().definitionData().getProcessById(processId);
		}

		public ProcessDefinitionInfo getProcessDefinitionInfoById(String processDefinitionId) {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getProcessDefinitionInfoById(processDefinitionId);
			}
			return this.bussDataService.cacheDataService().definitionData().getProcessDefinitionInfoById(processDefinitionId);
		}

		/**
		 * Asks ConfigManager on each call instead of storing the answer, so a changed release flag
		 * applies to the next lookup.
		 */
		private boolean isRelease() {
			return ConfigManager.isRelease();
		}

		private boolean isDebug() {
			Object obj = ServiceContext.getEngine().definitionService().getSettingValue("PAM_ISDEBUG");
			if (obj == null)
				return true;
			return Convert.equals(obj, "1");
		}

		/**
		 * These app-wide and by-id reads go to the cache in both modes.
		 */
		public List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId) {
			return this.bussDataService.cacheDataService().definitionData().getConfigSequencesByAppId(appId);
		}

		public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId) {
			return this.bussDataService.cacheDataService().definitionData().getProcessDefinitionsByAppId(appId);
		}

		public List<ProcessInfo> getProcessByAppId(String appId) {
			return this.bussDataService.cacheDataService().definitionData().getProcessByAppId(appId);
		}

		public EntityInfo getEntityById(String entityId) throws Exception {
			return this.bussDataService.cacheDataService().definitionData().getEntityById(entityId);
		}

		public ConfigSequenceInfo getConfigSequenceById(String sequenceId) {
			return this.bussDataService.cacheDataService().definitionData().getConfigSequenceById(sequenceId);
		}

		public List<ProcessInfo> getAllProcesses() {
			return this.bussDataService.cacheDataService().definitionData().getAllProcesses();
		}

		/**
		 * The branch runs the other way from getProcessById: outside release mode the cache
		 * answers, and in release mode the database does. getDefinitionVersionById and the four
		 * single-item getters at the end of this class follow the same order.
		 */
		public List<ActivityInfo> getAllActivityForDelegate() {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getAllActivityForDelegate();
			}
			return this.bussDataService.dbDataService().definitionData().getAllActivityForDelegate();
		}

		public DefinitionVersionInfo getDefinitionVersionById(String processDefinitionId) {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getDefinitionVersionById(processDefinitionId);
			}
			return this.bussDataService.dbDataService().definitionData().getDefinitionVersionById(processDefinitionId);
		}

		/**
		 * Version and activity writes go to the database alone; the cache service is not called
		 * here.
		 */
		public void insertDefinitionVersion(DefinitionVersionInfo versionInfo) throws Exception {
			this.bussDataService.dbDataService().definitionData().insertDefinitionVersion(versionInfo);
		}

		public void updateDefinitionVersion(DefinitionVersionInfo versionInfo) throws Exception {
			this.bussDataService.dbDataService().definitionData().updateDefinitionVersion(versionInfo);
		}

		/**
		 * Read from the cache in both modes, even though insertActivity and updateActivity below
		 * write only to the database.
		 */
		public ActivityInfo getActivityById(String activityGuid) {
			return this.bussDataService.cacheDataService().definitionData().getActivityById(activityGuid);
		}

		public void insertActivity(ActivityInfo activityInfo) throws Exception {
			this.bussDataService.dbDataService().definitionData().insertActivity(activityInfo);
		}

		public void updateActivity(ActivityInfo activityInfo) throws Exception {
			this.bussDataService.dbDataService().definitionData().updateActivity(activityInfo);
		}

		/**
		 * Database outside release mode, cache in release mode, the same split as getProcessById.
		 * Any exception from either service propagates to the caller.
		 */
		public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getNodeInfosByDefinitionId(definitionId);
			}
			return this.bussDataService.cacheDataService().definitionData().getNodeInfosByDefinitionId(definitionId);
		}

		public List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getFlowLineInfosByDefinitionId(definitionId);
			}
			return this.bussDataService.cacheDataService().definitionData().getFlowLineInfosByDefinitionId(definitionId);
		}

		public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getEventDealersByDefinitionId(definitionId);
			}
			return this.bussDataService.cacheDataService().definitionData().getEventDealersByDefinitionId(definitionId);
		}

		public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getNodeDealersByNodeId(nodeId);
			}
			return this.bussDataService.cacheDataService().definitionData().getNodeDealersByNodeId(nodeId);
		}

		public List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String nodeId) throws Exception {
			if (!isRelease()) {
				return this.bussDataService.dbDataService().definitionData().getEventDealersByFlowNodeId(definitionId, nodeId);
			}
			return this.bussDataService.cacheDataService().definitionData().getEventDealersByFlowNodeId(definitionId, nodeId);
		}

		/**
		 * The four by-app-id lists are read from the database in both modes.
		 */
		public List<EventDealer> getEventDealerByAppId(String appId) {
			return this.bussDataService.dbDataService().definitionData().getEventDealerByAppId(appId);
		}

		public List<NodeDealer> getNodeDealerByAppId(String appId) {
			return this.bussDataService.dbDataService().definitionData().getNodeDealerByAppId(appId);
		}

		public List<NodeInfo> getNodeInfosByAppId(String appId) {
			return this.bussDataService.dbDataService().definitionData().getNodeInfosByAppId(appId);
		}

		public List<FlowLineInfo> getFlowLineInfosByAppId(String appId) {
			return this.bussDataService.dbDataService().definitionData().getFlowLineInfosByAppId(appId);
		}

		/**
		 * Cache outside release mode, database in release mode, mirroring
		 * getAllActivityForDelegate. The three getters below keep the same order.
		 */
		public NodeInfo getNodeInfoById(String nodeId) {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getNodeInfoById(nodeId);
			}
			return this.bussDataService.dbDataService().definitionData().getNodeInfoById(nodeId);
		}

		public FlowLineInfo getFlowLineInfoById(String flowLineId) {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getFlowLineInfoById(flowLineId);
			}
			return this.bussDataService.dbDataService().definitionData().getFlowLineInfoById(flowLineId);
		}

		public EventDealer getEventDealerById(String eventDealerId) {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getEventDealerById(eventDealerId);
			}
			return this.bussDataService.dbDataService().definitionData().getEventDealerById(eventDealerId);
		}

		public NodeDealer getNodeDealerById(String nodeDealerId) {
			if (!isRelease()) {
				return this.bussDataService.cacheDataService().definitionData().getNodeDealerById(nodeDealerId);
			}
			return this.bussDataService.dbDataService().definitionData().getNodeDealerById(nodeDealerId);
		}
	}

	/**
	 * Instance-side facade. State and instance rows are written to both stores. History,
	 * activity-instance, message and sequence rows go to the database alone, and raw SQL calls are
	 * passed to the database unchanged.
	 */
	public static class InstanceDataService implements IBussDataService.IInstanceDataService {
		IBussDataService bussDataService;

		public InstanceDataService(IBussDataService bussDataService) {
			this.bussDataService = bussDataService;
		}

		/**
		 * Looked up in the cache only; the database service is not consulted, even when the cache
		 * returns null.
		 */
		public InstanceState getInstanceStateByInstanceId(String instanceId, String processId) throws Exception {
			InstanceState obj = this.bussDataService.cacheDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
			return obj;
		}

		/**
		 * Cache then database, as in the outer update.
		 */
		public void update(UpdateList obj) throws Exception {
			this.bussDataService.cacheDataService().instanceData().update(obj);
			this.bussDataService.dbDataService().instanceData().update(obj);
		}

		/**
		 * The cache receives the same list first, and its result is ignored; the returned count
		 * comes from the database alone. If the cache call throws, nothing is written to the
		 * database.
		 */
		public int insertInstanceState(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().insertInstanceState(list);
			return this.bussDataService.dbDataService().instanceData().insertInstanceState(list);
		}

		public int updateInstanceState(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().updateInstanceState(list);
			return this.bussDataService.dbDataService().instanceData().updateInstanceState(list);
		}

		public int deleteInstanceState(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().deleteInstanceState(list);
			return this.bussDataService.dbDataService().instanceData().deleteInstanceState(list);
		}

		/**
		 * Unlike the other paired writes, the database is asked first, and its boolean decides the
		 * rest. On true the cache is updated too and true is returned. On false the cache is not
		 * touched and false is returned. An exception from the database call also leaves the cache
		 * untouched.
		 */
		public boolean lockOrUnlockInstanceState(InstanceState state) throws Exception {
			boolean flag = this.bussDataService.dbDataService().instanceData().lockOrUnlockInstanceState(state);
			if (flag) {
				this.bussDataService.cacheDataService().instanceData().lockOrUnlockInstanceState(state);
			}
			return flag;
		}

		public int insertInstance(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().insertInstance(list);
			return this.bussDataService.dbDataService().instanceData().insertInstance(list);
		}

		/**
		 * History rows are written to the database only.
		 */
		public int insertHistoryInstance(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertHistoryInstance(list);
		}

		public int updateInstance(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().updateInstance(list);
			return this.bussDataService.dbDataService().instanceData().updateInstance(list);
		}

		public int deleteInstance(List list) throws Exception {
			this.bussDataService.cacheDataService().instanceData().deleteInstance(list);
			return this.bussDataService.dbDataService().instanceData().deleteInstance(list);
		}

		/**
		 * The code comes from the database service alone, for the given sequence id and date.
		 */
		public String generateInstanceCode(String sequenceId, Date now) throws Exception {
			return this.bussDataService.dbDataService().instanceData().generateInstanceCode(sequenceId, now);
		}

		/**
		 * Pass-through SQL helpers: the statement text and parameters reach the database service
		 * unchanged, and no cache is read or updated.
		 */
		public List<Map<String, Object>> selectMap(String sql, Map<String, Object> arg) {
			return this.bussDataService.dbDataService().instanceData().selectMap(sql, arg);
		}

		public List selectObjs(String sql, Map<String, Object> params) throws Exception {
			return this.bussDataService.dbDataService().instanceData().selectObjs(sql, params);
		}

		public Object executeScalar(String sql) throws Exception {
			return this.bussDataService.dbDataService().instanceData().executeScalar(sql);
		}

		public boolean evaluateSimpleSqlExpression(String tableName, String pkField, String recordId, String criteria) throws Exception {
			return this.bussDataService.dbDataService().instanceData().evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
		}

		/**
		 * Record data is read from the cache; removeRecordData further down clears it from both
		 * stores.
		 */
		public RecordData getRecordData(InstanceInfo instanceInfo) throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getRecordData(instanceInfo);
		}

		public String[] executeBusinessValidateSqlProcedure(String spName, String instanceId, String recordId, String currentUserId, String extContent) throws Exception {
			return this.bussDataService.dbDataService().instanceData().executeBusinessValidateSqlProcedure(spName, instanceId, recordId, currentUserId, extContent);
		}

		public int executeNonQuerySql(String sql) throws Exception {
			return this.bussDataService.dbDataService().instanceData().executeNonQuerySql(sql);
		}

		public void executeSqlProcedure(String procedureName, String instanceId, String recordId, String currentUserId, String extContent, TaskInfo task)
				throws Exception {
			this.bussDataService.dbDataService().instanceData().executeSqlProcedure(procedureName, instanceId, recordId, currentUserId, extContent, task);
		}

		/**
		 * History instance and history state reads go to the database, with the table name or
		 * process passed through.
		 */
		public HistoryInstanceInfo getHistoryInstanceById(String instanceId, String tableName) {
			return this.bussDataService.dbDataService().instanceData().getHistoryInstanceById(instanceId, tableName);
		}

		public HistoryInstanceState getHistoryInstanceStateByInstanceId(String instanceId, ProcessInfo process) {
			return this.bussDataService.dbDataService().instanceData().getHistoryInstanceStateByInstanceId(instanceId, process);
		}

		public int insertHistoryInstanceState(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertHistoryInstanceState(list);
		}

		/**
		 * SMS and email rows are inserted in the database only.
		 */
		public int insertSMSListInfo(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertSMSListInfo(list);
		}

		public int insertEmailInfo(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertEmailInfo(list);
		}

		/**
		 * These overloads limit the update to the named fields and write only to the database. The
		 * one-argument updateInstanceState and updateInstance also update the cache.
		 */
		public int updateInstanceState(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateInstanceState(list, fields);
		}

		public int updateInstance(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateInstance(list, fields);
		}

		/**
		 * These pending lists and the single monitor record are read from the cache.
		 */
		public List<InstanceState> getNeedInitTimeInfoInstanceStates() throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getNeedInitTimeInfoInstanceStates();
		}

		public List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getNeedStartWorkflowRecords();
		}

		public InsStartInfo getMonitorRecordById(String insStartId) throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getMonitorRecordById(insStartId);
		}

		/**
		 * The result is stored in the database only, and the database's boolean is returned as is.
		 */
		public boolean updateAutoStartWorkflowResultWithVersion(InsStartInfo record) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateAutoStartWorkflowResultWithVersion(record);
		}

		/**
		 * Sequences are inserted and updated in the database, but getSequenceById below reads them
		 * from the cache.
		 */
		public void insertSequence(SequenceInfo sequenceInfo) {
			this.bussDataService.dbDataService().instanceData().insertSequence(sequenceInfo);
		}

		public void updateSequence(SequenceInfo sequenceInfo) {
			this.bussDataService.dbDataService().instanceData().updateSequence(sequenceInfo);
		}

		public SequenceInfo getSequenceById(String sequenceId) throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getSequenceById(sequenceId);
		}

		/**
		 * Token values for the given SQL are resolved by the cache service, not by a direct
		 * database query here.
		 */
		public Map<String, String> getTokenValues(String tokenSql) throws Exception {
			return this.bussDataService.cacheDataService().instanceData().getTokenValues(tokenSql);
		}

		/**
		 * Pending emails and single emails are read from the cache, while
		 * updateSendEmailResultWithVersion writes its result to the database only.
		 */
		public List<EmailInfo> getNeedSendEmails() {
			return this.bussDataService.cacheDataService().instanceData().getNeedSendEmails();
		}

		public EmailInfo getEmailById(String emailId) {
			return this.bussDataService.cacheDataService().instanceData().getEmailById(emailId);
		}

		public boolean updateSendEmailResultWithVersion(EmailInfo email) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateSendEmailResultWithVersion(email);
		}

		/**
		 * Removed from the cache first and then from the database, whose count is returned.
		 */
		public int removeRecordData(String entityId, String recordId) throws Exception {
			this.bussDataService.cacheDataService().instanceData().removeRecordData(entityId, recordId);
			return this.bussDataService.dbDataService().instanceData().removeRecordData(entityId, recordId);
		}

		/**
		 * Activity-instance rows, including their history, are written to the database only; the
		 * cache service is not involved.
		 */
		public int insertActivityInstance(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertActivityInstance(list);
		}

		public int updateAcvitityInstance(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateAcvitityInstance(list);
		}

		public int updateAcvitityInstance(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().instanceData().updateAcvitityInstance(list, fields);
		}

		public int deleteAcvitityInstance(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().deleteAcvitityInstance(list);
		}

		public int insertHistoryActivityInstance(List list) throws Exception {
			return this.bussDataService.dbDataService().instanceData().insertHistoryActivityInstance(list);
		}

		/**
		 * Finding completed instances and moving an instance into history tables both run against
		 * the database, for the given historyTime and process.
		 */
		public List<String> getCompleteInstanceInfoForTransfer(Date historyTime, ProcessInfo processInfo) throws Exception {
			return this.bussDataService.dbDataService().instanceData().getCompleteInstanceInfoForTransfer(historyTime, processInfo);
		}

		public void transferInstanceDataToHisTable(InstanceState instanceState, ProcessInfo process) throws Exception {
			this.bussDataService.dbDataService().instanceData().transferInstanceDataToHisTable(instanceState, process);
		}

		/**
		 * Checked against the database, not the cache.
		 */
		public InstanceInfo getNotEndInstanceByEntityAndRecord(String processId, String recordId) throws Exception {
			return this.bussDataService.dbDataService().instanceData().getNotEndInstanceByEntityAndRecord(processId, recordId);
		}
	}

	/**
	 * Task-side facade. Lookups by id or condition come from the cache, and the time-based
	 * work-item lists come from the database. Every write, including update, goes to the database
	 * alone.
	 */
	public static class TaskDataService implements ITaskDataService {
		IBussDataService bussDataService;

		public TaskDataService(IBussDataService bussDataService) {
			this.bussDataService = bussDataService;
		}

		/**
		 * Only the database sees this change list. The update methods of the other facades also
		 * apply it to the cache.
		 */
		public void update(UpdateList obj) throws Exception {
			this.bussDataService.dbDataService().taskData().update(obj);
		}

		/**
		 * Both the task list and the id lookup are answered from the cache, with the process id
		 * passed along.
		 */
		public List<TaskInfo> getTasks(Map<String, Object> conditon, String processId) {
			return this.bussDataService.cacheDataService().taskData().getTasks(conditon, processId);
		}

		public TaskInfo getTaskById(String taskId, String processId) {
			return this.bussDataService.cacheDataService().taskData().getTaskById(taskId, processId);
		}

		/**
		 * Task, done-task and task-user rows are inserted, updated and deleted in the database
		 * only, and the database count is returned.
		 */
		public int insertTask(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().insertTask(list);
		}

		public int updateTask(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTask(list);
		}

		public int deleteTask(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().deleteTask(list);
		}

		public int insertTaskDone(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().insertTaskDone(list);
		}

		public int updateTaskDone(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTaskDone(list);
		}

		public int deleteTaskDone(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().deleteTaskDone(list);
		}

		public int insertTaskUserInfo(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().insertTaskUserInfo(list);
		}

		public int updateTaskUserInfo(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTaskUserInfo(list);
		}

		public int deleteTaskUserInfo(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().deleteTaskUserInfo(list);
		}

		public List<TaskDoneInfo> getDoneTaskByInstanceId(String instanceId) {
			return this.bussDataService.cacheDataService().taskData().getDoneTaskByInstanceId(instanceId);
		}

		public List<TaskDoneInfo> getTaskDones(Map<String, Object> args, String processId) {
			return this.bussDataService.cacheDataService().taskData().getTaskDones(args, processId);
		}

		public TaskDoneInfo getTaskDoneInfoById(String taskId, String processId) {
			return this.bussDataService.cacheDataService().taskData().getTaskDoneInfoById(taskId, processId);
		}

		public List<HistoryTaskInfo> getHistoryTaskInfos(ProcessInfo process, Map<String, Object> args) {
			return this.bussDataService.cacheDataService().taskData().getHistoryTaskInfos(process, args);
		}

		public int insertHistoryTask(List list) throws Exception {
			return this.bussDataService.dbDataService().taskData().insertHistoryTask(list);
		}

		public int updateTask(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTask(list, fields);
		}

		public int updateTaskDone(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTaskDone(list, fields);
		}

		public int updateTaskUserInfo(List list, List<String> fields) throws Exception {
			return this.bussDataService.dbDataService().taskData().updateTaskUserInfo(list, fields);
		}

		/**
		 * The time-based work-item lists take the caller's now and are queried from the database,
		 * not the cache.
		 */
		public List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date now) throws Exception {
			return this.bussDataService.dbDataService().taskData().getNeedCalculdateDueDayWorkItems(now);
		}

		public List<TaskInfo> getAutoRemindWorkItems(Date now) throws Exception {
			return this.bussDataService.dbDataService().taskData().getAutoRemindWorkItems(now);
		}

		public List<TaskInfo> getExpiredRemindWorkItems(Date now) throws Exception {
			return this.bussDataService.dbDataService().taskData().getExpiredRemindWorkItems(now);
		}

		public List<TaskUserInfo> getTaskUserByProcessInfo(ProcessInfo process, String userid) throws Exception {
			return this.bussDataService.dbDataService().taskData().getTaskUserByProcessInfo(process, userid);
		}

		/**
		 * Passes the process and both user ids to the database service and returns its count; the
		 * cache is not updated.
		 */
		public int transferTaskToUser(ProcessInfo process, String newManId, String quitManId) throws Exception {
			return this.bussDataService.dbDataService().taskData().transferTaskToUser(process, newManId, quitManId);
		}
	}

	/**
	 * User, role and calendar facade. User and role writes and saveCalendar go to the cache and
	 * then the database. Calendar detail rows, delegates, departments and the where-clause queries
	 * use the database alone.
	 */
	public static class ManagerDataService implements IManagerDataService {
		IBussDataService bussDataService;

		public ManagerDataService(IBussDataService bussDataService) {
			this.bussDataService = bussDataService;
		}

		/**
		 * Cache then database, as in the outer update.
		 */
		public void update(UpdateList obj) throws Exception {
			this.bussDataService.cacheDataService().managerData().update(obj);
			this.bussDataService.dbDataService().managerData().update(obj);
		}

		/**
		 * Each user and role write updates the cache first and returns only the database's count.
		 * An exception from the cache stops the database write.
		 */
		public int insertUser(List list) throws Exception {
			this.bussDataService.cacheDataService().managerData().insertUser(list);
			return this.bussDataService.dbDataService().managerData().insertUser(list);
		}

		public int updateUser(List list) throws Exception {
			this.bussDataService.cacheDataService().managerData().updateUser(list);
			return this.bussDataService.dbDataService().managerData().updateUser(list);
		}

		public int deleteUser(List list) throws Exception {
			this.bussDataService.cacheDataService().managerData().deleteUser(list);
			return this.bussDataService.dbDataService().managerData().deleteUser(list);
		}

		public int insertRole(List roles) throws Exception {
			this.bussDataService.cacheDataService().managerData().insertRole(roles);
			return this.bussDataService.dbDataService().managerData().insertRole(roles);
		}

		public int updateRole(List roles) throws Exception {
			this.bussDataService.cacheDataService().managerData().updateRole(roles);
			return this.bussDataService.dbDataService().managerData().updateRole(roles);
		}

		public int deleteRole(List roles) throws Exception {
			this.bussDataService.cacheDataService().managerData().deleteRole(roles);
			return this.bussDataService.dbDataService().managerData().deleteRole(roles);
		}

		/**
		 * Read from the cache. saveCalendar below writes to both stores, while the day and
		 * day-part inserts further down reach only the database.
		 */
		public CalendarInfo getSystemCalendar() {
			return this.bussDataService.cacheDataService().managerData().getSystemCalendar();
		}

		public void saveCalendar(CalendarInfo info) throws Exception {
			this.bussDataService.cacheDataService().managerData().saveCalendar(info);
			this.bussDataService.dbDataService().managerData().saveCalendar(info);
		}

		/**
		 * A null id returns null at once without calling the cache; any other id is looked up in
		 * the cache only.
		 */
		public UserInfo getUserById(String userId) {
			if (userId == null)
				return null;
			return this.bussDataService.cacheDataService().managerData().getUserById(userId);
		}

		public List<UserInfo> getUsersByRole(String userId) {
			return this.bussDataService.cacheDataService().managerData().getUsersByRole(userId);
		}

		public List<UserInfo> getUserByIds(List<String> userIds) {
			return this.bussDataService.cacheDataService().managerData().getUserByIds(userIds);
		}

		public List<UserInfo> getUsersByGroup(String recordId) {
			return this.bussDataService.cacheDataService().managerData().getUsersByGroup(recordId);
		}

		public GroupInfo getGroupById(String recordId) {
			return this.bussDataService.cacheDataService().managerData().getGroupById(recordId);
		}

		public OrganizationInfo getOrganizationById(String recordId) {
			return this.bussDataService.cacheDataService().managerData().getOrganizationById(recordId);
		}

		public List<UserInfo> getUsersByOrgnization(String recordId) {
			return this.bussDataService.cacheDataService().managerData().getUsersByOrgnization(recordId);
		}

		public RoleInfo getRoleById(String recordId) {
			return this.bussDataService.cacheDataService().managerData().getRoleById(recordId);
		}

		public List<RoleInfo> getRoleByIds(List<String> roleIds) {
			return this.bussDataService.cacheDataService().managerData().getRoleByIds(roleIds);
		}

		/**
		 * The grantor lookup runs in the cache with the caller's now.
		 */
		public List<DelegateInfo> queryUserGrantorUser(String userId, String processId, String activityId, Date now) {
			return this.bussDataService.cacheDataService().managerData().queryUserGrantorUser(userId, processId, activityId, now);
		}

		/**
		 * Calendar detail deletes and day and day-part inserts are database-only and do not pass
		 * through saveCalendar.
		 */
		public void deleteCalendarDetail(String calendarId) throws Exception {
			this.bussDataService.dbDataService().managerData().deleteCalendarDetail(calendarId);
		}

		public void insertCalendarDay(DayInfo day) throws Exception {
			this.bussDataService.dbDataService().managerData().insertCalendarDay(day);
		}

		public void insertCalendarDayPart(DayPartInfo dayPart) throws Exception {
			this.bussDataService.dbDataService().managerData().insertCalendarDayPart(dayPart);
		}

		/**
		 * Roles and delegates for a user are read from and saved to the database, not the cache.
		 */
		public List<RoleInfo> getUserRoles(String userId) {
			return this.bussDataService.dbDataService().managerData().getUserRoles(userId);
		}

		public List<DelegateInfo> getDelegatesByUser(String userId) {
			return this.bussDataService.dbDataService().managerData().getDelegatesByUser(userId);
		}

		public void saveUserDelegates(String userId, List<DelegateInfo> lst) throws Exception {
			this.bussDataService.dbDataService().managerData().saveUserDelegates(userId, lst);
		}

		/**
		 * Department lookups go to the database; no department data passes through the cache here.
		 */
		public UnitDepartmentInfo getDepartmentById(String deptId) {
			return this.bussDataService.dbDataService().managerData().getDepartmentById(deptId);
		}

		public List<UserInfo> getUsersByDepartment(String deptId) {
			return this.bussDataService.dbDataService().managerData().getUsersByDepartment(deptId);
		}

		public List<UnitDepartmentInfo> getDepartmentByIds(List<String> deptIds) {
			return this.bussDataService.dbDataService().managerData().getDepartmentByIds(deptIds);
		}

		/**
		 * The where string is passed to the database service unchanged for these three queries.
		 */
		public List<UserInfo> getUserInfos(String where) throws Exception {
			return this.bussDataService.dbDataService().managerData().getUserInfos(where);
		}

		public List<RoleInfo> getRoleInfos(String where) throws Exception {
			return this.bussDataService.dbDataService().managerData().getRoleInfos(where);
		}

		public List<UnitDepartmentInfo> getDepartmentInfos(String where) throws Exception {
			return this.bussDataService.dbDataService().managerData().getDepartmentInfos(where);
		}
	}
}
