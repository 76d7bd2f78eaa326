/*
 * Serves workflow definition data (processes, definitions, config sequences, nodes, flow lines and
 * dealers) to the engine from layered sources. The outer service first asks the model service for
 * a model object stored under a per-type key prefix from OfflineModel. When nothing of the
 * expected type comes back, it hands the call to a delegate chosen by release mode. In release
 * mode the delegate is the inner offline service, which reads serialized objects from a
 * third-party model store and answers list queries by loading an index object of all ids of one
 * kind, then filtering each loaded item. Outside release mode the database-backed base service
 * answers.
 */
package cn.fenrovex.agpflow.api.service.offline;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.core.BussDbDataService.DefinitionDbDataService;
import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.repository.impl.ProcessDefinitionRepository;
import cn.fenrovex.agpflow.engine.repository.impl.ProcessRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name; because it extends the base service, it can stand in
 * wherever that type is expected.
 */
@Service("allDefinitionDbDataService")
public class AllDefinitionDbDataService extends DefinitionDbDataService {
	/**
	 * Release-mode delegate, null until first needed, then created once and reused.
	 */
	OfflineDefinitionDbDataService offineDefinitionDbDataService;
	/**
	 * Database-backed delegate, created on first use outside release mode; the two delegate fields
	 * are independent, so each mode keeps its own instance.
	 */
	DefinitionDbDataService baseDefinitionDbDataService;

	/**
	 * Looks the model service up from the context on every call instead of holding a reference, so
	 * each model-first lookup below costs one registry lookup.
	 */
	AgpModelService getAgpModelService() {
		return (AgpModelService) ContextManager.find(AgpModelService.class);
	}

	// Release builds read definitions from offline model data, otherwise from the database
	private DefinitionDbDataService getBaseDefinitionDbDataService() {
		// The mode is read on every call, so one instance of this service follows whichever mode
		// the configuration reports at that moment.
		boolean isRelease = ConfigManager.isRelease();
		if (isRelease) {
			if (offineDefinitionDbDataService == null) {
				offineDefinitionDbDataService = new OfflineDefinitionDbDataService();
			}
			return offineDefinitionDbDataService;
		} else {
			if (baseDefinitionDbDataService == null) {
				baseDefinitionDbDataService = new DefinitionDbDataService();
			}
			return baseDefinitionDbDataService;
		}
	}

	@Override
	public ProcessInfo getProcessById(String id) {
		// A hit counts only when the model service returns a ProcessInfo; null or an object of
		// another type both fall through to the delegate.
		Object obj = this.getAgpModelService().fetchModelData(id, OfflineModel.ProcessPrefix);
		if (obj instanceof ProcessInfo) {
			return (ProcessInfo) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getProcessById(id);
		}
	}

	@Override
	public ProcessDefinitionInfo getProcessDefinitionInfoById(String id) {
		// Same model-first pattern as getProcessById, keyed with the definition prefix.
		Object obj = this.getAgpModelService().fetchModelData(id, OfflineModel.ProcessDefinitionPrefix);
		if (obj instanceof ProcessDefinitionInfo) {
			return (ProcessDefinitionInfo) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getProcessDefinitionInfoById(id);
		}
	}

	@Override
	public ConfigSequenceInfo getConfigSequenceById(String id) {
		// Same model-first pattern, keyed with the config sequence prefix; a miss goes to the
		// delegate for the current mode.
		Object obj = this.getAgpModelService().fetchModelData(id, OfflineModel.ConfigSequencePrefix);
		if (obj instanceof ConfigSequenceInfo) {
			return (ConfigSequenceInfo) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getConfigSequenceById(id);
		}
	}

	/**
	 * Writes never touch the model service; they go straight to the delegate for the current mode.
	 */
	@Override
	public void update(UpdateList obj) {
		this.getBaseDefinitionDbDataService().update(obj);
	}

	@Override
	public List getProcessVars() {
		return this.getBaseDefinitionDbDataService().getProcessVars();
	}

	/**
	 * By-app and list queries have no model-service shortcut and always go to the delegate.
	 */
	@Override
	public List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId) {
		return this.getBaseDefinitionDbDataService().getConfigSequencesByAppId(appId);
	}

	@Override
	public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId) {
		return this.getBaseDefinitionDbDataService().getProcessDefinitionsByAppId(appId);
	}

	@Override
	public List<ProcessInfo> getProcessByAppId(String appId) {
		return this.getBaseDefinitionDbDataService().getProcessByAppId(appId);
	}

	/**
	 * Entity lookups skip the model-first check and pass the delegate's result or exception
	 * straight through.
	 */
	@Override
	public EntityInfo getEntityById(String entityId) throws Exception {
		return this.getBaseDefinitionDbDataService().getEntityById(entityId);
	}

	@Override
	public List<ActivityInfo> getAllActivityForDelegate() {
		return this.getBaseDefinitionDbDataService().getAllActivityForDelegate();
	}

	@Override
	public List<ProcessInfo> getAllProcesses() {
		return this.getBaseDefinitionDbDataService().getAllProcesses();
	}

	/**
	 * Per-definition and per-node lists are built entirely by the delegate; in release mode that
	 * means the index-then-filter scans of the offline service.
	 */
	@Override
	public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception {
		return this.getBaseDefinitionDbDataService().getNodeInfosByDefinitionId(definitionId);
	}

	@Override
	public List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception {
		return this.getBaseDefinitionDbDataService().getFlowLineInfosByDefinitionId(definitionId);
	}

	@Override
	public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception {
		return this.getBaseDefinitionDbDataService().getEventDealersByDefinitionId(definitionId);
	}

	@Override
	public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception {
		return this.getBaseDefinitionDbDataService().getNodeDealersByNodeId(nodeId);
	}

	@Override
	public List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String nodeId) throws Exception {
		return this.getBaseDefinitionDbDataService().getEventDealersByFlowNodeId(definitionId, nodeId);
	}

	@Override
	public NodeInfo getNodeInfoById(String nodeId) {
		// Keyed with NodeInfoPrefix; only a NodeInfo result is accepted, and anything else falls
		// back to the delegate.
		Object obj = this.getAgpModelService().fetchModelData(nodeId, OfflineModel.NodeInfoPrefix);
		if (obj instanceof NodeInfo) {
			return (NodeInfo) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getNodeInfoById(nodeId);
		}
	}

	@Override
	public FlowLineInfo getFlowLineInfoById(String flowLineId) {
		// Same model-first check for flow lines; a miss or a wrong type goes to the delegate.
		Object obj = this.getAgpModelService().fetchModelData(flowLineId, OfflineModel.FlowLineInfoPrefix);
		if (obj instanceof FlowLineInfo) {
			return (FlowLineInfo) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getFlowLineInfoById(flowLineId);
		}
	}

	@Override
	public EventDealer getEventDealerById(String eventDealerId) {
		Object obj = this.getAgpModelService().fetchModelData(eventDealerId, OfflineModel.EventDealerPrefix);
		if (obj instanceof EventDealer) {
			return (EventDealer) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getEventDealerById(eventDealerId);
		}
	}

	@Override
	public NodeDealer getNodeDealerById(String nodeDealerId) {
		Object obj = this.getAgpModelService().fetchModelData(nodeDealerId, OfflineModel.NodeDealerPrefix);
		if (obj instanceof NodeDealer) {
			return (NodeDealer) obj;
		} else {
			return this.getBaseDefinitionDbDataService().getNodeDealerById(nodeDealerId);
		}
	}

	/**
	 * The all-ids getters return the delegate's string unchanged; in release mode that is the raw
	 * id list stored in the matching index object.
	 */
	@Override
	public String getAllNodeInfoIds() {
		return this.getBaseDefinitionDbDataService().getAllNodeInfoIds();
	}

	@Override
	public String getAllFlowLineInfoIds() {
		return this.getBaseDefinitionDbDataService().getAllFlowLineInfoIds();
	}

	@Override
	public String getAllEventDealerIds() {
		return this.getBaseDefinitionDbDataService().getAllEventDealerIds();
	}

	@Override
	public String getAllNodeDealerIds() {
		return this.getBaseDefinitionDbDataService().getAllNodeDealerIds();
	}

	/**
	 * Index object for processes: one stored instance, fetched under AllProcessId with
	 * AllProcessPrefix, whose single field holds every process id separated by commas.
	 */
	public static class OfflineAllProcessInfo extends PropertyEntity {
		private static final long serialVersionUID = 1L;
		private String allProcessId;

		public String getAllProcessId() {
			return allProcessId;
		}

		public void setAllProcessId(String allProcessId) {
			this.allProcessId = allProcessId;
		}

	}

	/**
	 * Key prefixes and fixed ids used when reading model data. Per-type prefixes are built from
	 * the class simple name; for example, ProcessPrefix is "WF_" plus "ProcessInfo", giving
	 * "WF_ProcessInfo". Renaming an entity class therefore changes its key prefix, and data stored
	 * under the old prefix is no longer found.
	 */
	public static class OfflineModel {
		public static final String FlowPrefix = "WF_";
		/**
		 * Prefix and id pair under which the process index is stored; the index id is a fixed key,
		 * not a process id.
		 */
		public static final String AllProcessPrefix = "WF_AllProc";
		public static final String AllProcessId = "WF_AllProcess";
		public static final String ProcessPrefix = "WF_" + ProcessInfo.class.getSimpleName();
		public static final String ProcessDefinitionPrefix = "WF_" + ProcessDefinitionInfo.class.getSimpleName();
		public static final String ConfigSequencePrefix = "WF_" + ConfigSequenceInfo.class.getSimpleName();
		public static final String EventDealerPrefix = "WF_" + EventDealer.class.getSimpleName();
		public static final String FlowLineInfoPrefix = "WF_" + FlowLineInfo.class.getSimpleName();
		public static final String NodeInfoPrefix = "WF_" + NodeInfo.class.getSimpleName();
		public static final String NodeDealerPrefix = "WF_" + NodeDealer.class.getSimpleName();
	
		
		/**
		 * Each prefix and id pair below addresses the single index object for one kind of item,
		 * read by the matching all-ids getter and by the by-parent list methods of the offline
		 * service.
		 */
		public static final String AllEventDealerPrefix = "WF_AllFlowEventDealerPrefix";
		public static final String AllEventDealerId = "WF_AllFlowEventDealerId";

		public static final String AllFlowLinePrefix = "WF_AllFlowLinePrefix";
		public static final String AllFlowLineId = "WF_AllFlowLineId";

		public static final String AllNodeInfoPrefix = "WF_AllFlowNodeInfoPrefix";
		public static final String AllNodeInfoId = "WF_AllFlowNodeInfoId";

		public static final String AllNodeDealerPrefix = "WF_AllFlowNodeDealerPrefix";
		public static final String AllNodeDealerId = "WF_AllFlowNodeDealerId";

	}

	/**
	 * Release-mode delegate. Single items are deserialized from the third-party model store, and
	 * list queries load an index of all ids of one kind, fetch every listed item and keep those
	 * whose parent id matches. Being a non-static inner class, each instance is bound to the
	 * enclosing service.
	 */
	public class OfflineDefinitionDbDataService extends DefinitionDbDataService {

		@Override
		public List getProcessVars() {
			return null;
		}

		/**
		 * Returns an empty list rather than null when the index is missing; ids whose process
		 * cannot be loaded are skipped.
		 */
		@Override
		public List<ProcessInfo> getAllProcesses() {
			List<ProcessInfo> lst = new ArrayList<ProcessInfo>();
			OfflineAllProcessInfo offlineAllProcess = (OfflineAllProcessInfo) this
					.getDataById(OfflineAllProcessInfo.class, OfflineModel.AllProcessId, OfflineModel.AllProcessPrefix);
			if (offlineAllProcess != null) {
				// Turns the stored id string into single ids using ',' as the separator.
				List<String> ids = StringUtils.stringToList(offlineAllProcess.getAllProcessId(), ',');
				for (String id : ids) {
					// Goes through this class's getProcessById, so each id is tried against the
					// default database before the model store.
					ProcessInfo p = this.getProcessById(id);
					if (p != null)
						lst.add(p);
				}
			}
			return lst;
		}

		/**
		 * Builds a new repository on every call, bound to the default database of the inherited
		 * database manager.
		 */
		private ProcessRepository getDefalutDbProcessRepository() {
			return new ProcessRepository(getDataBaseManager().getDefaultDatabase());
		}

		@Override
		public ProcessInfo getProcessById(String id) {
			// Database first: a row in the default database wins over serialized model data with
			// the same id, and the model store is read only when the row is absent.
			ProcessInfo processInfo = (ProcessInfo) getDefalutDbProcessRepository().getById(ProcessInfo.class, id);
			if (processInfo != null) {
				return processInfo;
			}
			return (ProcessInfo) this.getDataById(ProcessInfo.class, id, OfflineModel.ProcessPrefix);
		}

		/**
		 * Shared reader for serialized model data. An empty id skips the store entirely and a null
		 * payload gives null. Any exception while fetching or deserializing is printed and also
		 * ends in null, so callers see null in all three cases.
		 */
		private <T> T getDataById(Class<T> clazz, String id, String prefix) {
			if (!StringUtils.isEmpty(id)) {
				try {
					String appData = IThreePartyService.instance().getModelData(id, prefix);
					if (appData == null)
						return null;

					// The payload is a serialized byte string turned back into an object of the
					// requested class; the unchecked cast assumes the stored data matches the type
					// the prefix names.
					return (T) SerializeFactory.byteStringToObject(appData, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		private ProcessDefinitionRepository getDefaultDbProcessDefinitionRepository() {
			return new ProcessDefinitionRepository(getDataBaseManager().getDefaultDatabase());
		}

		@Override
		public ProcessDefinitionInfo getProcessDefinitionInfoById(String id) {
			// Same database-first, model-store-second order as getProcessById, using the
			// definition repository and prefix.
			ProcessDefinitionInfo processDefinition = (ProcessDefinitionInfo) getDefaultDbProcessDefinitionRepository()
					.getById(ProcessDefinitionInfo.class, id);
			if (processDefinition != null) {
				return processDefinition;
			}
			return getDataById(ProcessDefinitionInfo.class, id, OfflineModel.ProcessDefinitionPrefix);
		}

		@Override
		public List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId) {
			return null;
		}

		@Override
		public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId) {
			return null;
		}

		@Override
		public List<ProcessInfo> getProcessByAppId(String appId) {
			return null;
		}

		@Override
		public EntityInfo getEntityById(String entityId) {
			// Resource dictionary entries are mapped field by field into a new EntityInfo. Any
			// other non-null object is read as JSON text through its toString, and null gives
			// null.
			Object obj = IThreePartyService.instance().getResDict(entityId);
			if (obj instanceof IResDataDict) {
				IResDataDict res = (IResDataDict) IResDataDict.class.cast(obj);
				EntityInfo entity = new EntityInfo();
				entity.setEntityId(res.getResId());
				entity.setEntityName(res.getDisplay());
				entity.setDatabaseTableName(res.getStorageName());
				entity.setTablePKField(res.getKeyColumnName());
				entity.setDisplayField(res.getDisplayColumnName());
				entity.setCodeFieldName(res.getCodeColumnField());
				return entity;
			} else if (obj != null) {
				return (EntityInfo) SerializeFactory.parseJson(obj.toString(), EntityInfo.class);
			}
			return null;
		}

		@Override
		public void update(UpdateList obj) {

		}

		@Override
		public ConfigSequenceInfo getConfigSequenceById(String id) {
			// Config sequences come only from the model store, with no database lookup first.
			return (ConfigSequenceInfo) this.getDataById(ConfigSequenceInfo.class, id,
					OfflineModel.ConfigSequencePrefix);
		}

		public int updateDefVersion(List list) {
			return 0;
		}

		public int updateActivity(List list) {
			return 0;
		}

		@Override
		public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception {
			// Loads the node index, then every node it lists, keeping those whose definition id
			// equals the argument. For example, with index "n1,n2,n3" where only n2 belongs to
			// definition d1, a call with d1 reads four stored objects and returns [n2]. Cost grows
			// with the total node count, not with the size of the result.
			OfflineAllNodeInfo offlineAllNodeInfo = (OfflineAllNodeInfo) this.getDataById(OfflineAllNodeInfo.class,
					OfflineModel.AllNodeInfoId, OfflineModel.AllNodeInfoPrefix);
			List<NodeInfo> lst = new ArrayList<NodeInfo>();
			if (offlineAllNodeInfo != null) {
				List<String> ids = StringUtils.stringToList(offlineAllNodeInfo.getAllNodeInfoId(), ',');
				for (String id : ids) {
					NodeInfo node = (NodeInfo) this.getDataById(NodeInfo.class, id,
							OfflineModel.NodeInfoPrefix);
					if (node != null && StringUtils.equals(node.getDefinitionId(), definitionId))
						lst.add(node);
				}
			}
			return lst;
		}

		@Override
		public List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception {
			// Same index-then-filter scheme as nodes, matching each loaded flow line on its
			// definition id.
			OfflineAllFlowLineInfo offlineAllFlowLineInfo = (OfflineAllFlowLineInfo) this
					.getDataById(OfflineAllFlowLineInfo.class, OfflineModel.AllFlowLineId, OfflineModel.AllFlowLinePrefix);
			List<FlowLineInfo> lst = new ArrayList<FlowLineInfo>();
			if (offlineAllFlowLineInfo != null) {
				List<String> ids = StringUtils.stringToList(offlineAllFlowLineInfo.getAllFlowLineId(), ',');
				for (String id : ids) {
					FlowLineInfo flowLine = (FlowLineInfo) this.getDataById(FlowLineInfo.class, id,
							OfflineModel.FlowLineInfoPrefix);
					if (flowLine != null && StringUtils.equals(flowLine.getDefinitionId(), definitionId))
						lst.add(flowLine);
				}
			}
			return lst;
		}

		@Override
		public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception {
			// Event dealers are tied to a definition through their eventsrcid field, which is
			// compared with the definition id.
			OfflineAllEventDealerInfo offlineAllEventDealerInfo = (OfflineAllEventDealerInfo) this
					.getDataById(OfflineAllEventDealerInfo.class, OfflineModel.AllEventDealerId, OfflineModel.AllEventDealerPrefix);
			List<EventDealer> lst = new ArrayList<EventDealer>();
			if (offlineAllEventDealerInfo != null) {
				List<String> ids = StringUtils.stringToList(offlineAllEventDealerInfo.getAllEventDealerId(), ',');
				for (String id : ids) {
					EventDealer eventDealer = (EventDealer) this.getDataById(EventDealer.class, id,
							OfflineModel.EventDealerPrefix);
					if (eventDealer != null && StringUtils.equals(eventDealer.getEventsrcid(), definitionId))
						lst.add(eventDealer);
				}
			}
			return lst;
		}

		@Override
		public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception {
			// Node dealers are filtered on their own node id, using the node dealer index.
			OfflineAllNodeDealerInfo offlineAllNodeDealerInfo = (OfflineAllNodeDealerInfo) this
					.getDataById(OfflineAllNodeDealerInfo.class, OfflineModel.AllNodeDealerId, OfflineModel.AllNodeDealerPrefix);
			List<NodeDealer> lst = new ArrayList<NodeDealer>();
			if (offlineAllNodeDealerInfo != null) {
				List<String> ids = StringUtils.stringToList(offlineAllNodeDealerInfo.getAllNodeDealerId(), ',');
				for (String id : ids) {
					NodeDealer nodeDealer = (NodeDealer) this.getDataById(NodeDealer.class, id,
							OfflineModel.NodeDealerPrefix);
					if (nodeDealer != null && StringUtils.equals(nodeDealer.getNodeId(), nodeId))
						lst.add(nodeDealer);
				}
			}
			return lst;
		}

		@Override
		public List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String nodeId) throws Exception {
			OfflineAllEventDealerInfo offlineAllEventDealerInfo = (OfflineAllEventDealerInfo) this
					.getDataById(OfflineAllEventDealerInfo.class, OfflineModel.AllEventDealerId, OfflineModel.AllEventDealerPrefix);
			List<EventDealer> lst = new ArrayList<EventDealer>();
			if (offlineAllEventDealerInfo != null) {
				List<String> ids = StringUtils.stringToList(offlineAllEventDealerInfo.getAllEventDealerId(), ',');
				for (String id : ids) {
					EventDealer eventDealer = (EventDealer) this.getDataById(EventDealer.class, id,
							OfflineModel.EventDealerPrefix);
					// Both conditions must hold: eventsrcid equals the definition id and
					// eventsrcsubid equals the node id, so a dealer matching only the definition
					// is dropped.
					if (eventDealer != null && StringUtils.equals(eventDealer.getEventsrcid(), definitionId) && StringUtils.equals(eventDealer.getEventsrcsubid(), nodeId))
						lst.add(eventDealer);
				}
			}
			return lst;
		}

		@Override
		public NodeInfo getNodeInfoById(String nodeId) {
			// By-id reads for nodes, flow lines and dealers come straight from the model store
			// with the type's prefix; unlike processes and definitions, no database lookup is
			// tried first.
			return (NodeInfo) this.getDataById(NodeInfo.class, nodeId, OfflineModel.NodeInfoPrefix);
		}

		@Override
		public FlowLineInfo getFlowLineInfoById(String flowLineId) {
			return (FlowLineInfo) this.getDataById(FlowLineInfo.class, flowLineId, OfflineModel.FlowLineInfoPrefix);
		}

		@Override
		public EventDealer getEventDealerById(String eventDealerId) {
			return (EventDealer) this.getDataById(EventDealer.class, eventDealerId, OfflineModel.EventDealerPrefix);
		}

		@Override
		public NodeDealer getNodeDealerById(String nodeDealerId) {
			return (NodeDealer) this.getDataById(NodeDealer.class, nodeDealerId, OfflineModel.NodeDealerPrefix);
		}

		@Override
		public String getAllNodeInfoIds() {
			// Returns the raw id string from the node index, or null when no index is stored.
			OfflineAllNodeInfo offlineAllNodeInfo = (OfflineAllNodeInfo) this.getDataById(OfflineAllNodeInfo.class,
					OfflineModel.AllNodeInfoId, OfflineModel.AllNodeInfoPrefix);
			if (offlineAllNodeInfo != null)
				return offlineAllNodeInfo.getAllNodeInfoId();
			return null;
		}

		@Override
		public String getAllFlowLineInfoIds() {
			// Same as getAllNodeInfoIds, reading the flow line index.
			OfflineAllFlowLineInfo offlineAllFlowInfo = (OfflineAllFlowLineInfo) this
					.getDataById(OfflineAllFlowLineInfo.class, OfflineModel.AllFlowLineId, OfflineModel.AllFlowLinePrefix);
			if (offlineAllFlowInfo != null)
				return offlineAllFlowInfo.getAllFlowLineId();
			return null;
		}

		@Override
		public String getAllEventDealerIds() {
			// Same as getAllNodeInfoIds, reading the event dealer index.
			OfflineAllEventDealerInfo offlineEventDealerInfo = (OfflineAllEventDealerInfo) this
					.getDataById(OfflineAllEventDealerInfo.class, OfflineModel.AllEventDealerId, OfflineModel.AllEventDealerPrefix);
			if (offlineEventDealerInfo != null)
				return offlineEventDealerInfo.getAllEventDealerId();
			return null;
		}

		@Override
		public String getAllNodeDealerIds() {
			// Same as getAllNodeInfoIds, reading the node dealer index.
			OfflineAllNodeDealerInfo offlineNodeDealerInfo = (OfflineAllNodeDealerInfo) this
					.getDataById(OfflineAllNodeDealerInfo.class, OfflineModel.AllNodeDealerId, OfflineModel.AllNodeDealerPrefix);
			if (offlineNodeDealerInfo != null)
				return offlineNodeDealerInfo.getAllNodeDealerId();
			return null;
		}

	}

	/**
	 * Index object for flow lines: one stored instance whose single field holds every flow line id
	 * separated by commas.
	 */
	public static class OfflineAllFlowLineInfo extends PropertyEntity {
		private static final long serialVersionUID = 1L;
		String allFlowLineId;

		public String getAllFlowLineId() {
			return allFlowLineId;
		}

		public void setAllFlowLineId(String allFlowLineId) {
			this.allFlowLineId = allFlowLineId;
		}

	}

	/**
	 * Index object for event dealers, shared by both event dealer list queries in the offline
	 * service.
	 */
	public static class OfflineAllEventDealerInfo extends PropertyEntity {
		private static final long serialVersionUID = 1L;
		String allEventDealerId;

		public String getAllEventDealerId() {
			return allEventDealerId;
		}

		public void setAllEventDealerId(String allEventDealerId) {
			this.allEventDealerId = allEventDealerId;
		}

	}

	/**
	 * Index object for nodes, read by getNodeInfosByDefinitionId and getAllNodeInfoIds.
	 */
	public static class OfflineAllNodeInfo extends PropertyEntity {
		private static final long serialVersionUID = 1L;
		String allNodeInfoId;

		public String getAllNodeInfoId() {
			return allNodeInfoId;
		}

		public void setAllNodeInfoId(String allNodeInfoId) {
			this.allNodeInfoId = allNodeInfoId;
		}

	}

	/**
	 * Index object for node dealers, read by getNodeDealersByNodeId and getAllNodeDealerIds.
	 */
	public static class OfflineAllNodeDealerInfo extends PropertyEntity {
		private static final long serialVersionUID = 1L;
		String allNodeDealerId;

		public String getAllNodeDealerId() {
			return allNodeDealerId;
		}

		public void setAllNodeDealerId(String allNodeDealerId) {
			this.allNodeDealerId = allNodeDealerId;
		}

	}
}
