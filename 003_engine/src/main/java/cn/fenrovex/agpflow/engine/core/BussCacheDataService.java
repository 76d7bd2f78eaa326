/*
 * Puts a cache in front of the workflow engine's database data services. Definition, instance and
 * manager lookups first check a named cache region. On a miss they ask the database service
 * reached through the engine, and they store any non-null result. Each region name is built from
 * the current application id, the fixed part "WF" and an entity type's simple name, inside the
 * "sample" cache, or the "cfg" cache for definitions outside release mode. The four inner services
 * share this object's cache manager and eviction helpers, and most of their write methods only
 * evict or replace cache entries. Instance states are held as JSON text in the region named after
 * String, and update evicts them on Update or Remove items so the next read reloads them.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.cache.ICacheKey;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.ISimpleCache;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IBussCacheDataService;
import cn.fenrovex.agpflow.engine.IBussDataService;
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
import cn.fenrovex.agpflow.engine.entity.OptType;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service under this bean name; the inner data services are built lazily
 * and each is handed this object as its IBussCacheDataService.
 */
@Service("defaultIBussCacheDataService")
public class BussCacheDataService implements IBussCacheDataService{

    /**
     * Null until setCacheManager is called or getCacheManager falls back to
     * ICacheManager.instance(); setCurrentAppId calls destroy on this field directly, not through
     * getCacheManager.
     */
    ICacheManager cacheManager;
	/**
	 * Each of these four services is created on the first call to its accessor and then reused.
	 */
	IBussDataService.IDefinitionDataService definitionDataService;
	IBussDataService.IInstanceDataService instanceDataService;
	IBussDataService.ITaskDataService taskDataService;
	IBussDataService.IManagerDataService managerDataService;
    /**
     * appId and brhNo only serve to detect a change of application or branch in setCurrentAppId;
     * getRegion takes the application id from AppContext, not from these fields.
     */
    private String appId=null;
	private String brhNo=null;
    /**
     * The application id is read from AppContext on each call. Example: a type whose simple name
     * is "NodeInfo" gives createCacheKey(currentAppId, "WF", "NodeInfo").
     */
    private String getRegion(Object key){
	   return ICacheKey.createCacheKey(AppContext.getCurrentAppId(),"WF",key);
    }

	@Override
	public void setCurrentAppId(String appid, String brhNo){
		// The first call only records the pair and leaves the cache alone.
		if (this.appId==null){
			this.appId=appid;
			this.brhNo=brhNo;
		}else{
			// && binds tighter than ||, so a change is either a non-null appid that differs from
			// the stored one or a non-null brhNo that differs from the stored one. A null argument
			// never triggers a change on its own. Example: with ("A","1") stored, a call with
			// ("B", null) stores ("B", null) and destroys the cache manager, while a call with
			// (null,"1") changes nothing.
			if (appid!=null && !StringUtils.equals(this.appId,appid) || brhNo!=null && !StringUtils.equals(this.brhNo, brhNo)){
				this.appId=appid;
				this.brhNo=brhNo;
				cacheManager.destroy();
			}
		}
	}

	@Override
	public void update(UpdateList updateList) throws Exception {
		// Only the first parameter of each operation is inspected, and operations whose first
		// parameter is null are skipped.
		for (UpdateList.UpdateListItem update : updateList.getItems().values()) {
			for (UpdateList.OptItem oi : update.getOpts()) {
				Object v= oi.firstParam();
				if (v==null) continue;
				if (oi.getOpt()== OptType.Insert){

				}else if (oi.getOpt()==OptType.Update){
					// The class must be exactly InstanceState, so a subclass does not match. The
					// call evicts the instance's cached JSON so the next
					// getInstanceStateByInstanceId reads the database again; the changed-field
					// list is passed on but the cache layer does not use it.
					if (v.getClass().equals(InstanceState.class)) {
						instanceData().updateInstanceState(CollectionUtil.list(v), oi.getFields());
					}
				}else if (oi.getOpt()==OptType.Remove){
					// Removal evicts the same cached JSON entries that an update does.
					if (v.getClass().equals(InstanceState.class)) {
						instanceData().deleteInstanceState(CollectionUtil.list(v));
					}
				}

			}
		}
	}

	public BussCacheDataService() {
    }

    /**
     * The four accessors build their service on the first call and return the same instance
     * afterwards; each service reaches the cache and the engine through this outer object.
     */
    @Override
	public IBussDataService.IDefinitionDataService definitionData() {
		if (definitionDataService==null){
			definitionDataService=new DefinitionCacheDataService(this);
		}
	    return definitionDataService;
	}

	@Override
	public IBussDataService.IInstanceDataService instanceData() {
		if (instanceDataService==null){
			instanceDataService=new InstanceCacheDataService(this);
		}
		return instanceDataService;
	}

	@Override
	public IBussDataService.ITaskDataService taskData() {
		if (taskDataService==null){
			taskDataService=new TaskCacheDataService(this);
		}
		return taskDataService;
	}

	@Override
	public IBussDataService.IManagerDataService managerData() {
		if (managerDataService==null){
			managerDataService=new ManagerCacheDataService(this);
		}
		return managerDataService;
	}

	@Override
	public <T> ISimpleCache getCache(Class<T> type){
		// Regions are keyed by the class's simple name, so two classes with the same simple name
		// share one region.
		return getCacheManager().getSimpleCache("sample",this.getRegion(type.getSimpleName()));
	}

	/**
	 * Reaches the same region as the Class overload when the string equals a class's simple name;
	 * instance-state JSON is reached this way under "String".
	 */
	public <T> ISimpleCache getCache(String type){
		return getCacheManager().getSimpleCache("sample",this.getRegion(type));
	}

	@SuppressWarnings("unchecked")
	public <T extends PropertyEntity> void putCache(T entity) {
		// The key is the entity's key id turned to text, and the region comes from the entity's
		// runtime class.
		putCache(entity.get_KeyId(),entity);
	}

	@SuppressWarnings("unchecked")
	public void putCache(Object id,Object entity) {
		ISimpleCache cache = getCache(entity.getClass());
		cache.put(Convert.toString(id),entity);
	}

	public boolean containsCache(Class c,Object id){
		return  getCache(c).containsKey(Convert.toString(id));
	}

	/**
	 * Any object that is not a PropertyEntity gives false. The key id is converted with toString
	 * here, so it must not be null, unlike the Convert-based overload above.
	 */
	public boolean containsCache(Object obj){
		if (obj instanceof PropertyEntity){
			return getCache(obj.getClass()).containsKey(((PropertyEntity) obj).get_KeyId().toString());
		}else
			return false;
	}

	/**
	 * Returns how many items were stored. Items that are not PropertyEntity are skipped and not
	 * counted, so a list of two entities and one string returns 2.
	 */
	public int putCache(List lst){
		int i=0;
		for(Object obj :lst){
			if (obj instanceof PropertyEntity){
				putCache((PropertyEntity) obj);
				i++;
			}
		}
		return i;
	}

	/**
	 * Counts the same way as putCache(List). Each entity is removed by its key id from the region
	 * of its runtime class.
	 */
	public int removeCache(List lst){
		int i=0;
		for(Object obj :lst){
			if (obj instanceof PropertyEntity){
				removeCache((PropertyEntity) obj);
				i++;
			}
		}
		return i;
	}

	/**
	 * A null list clears the whole named region and returns how many entries it held before the
	 * clear. Otherwise the count is the number of PropertyEntity items, not the number of keys
	 * removed, since one entity can map to several keys.
	 */
	public int removeCache(String simpleName, List lst){
		int i=0;
		if (lst==null){
			ISimpleCache cache = getCache(simpleName);
			i=cache.size();
			cache.clear();
		}else {
			for (Object obj : lst) {
				if (obj instanceof PropertyEntity) {
					removeCache(simpleName,(PropertyEntity) obj);
					i++;
				}
			}
		}
		return i;
	}

	@SuppressWarnings("unchecked")
	public <T extends PropertyEntity> void removeCache(T entity) {
		ISimpleCache cache = getCache(entity.getClass());
		cache.remove(Convert.toString(entity.get_KeyId()));
	}

	@SuppressWarnings("unchecked")
	public <T extends PropertyEntity> void removeCache(String typeName,T entity) {
		ISimpleCache cache = getCache(typeName);
		// When the entity reports its own cache keys, every non-null one is removed and the key id
		// is not used; the key id is removed only when _cacheKeys returns null.
		Object[] keys = entity._cacheKeys();
		if (keys!=null){
			for (Object k:keys) {
				if (k!=null)
					cache.remove(Convert.toString(k));
			}
		}else {
			cache.remove(Convert.toString(entity.get_KeyId()));
		}
	}


	/**
	 * Removes the id exactly as given, with no conversion, from the named region.
	 */
	public <T extends PropertyEntity> void removeCache(String typeName,String id) {
		ISimpleCache cache = getCache(typeName);
		cache.remove(id);
	}

	/**
	 * Base for the four inner services. It keeps the IBussCacheDataService it was built with and
	 * routes cache reads and evictions through it; getCache can be overridden to pick another
	 * cache.
	 */
	private class BaseCacheDataService{
		protected IBussCacheDataService cacheDataService;

		public BaseCacheDataService(IBussCacheDataService cacheDataService) {
			this.cacheDataService = cacheDataService;
		}

		/**
		 * Subclasses may override this. getCacheObject and putCache below call it, so an override
		 * moves both reads and writes.
		 */
		protected <T> ISimpleCache getCache(Class<T> type){
			return cacheDataService.getCache(type);
		}

		protected boolean containsCache(Object obj){
			return cacheDataService.containsCache(obj);
		}

		/**
		 * Stores PropertyEntity items through this object's getCache, so writes land in the same
		 * cache that getCacheObject reads, also where a subclass overrides getCache.
		 */
		protected int putCache(List lst){
			int i=0;
			for(Object obj :lst){
				if (obj instanceof PropertyEntity){
					getCache(obj.getClass()).put(Convert.toString(((PropertyEntity) obj).get_KeyId()),obj);
					i++;
				}
			}
			return i;
		}

		/**
		 * Eviction runs through the outer service's own getCache, so an override of getCache in a
		 * subclass does not apply here.
		 */
		protected int removeCache(List lst){
			return cacheDataService.removeCache(lst);
		}

		protected int removeCache(String simpleName,List lst){
			return cacheDataService.removeCache(simpleName,lst);
		}

		/**
		 * Read-through lookup. On a miss the loader runs once with the key, and a non-null result
		 * is stored and returned. A null result is not stored, so the next call runs the loader
		 * again, and this call falls through to a plain cache read. On a hit the stored value is
		 * cast to cls, which throws ClassCastException if the region holds another type under that
		 * key.
		 */
		protected <T> T getCacheObject(Class<T>cls,String key, Function<String,T> fun){
			ISimpleCache cache=getCache(cls);
			if (!cache.containsKey(key)){
				T val=fun.apply(key);
				if (val!=null){
					cache.put(key,val);
					return cls.cast(val);
				}
			}
			return cls.cast(cache.get(key));
		}

		<T> T getMapObject(Map<String,T>map, String key, Function<String,T> fun){
			T val=map.get(key);
			if (val==null){
				val=fun.apply(key);
				if (val!=null){
					// Once the map holds more than 10000 entries, the next miss with a non-null
					// result empties it before adding, so a map with 10001 entries drops to 1.
					if (map.size()>10000){
						map.clear();
					}
					map.put(key,val);
				}
				return val;
			}else{
				return val;
			}
		}
	}

	/**
	 * Caches process definitions, processes, activities, nodes, flow lines and dealers by id.
	 * Lists by definition or node id are built from a cached comma-separated id list plus per-id
	 * lookups, and lists by application id go straight to the database service.
	 */
	public class DefinitionCacheDataService extends BaseCacheDataService implements IBussDataService.IDefinitionDataService{
		/**
		 * Fixed keys under which the comma-separated id lists are stored in the String region of
		 * this service's cache.
		 */
		public static final String AllNodeInfoId="_AllFlowNodeInfoId";
		public static final String AllFlowLineId="_AllFlowLineId";
		public static final String AllEventDealerId="_AllFlowEventDealerId";
		public static final String AllNodeDealerId="_AllFlowNodeDealerId";

		public DefinitionCacheDataService(IBussCacheDataService cacheDataService) {
			super(cacheDataService);
		}

		@Override
		public void update(UpdateList obj) {
		}

		@Override
		protected <T> ISimpleCache getCache(Class<T> type) {
			// Outside release mode, definition data goes to the "cfg" cache under the same region
			// names; in release mode it shares the "sample" cache with other data, including the
			// String region used for instance JSON.
			if (!ConfigManager.isRelease())
				return cacheDataService.getCacheManager().getSimpleCache("cfg",getRegion(type.getSimpleName()));
			else 	return cacheDataService.getCache(type);
		}

		@Override
		public ProcessDefinitionInfo getProcessDefinitionInfoById(String processDefinitionId){
			// Keyed by the definition id; on a miss the database service reached through the
			// engine supplies the value.
			return getCacheObject(ProcessDefinitionInfo.class,processDefinitionId, key->{
			     return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getProcessDefinitionInfoById(key);
			});
		}

		@Override
		public List getProcessVars() {return null;}

		@Override
		public ProcessInfo getProcessById(String processId){
			// Cached by process id; getAllProcesses below can fill this region ahead of time.
			return getCacheObject(ProcessInfo.class,processId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getProcessById(key);
			});
		}

		@Override
		public List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId){
			// Lists by application id are neither read from nor written to the cache.
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getConfigSequencesByAppId(appId);
		}

		@Override
		public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getProcessDefinitionsByAppId(appId);
		}

		@Override
		public List<ProcessInfo> getProcessByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getProcessByAppId(appId);
		}

		@Override
		public EntityInfo getEntityById(String entityId){
			return getCacheObject(EntityInfo.class,entityId, key->{
				try {
					return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getEntityById(key);
				} catch (Exception e) {
					throw new AppException(e);
				}
			});
		}

		@Override
		public ConfigSequenceInfo getConfigSequenceById(String sequenceId){
			return getCacheObject(ConfigSequenceInfo.class,sequenceId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getConfigSequenceById(key);
			});
		}

		@Override
		public List<ProcessInfo> getAllProcesses(){
			// Each loaded process is also stored under its process id, so later getProcessById
			// calls for these ids are cache hits; the list from the database service is returned
			// as is.
			List<ProcessInfo> pis= cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllProcesses();
			for (ProcessInfo pi:pis) {
				this.getCache(ProcessInfo.class).put(pi.getProcessId(),pi);
			}
			return pis;
		}

		@Override
		public List<ActivityInfo> getAllActivityForDelegate(){
			List<ActivityInfo> pis= cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllActivityForDelegate();
			return pis;
		}

		@Override
		public DefinitionVersionInfo getDefinitionVersionById(String processDefinitionId){
			return getCacheObject(DefinitionVersionInfo.class,processDefinitionId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getDefinitionVersionById(key);
			});
		}

		/**
		 * Inserting a version leaves the cache unchanged; updateDefinitionVersion below replaces
		 * the cached copy.
		 */
		@Override
		public void insertDefinitionVersion(DefinitionVersionInfo versionInfo){
		}

		@Override
		public void updateDefinitionVersion(DefinitionVersionInfo versionInfo){
			// Stores the given object under its key id, replacing what getDefinitionVersionById
			// had cached, so later reads return this object without a database call.
			putCache(CollectionUtil.list(versionInfo) );
		}

		@Override
		public ActivityInfo getActivityById(String activityGuid){
			return getCacheObject(ActivityInfo.class,activityGuid, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getActivityById(key);
			});
		}

		@Override
		public void insertActivity(ActivityInfo activityInfo){

		}

		@Override
		public void updateActivity(ActivityInfo activityInfo){
			// Same replace-on-update as for definition versions, in the ActivityInfo region.
			putCache(CollectionUtil.list(activityInfo) );
		}

		@Override
		public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception{
			// The id list covers every node the database service returns, not only this
			// definition, so each id costs a cache lookup, or a database read on a miss, before
			// filtering. Example: for "n1,n2,n3" where only n2 has this definition id, the result
			// is [n2].
			String vals= getAllNodeInfoIds();
			List<NodeInfo> lst=new ArrayList<>();
			// A blank or missing id list gives an empty list, not null.
			if (StringUtils.isNotBlank(vals)){
				List<String> ids=StringUtils.stringToList(vals,',');
				for (String id:ids) {
					NodeInfo ni=getNodeInfoById(id);
					// Ids whose node cannot be loaded are skipped.
					if (ni!=null && StringUtils.equals(ni.getDefinitionId(),definitionId))
						lst.add(ni);
				}
			}

			return lst;
		}

		@Override
		public List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception{
			// Same scan-and-filter as getNodeInfosByDefinitionId, over flow lines.
			String vals= getAllFlowLineInfoIds();
			List<FlowLineInfo> lst=new ArrayList<>();
			if (StringUtils.isNotBlank(vals)){
				List<String> ids=StringUtils.stringToList(vals,',');
				for (String id:ids) {
					FlowLineInfo ni=getFlowLineInfoById(id);
					if (ni!=null && StringUtils.equals(ni.getDefinitionId(),definitionId))
						lst.add(ni);
				}
			}
			return lst;
		}

		@Override
		public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception{
			String vals= getAllEventDealerIds();
			List<EventDealer> lst=new ArrayList<>();
			if (StringUtils.isNotBlank(vals)){
				List<String> ids=StringUtils.stringToList(vals,',');
				for (String id:ids) {
					EventDealer ni=getEventDealerById(id);
					// Event dealers are matched by comparing their event source id with the
					// definition id.
					if (ni!=null && StringUtils.equals(ni.getEventsrcid(),definitionId))
						lst.add(ni);
				}
			}
			return lst;
		}

		@Override
		public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception{
			String vals= getAllNodeDealerIds();
			List<NodeDealer> lst=new ArrayList<>();
			if (StringUtils.isNotBlank(vals)){
				List<String> ids=StringUtils.stringToList(vals,',');
				for (String id:ids) {
					NodeDealer ni=getNodeDealerById(id);
					// Node dealers are matched on their node id.
					if (ni!=null && StringUtils.equals(ni.getNodeId(),nodeId))
						lst.add(ni);
				}
			}
			return lst;
		}

		@Override
		public List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String nodeId) throws Exception{
			String vals= getAllEventDealerIds();
			List<EventDealer> lst=new ArrayList<>();
			if (StringUtils.isNotBlank(vals)){
				List<String> ids=StringUtils.stringToList(vals,',');
				for (String id:ids) {
					EventDealer ni=getEventDealerById(id);
					// Both the event source id (definition) and the event source sub-id (node)
					// must match.
					if (ni!=null && (StringUtils.equals(ni.getEventsrcid(),definitionId) && StringUtils.equals(ni.getEventsrcsubid(),nodeId)))
						lst.add(ni);
				}
			}
			return lst;
		}

		@Override
		public List<EventDealer> getEventDealerByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getEventDealerByAppId(appId);
		}

		@Override
		public List<NodeDealer> getNodeDealerByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getNodeDealerByAppId(appId);
		}

		@Override
		public List<NodeInfo> getNodeInfosByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getNodeInfosByAppId(appId);
		}

		@Override
		public List<FlowLineInfo> getFlowLineInfosByAppId(String appId){
			return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getFlowLineInfosByAppId(appId);
		}

		@Override
		public NodeInfo getNodeInfoById(String nodeId){
			// The loader reads nodeId rather than key; both hold the same string, because
			// getCacheObject passes its own key argument to the loader.
			return getCacheObject(NodeInfo.class,nodeId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getNodeInfoById(nodeId);
			});
		}

		@Override
		public FlowLineInfo getFlowLineInfoById(String flowLineId){
			return getCacheObject(FlowLineInfo.class,flowLineId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getFlowLineInfoById(flowLineId);
			});
		}

		@Override
		public EventDealer getEventDealerById(String eventDealerId){
			return getCacheObject(EventDealer.class,eventDealerId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getEventDealerById(eventDealerId);
			});
		}

		@Override
		public NodeDealer getNodeDealerById(String nodeDealerId){
			return getCacheObject(NodeDealer.class,nodeDealerId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getNodeDealerById(nodeDealerId);
			});

		}

		@Override
		public String getAllNodeInfoIds(){
			// The id list is cached under a constant key, so once loaded it is reused until that
			// entry is removed; nodes added in the database after that are not listed until then.
			return getCacheObject(String.class, AllNodeInfoId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllNodeInfoIds();
			});
		}

		@Override
		public String getAllFlowLineInfoIds(){
			return getCacheObject(String.class, AllFlowLineId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllFlowLineInfoIds();
			});
		}

		@Override
		public String getAllEventDealerIds(){
			return getCacheObject(String.class, AllEventDealerId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllEventDealerIds();
			});

		}

		@Override
		public String getAllNodeDealerIds(){
			return getCacheObject(String.class, AllNodeDealerId, key->{
				return cacheDataService.getEngine().bussDataService().dbDataService().definitionData().getAllNodeDealerIds();
			});
		}

	}

	/**
	 * Instance-state reads cache JSON text in the String region keyed by instance id, history
	 * lookups cache objects by instance id, and record data is cached under entity and record id.
	 * Updates, deletes and lock changes evict the JSON. Many other writes return a fixed -1 or 0,
	 * and the SQL helpers pass straight to the database service.
	 */
	public class InstanceCacheDataService extends BaseCacheDataService implements IBussDataService.IInstanceDataService{

		public InstanceCacheDataService(IBussCacheDataService cacheDataService) {
			super(cacheDataService);
		}

		@Override
		public void update(UpdateList updateList) {
		}

		@Override
		public InstanceState getInstanceStateByInstanceId(String instanceId,String processId) throws Exception{
			// The cache holds serialized JSON rather than the object, and each call parses it
			// again. The key is the instance id alone; processId only reaches the database query
			// on a miss.
			String str=getCacheObject(String.class,instanceId,(key)->{
				// Database loads of missing states synchronize on this InstanceCacheDataService
				// instance; only the loader runs under the lock, not the cache check.
				synchronized (this) {
					try {
						InstanceState ins = cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getInstanceStateByInstanceId(key, processId);
						// A state the database does not find yields null, which getCacheObject
						// does not store.
						return ins == null ? null : SerializeFactory.toJson(ins);
					}catch (Exception ex){
						// Checked exceptions from the database service are rethrown wrapped,
						// because a Function loader cannot throw them.
						throw new AppException(ex);
					}
				}
			});
			InstanceState ins=(InstanceState)SerializeFactory.parseJson(str,InstanceState.class);
			return ins;
		}

		@Override
		public int insertInstanceState(List lst)  {
			// Inserting writes nothing to the cache and reports -1.
			return -1;
		}

		@Override
		public int updateInstanceState(List insLst)  {
			// Evicts the instance's JSON from the String region; the return value counts the
			// PropertyEntity items in the list.
			return removeCache(String.class.getSimpleName(),insLst);
		}

		@Override
		public int deleteInstanceState(List insLst)   {
			// Deletion evicts the same entries that an update does.
			return removeCache(String.class.getSimpleName(),insLst);
		}

		@Override
		public int insertHistoryInstance(List lst){
			return -1;
		}

		@Override
		public int insertInstance(List entities){
			return -1;
		}

		@Override
		public int updateInstance(List entity){
			return -1;
		}

		@Override
		public int deleteInstance(List entity){
			return -1;
		}

		@Override
		public List<Map<String, Object>> selectMap(String sql, Map<String, Object> arg){
			// This and the SQL helpers below go straight to the database service with no caching.
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().selectMap(sql,arg);
		}

		@Override
		public String generateInstanceCode(String sequenceId, Date now) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().generateInstanceCode(sequenceId,now);
		}

		@Override
		public boolean lockOrUnlockInstanceState(InstanceState val) throws Exception{
			// Locking or unlocking only evicts the cached JSON, so the next read reloads the state
			// from the database; the result is always true.
			removeCache(String.class.getSimpleName(),CollectionUtil.list(val));
			return true;
		}

		@Override
		public RecordData getRecordData(InstanceInfo instanceInfo) throws Exception{
			// The key joins entity id and record id with an underscore: entity "E1" and record
			// "42" give "E1_42".
			String key=instanceInfo.getEntityId()+"_"+instanceInfo.getRecordId();
			RecordData rd =(RecordData) getCache(RecordData.class).get(key,RecordData.class);
			// A cached record that is empty counts as a miss and is loaded again.
			if (rd==null || rd.isEmpty()) {
				rd = cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getRecordData(instanceInfo);
				if (rd != null) {
					getCache(RecordData.class).put(key, rd);
				}
			}
			return rd;
		}

		@Override
		public int removeRecordData(String entityId, String recordId) throws Exception{
			// Without an entity id nothing is evicted and -1 is returned. Otherwise 1 is returned
			// whether or not an entry existed, and a null recordId still forms a key ending in
			// "_null".
			if (entityId==null) return -1;
			String key=entityId+"_"+recordId;
			getCache(RecordData.class).remove(key);
			return 1;
		}

		@Override
		public Map<String, String> getTokenValues(String tokenSql) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getTokenValues(tokenSql);
		}

		@Override
		public boolean evaluateSimpleSqlExpression(String tableName, String pkField, String recordId, String criteria) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().evaluateSimpleSqlExpression(tableName,pkField,recordId,criteria);
		}

		@Override
		public Object executeScalar(String sql) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().executeScalar(sql);
		}

		@Override
		public String[] executeBusinessValidateSqlProcedure(String spName, String instanceId, String recordId, String currentUserId, String extContent) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().executeBusinessValidateSqlProcedure(spName,instanceId,recordId,currentUserId,extContent);
		}

		@Override
		public int executeNonQuerySql(String sql) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().executeNonQuerySql(sql);
		}

		@Override
		public void executeSqlProcedure(String procedureName, String instanceId, String recordId, String currentUserId, String extContent, TaskInfo task) throws Exception{
			cacheDataService.getEngine().bussDataService().dbDataService().instanceData().executeSqlProcedure(procedureName,instanceId,recordId,currentUserId,extContent,task);
		}

		@Override
		public HistoryInstanceInfo getHistoryInstanceById(String instanceId, String tableName){
			// The key is the instance id only, and tableName reaches the database only on a miss.
			// Reading the same instance id with another table name therefore returns the first
			// cached result.
			return getCacheObject(HistoryInstanceInfo.class,instanceId, key -> {
				return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getHistoryInstanceById(instanceId, tableName);
			});
		}

		@Override
		public HistoryInstanceState getHistoryInstanceStateByInstanceId(String instanceId, ProcessInfo process){
			// Also keyed by instance id only; process is used only on a miss.
			return getCacheObject(HistoryInstanceState.class,instanceId, key -> {
				return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getHistoryInstanceStateByInstanceId(instanceId, process);
			});
		}

		@Override
		public int insertHistoryInstanceState(List list) throws Exception{
			return -1;
		}

		@Override
		public List selectObjs(String sql, Map<String, Object> arg) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().selectObjs(sql,arg);
		}

		@Override
		public int insertSMSListInfo(List list) throws Exception{
			return -1;
		}

		@Override
		public int insertEmailInfo(List list) throws Exception{
			return -1;
		}

		@Override
		public int updateInstanceState(List entitys, List<String> chgFields) throws Exception{
			// The variant that the outer update() calls. The changed-field list is ignored and the
			// cached JSON is evicted.
			return removeCache(String.class.getSimpleName(),entitys);
		}

		@Override
		public int updateInstance(List entitys, List<String> chgFields) throws Exception{
			return 0;
		}

		@Override
		public List<InstanceState> getNeedInitTimeInfoInstanceStates() throws Exception{
			// The database list is returned as is. Each state is also written to the String region
			// as JSON, but only for instance ids not already cached, so existing entries are not
			// replaced.
			List<InstanceState> ins=cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getNeedInitTimeInfoInstanceStates();
			if (ins!=null){
				for (InstanceState instanceState : ins) {
					getCacheObject(String.class,instanceState.getInstanceId(),(key)->{
						return (instanceState==null?null:SerializeFactory.toJson(instanceState));
					});
				}
			}
			return ins;
		}

		@Override
		public List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getNeedStartWorkflowRecords();
		}

		@Override
		public InsStartInfo getMonitorRecordById(String id) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getMonitorRecordById(id);
		}

		@Override
		public boolean updateAutoStartWorkflowResultWithVersion(InsStartInfo record) throws Exception{
			return false;
		}

		@Override
		public void insertSequence(SequenceInfo seq){

		}

		@Override
		public SequenceInfo getSequenceById(String sequenceId) throws Exception{
			return getCacheObject(SequenceInfo.class,sequenceId,(key)->{
				// A failed load is rethrown wrapped in AppException. Because null is not cached,
				// the next call tries the database again.
				try {
					return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getSequenceById(key);
				} catch (Exception e) {
					throw new AppException(e);
				}
			});
		}

		@Override
		public List<EmailInfo> getNeedSendEmails(){
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getNeedSendEmails();
		}
		@Override
		public EmailInfo getEmailById(String id){
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getEmailById(id);
		}

		@Override
		public boolean updateSendEmailResultWithVersion(EmailInfo emailInfo) throws Exception{
			return false;
		}

		/**
		 * Updating a sequence leaves any cached SequenceInfo as it was.
		 */
		@Override
		public void updateSequence(SequenceInfo seq){

		}

		@Override
		public int insertActivityInstance(List entity) throws Exception{
			return 0;
		}

		@Override
		public int updateAcvitityInstance(List entity) throws Exception{
			return 0;
		}

		@Override
		public int updateAcvitityInstance(List entity, List<String> chgFields) throws Exception{
			return 0;
		}

		@Override
		public int deleteAcvitityInstance(List entity) throws Exception{
			return 0;
		}

		@Override
		public int insertHistoryActivityInstance(List entity) throws Exception{
			return 0;
		}

		@Override
		public List<String> getCompleteInstanceInfoForTransfer(Date historyTime, ProcessInfo process) throws Exception{
			return null;
		}

		@Override
		public void transferInstanceDataToHisTable(InstanceState instanceState, ProcessInfo process){

		}

		@Override
		public InstanceInfo getNotEndInstanceByEntityAndRecord(String processId, String entityRecordId) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().instanceData().getNotEndInstanceByEntityAndRecord(processId,entityRecordId);
		}

	}


	/**
	 * Caches users, roles, groups, organizations, departments and the system calendar by id. User
	 * lists by role, group, organization or department and delegate queries go straight to the
	 * database service. Role writes update the role cache, while the user writes return -1 and the
	 * calendar-detail writes do nothing.
	 */
	public class ManagerCacheDataService extends BaseCacheDataService implements IBussDataService.IManagerDataService{
		public ManagerCacheDataService(IBussCacheDataService cacheDataService) {
			super(cacheDataService);
		}

		@Override
		public void update(UpdateList obj) {
		}
		@Override
		public int insertUser(List entity){
			return -1;
		}

		@Override
		public int updateUser(List entity){
			return -1;
		}

		@Override
		public int deleteUser(List entity){
			return -1;
		}

		@Override
		public RoleInfo getRoleById(String id){
			return getCacheObject(RoleInfo.class,id,(key)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getRoleById(key);
			});
		}

		@Override
		public List<RoleInfo> getRoleByIds(List<String> ids){
			// An empty id list gives null, not an empty list. A single id goes through the cached
			// getRoleById, while two or more ids go to the database in one call and are not
			// cached.
			if (ids.isEmpty()) return null;
			if (ids.size()==1){
				RoleInfo ur=getRoleById(ids.get(0));
				return CollectionUtil.list(ur);
			}else
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getRoleByIds(ids);
		}

		@Override
		public int insertRole(List entities){
			// New roles are stored by key id in the region of their runtime class; the count of
			// PropertyEntity items is returned.
			return putCache(entities);
		}

		@Override
		public int updateRole(List entity){
			// Replaces the cached roles with the given objects.
			return putCache(entity);
		}

		@Override
		public int deleteRole(List entity){
			// Evicts each role by its key id, so the next getRoleById reloads it.
			return removeCache(entity);
		}

		@Override
		public CalendarInfo getSystemCalendar(){
			// The calendar is cached under this fixed key in the CalendarInfo region.
			String key="SystemCalendar";
			return getCacheObject(CalendarInfo.class,key,(k)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getSystemCalendar();
			});
		}

		@Override
		public void saveCalendar(CalendarInfo calendar){
			String key="SystemCalendar";
			// Saving only evicts the cached calendar, so the next getSystemCalendar reloads it
			// from the database; the given calendar is not stored.
			getCache(CalendarInfo.class).remove(key);
		}

		@Override
		public UserInfo getUserById(String id) {
			return getCacheObject(UserInfo.class,id,(key)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUserById(key);
			});
		}

		@Override
		public List<UserInfo> getUsersByRole(String idOfRole) {
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUsersByRole(idOfRole);
		}

		@Override
		public List<UserInfo> getUserByIds(List<String> ids) {
			// Only a list of exactly one id uses the cache. An empty list and longer lists go
			// straight to the database service.
			if (ids.size()==1){
				UserInfo ur=getUserById(ids.get(0));
				return CollectionUtil.list(ur);
			}else
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUserByIds(ids);
		}

		@Override
		public List<UserInfo> getUsersByGroup(String idOfGroup){
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUsersByGroup(idOfGroup);
		}

		@Override
		public GroupInfo getGroupById(String recordId){
			return getCacheObject(GroupInfo.class,recordId,(key)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getGroupById(key);
			});
		}

		@Override
		public OrganizationInfo getOrganizationById(String idOfOrganization){
			return getCacheObject(OrganizationInfo.class,idOfOrganization,(key)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getOrganizationById(key);
			});
		}

		@Override
		public List<UserInfo> getUsersByOrgnization(String idOfOrganization)  {
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUsersByOrgnization(idOfOrganization);
		}

		@Override
		public List<DelegateInfo> queryUserGrantorUser(String userId, String processId, String activityId, Date date){
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().queryUserGrantorUser(userId,processId,activityId,date);
		}

		@Override
		public void deleteCalendarDetail(String calendarId) throws Exception{

		}

		@Override
		public void insertCalendarDay(DayInfo day) throws Exception{

		}

		@Override
		public void insertCalendarDayPart(DayPartInfo part) throws Exception{

		}

		@Override
		public List<RoleInfo> getUserRoles(String recordId) {
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUserRoles(recordId);
		}

		@Override
		public List<DelegateInfo> getDelegatesByUser(String recordId){
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getDelegatesByUser(recordId);
		}

		@Override
		public void saveUserDelegates(String userId, List<DelegateInfo> delegates) throws Exception{
		}

		@Override
		public UnitDepartmentInfo getDepartmentById(String deptId){
			return getCacheObject(UnitDepartmentInfo.class,deptId,(key)->{
				return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getDepartmentById(key);
			});
		}

		@Override
		public List<UserInfo> getUsersByDepartment(String deptId){
			return cacheDataService.getEngine().bussDataService().dbDataService().managerData().getUsersByDepartment(deptId);
		}

		@Override
		public List<UnitDepartmentInfo> getDepartmentByIds(List<String> ids){
			// A null or empty list gives a new empty list. Otherwise each id is looked up through
			// the cache in order, so the result has one element per id.
			List<UnitDepartmentInfo> deptList=new ArrayList<>();
			if (ids==null||ids.size()==0)
				return deptList;
			UnitDepartmentInfo dept;
			for (String deptId : ids) {
				dept=getDepartmentById(deptId);
				deptList.add(dept);
			}
			return deptList;
		}

		@Override
		public List<UserInfo> getUserInfos(String whereSql) throws Exception{
			return null;
		}

		@Override
		public List<RoleInfo> getRoleInfos(String whereSql) throws Exception{
			return null;
		}

		@Override
		public List<UnitDepartmentInfo> getDepartmentInfos(String whereSql) throws Exception{
			return null;
		}
	}

	/**
	 * Task reads go straight to the database service with no caching, and task writes return a
	 * fixed -1 or 0 without touching any cache.
	 */
	public class TaskCacheDataService extends BaseCacheDataService implements IBussDataService.ITaskDataService{
		public TaskCacheDataService(IBussCacheDataService cacheDataService) {
			super(cacheDataService);
		}

		@Override
		public void update(UpdateList obj) {
		}
		@Override
		public int insertTask(List entities){
			return -1;
		}

		@Override
		public int updateTask(List entity){
			return -1;
		}

		@Override
		public int deleteTask(List entity){
			return -1;
		}

		@Override
		public int insertTaskDone(List entity){
			return -1;
		}

		@Override
		public int updateTaskDone(List entity){
			return -1;
		}

		@Override
		public int deleteTaskDone(List entity){
			return -1;
		}

		@Override
		public TaskInfo getTaskById(String taskId, String processId){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getTaskById(taskId,processId);
		}

		@Override
		public int insertTaskUserInfo(List entity){
			return -1;
		}

		@Override
		public int updateTaskUserInfo(List entity){
			return -1;
		}

		@Override
		public int deleteTaskUserInfo(List entity){
			return -1;
		}

		@Override
		public List<TaskDoneInfo> getDoneTaskByInstanceId(String instanceId){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getDoneTaskByInstanceId(instanceId);
		}

		@Override
		public List<TaskInfo> getTasks(Map<String, Object> conditon, String processId){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getTasks(conditon,processId);
		}

		@Override
		public List<TaskDoneInfo> getTaskDones(Map<String, Object> conditon, String processId){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getTaskDones(conditon,processId);
		}

		@Override
		public TaskDoneInfo getTaskDoneInfoById(String taskId, String processId){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getTaskDoneInfoById(taskId,processId);
		}

		@Override
		public List<HistoryTaskInfo> getHistoryTaskInfos(ProcessInfo process, Map<String, Object> args){
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getHistoryTaskInfos(process,args);
		}

		@Override
		public int insertHistoryTask(List historyTasks){
			return -1;
		}

		@Override
		public int updateTask(List entitys, List<String> chgFields) throws Exception{
			return 0;
		}

		@Override
		public int updateTaskDone(List entitys, List<String> chgFields) throws Exception{
			return 0;
		}

		@Override
		public int updateTaskUserInfo(List entitys, List<String> chgFields) throws Exception{
			return 0;
		}

		@Override
		public List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date date) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getNeedCalculdateDueDayWorkItems(date);
		}

		@Override
		public List<TaskInfo> getAutoRemindWorkItems(Date date) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getAutoRemindWorkItems(date);
		}

		@Override
		public List<TaskInfo> getExpiredRemindWorkItems(Date date) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getExpiredRemindWorkItems(date);
		}

		@Override
		public List<TaskUserInfo> getTaskUserByProcessInfo(ProcessInfo process, String userid) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().getTaskUserByProcessInfo(process,userid);
		}

		@Override
		public int transferTaskToUser(ProcessInfo process, String newManId, String quitManId) throws Exception{
			return cacheDataService.getEngine().bussDataService().dbDataService().taskData().transferTaskToUser(process,newManId,quitManId);
		}

	}

	@Override
	public void clear(String keyRegion){
		// A null region name is ignored. Otherwise every entry in the region for that type name in
		// the "sample" cache is removed.
		if (keyRegion !=null){
			getCache(keyRegion).clear();
		}
	}

	/**
	 * Removes only the entries whose value passes the predicate. Values are cast to T without a
	 * check, so the predicate must accept whatever the region holds.
	 */
	public <T> void clear(String keyRegion, Predicate<T> predicate){
		if (keyRegion==null) return;
		ISimpleCache ca=getCache(keyRegion);
		// Matching keys are collected first and removed in one removeAll after the loop, so the
		// key set is not changed while it is being walked.
		List keys=new ArrayList();
		for (Object key:ca.cacheKeys()) {
			if (predicate.test((T) ca.get(key))){
				keys.add(key);
			}
		}
		ca.removeAll(keys);
	}

	@Override
	public void setCacheManager(ICacheManager cacheManager) {
		this.cacheManager=cacheManager;
	}

	/**
	 * Nothing is configured here; the engine is read from ServiceContext whenever it is needed.
	 */
	@Override
	public void configService(IAgpflowEngine engine) {

	}

	@Override
	public IAgpflowEngine getEngine() {
        // The engine is fetched from ServiceContext on every call rather than kept in a field, so
        // the inner services use whatever engine ServiceContext currently holds.
        return ServiceContext.getEngine();
	}

	@Override
	public ICacheManager getCacheManager() {
		// When no manager was set, the default ICacheManager.instance() is taken on first use and
		// kept.
		if (cacheManager==null){
			cacheManager=ICacheManager.instance();
		}
		return cacheManager;
	}

}
