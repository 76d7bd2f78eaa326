/*
 * Database-backed business data layer for the workflow engine. It hands out per-thread database
 * handles and routes reads and writes to four nested data services: definition, instance, task and
 * manager. SimpleDataBaseManager keeps one instance per thread in a ThreadLocal. It opens the
 * Default, ConfigDatabase, AttachDatabase, HelpDatabase and HistoryDatabase handles lazily, keyed
 * by app id and branch number, and its commit, rollback and close callbacks clear the thread's
 * entry. The outer service's database getters delegate to the current thread's manager. update
 * dispatches queued operations of an UpdateList by entity class, while beginInvokeUpdate sends the
 * same list out as MQ messages instead of writing it. The nested services build a fresh repository
 * over the relevant IDB on every call.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.IBussDbDataService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.db.IDataBaseManager;
import cn.fenrovex.agpflow.engine.db.model.SaveHistoryData;
import cn.fenrovex.agpflow.engine.db.model.SaveInstanceStateData;
import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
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
import cn.fenrovex.agpflow.engine.entity.HistoryActivityInstanceInfo;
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
import cn.fenrovex.agpflow.engine.entity.ProcessVar;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.SMSListInfo;
import cn.fenrovex.agpflow.engine.entity.SequenceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.mq.IBussMQService;
import cn.fenrovex.agpflow.engine.mq.MQHelper;
import cn.fenrovex.agpflow.engine.mq.MQMessageInfo;
import cn.fenrovex.agpflow.engine.repository.impl.ActivityInstanceRepository;
import cn.fenrovex.agpflow.engine.repository.impl.CalendarRepository;
import cn.fenrovex.agpflow.engine.repository.impl.CommonRepository;
import cn.fenrovex.agpflow.engine.repository.impl.ConfigSequenceRepository;
import cn.fenrovex.agpflow.engine.repository.impl.DelegateRepository;
import cn.fenrovex.agpflow.engine.repository.impl.DepartmentRepository;
import cn.fenrovex.agpflow.engine.repository.impl.EmailRepository;
import cn.fenrovex.agpflow.engine.repository.impl.EntityRepository;
import cn.fenrovex.agpflow.engine.repository.impl.EventDealerRepository;
import cn.fenrovex.agpflow.engine.repository.impl.FlowLineRepository;
import cn.fenrovex.agpflow.engine.repository.impl.FlowNodeRepository;
import cn.fenrovex.agpflow.engine.repository.impl.GroupRepository;
import cn.fenrovex.agpflow.engine.repository.impl.HistoryActivityInstanceRepository;
import cn.fenrovex.agpflow.engine.repository.impl.HistoryDataCommonRepository;
import cn.fenrovex.agpflow.engine.repository.impl.HistoryInstanceRepository;
import cn.fenrovex.agpflow.engine.repository.impl.HistoryInstanceStateRepository;
import cn.fenrovex.agpflow.engine.repository.impl.HistoryTaskRepository;
import cn.fenrovex.agpflow.engine.repository.impl.InsStartRepository;
import cn.fenrovex.agpflow.engine.repository.impl.InstanceInfoRepository;
import cn.fenrovex.agpflow.engine.repository.impl.InstanceStateRepository;
import cn.fenrovex.agpflow.engine.repository.impl.NodeDealerRepository;
import cn.fenrovex.agpflow.engine.repository.impl.OrganizationRepository;
import cn.fenrovex.agpflow.engine.repository.impl.ProcessDefinitionRepository;
import cn.fenrovex.agpflow.engine.repository.impl.ProcessRepository;
import cn.fenrovex.agpflow.engine.repository.impl.RoleRepository;
import cn.fenrovex.agpflow.engine.repository.impl.SequenceRepository;
import cn.fenrovex.agpflow.engine.repository.impl.TaskDoneInfoRepository;
import cn.fenrovex.agpflow.engine.repository.impl.TaskInfoRepository;
import cn.fenrovex.agpflow.engine.repository.impl.TaskUserInfoRepository;
import cn.fenrovex.agpflow.engine.repository.impl.UserRepository;
import cn.fenrovex.agpflow.engine.service.IOptService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "defaultIBussDbDataService" and marked AgpTransactional. It
 * serves both as the business data facade and as an IDataBaseManager, and it fills the second role
 * purely by delegating to the current thread's SimpleDataBaseManager, so the bean itself holds no
 * connection state.
 */
@Service("defaultIBussDbDataService")
@AgpTransactional
public class BussDbDataService implements IBussDbDataService, IDataBaseManager {


    /**
     * Per-thread cache of IDB handles. Each getter opens its database on first use. When a default
     * handle is open and checkChanged finds that the current Default key no longer matches its
     * name, all cached handles are dropped and the requested one is reopened. Implementing
     * ITransactionEventProvd lets the commit, rollback and close callbacks discard the thread's
     * manager, so the next get() starts from an empty cache.
     */
    public static class SimpleDataBaseManager implements IDataBaseManager, IDB.ITransactionEventProvd {
        /**
         * The five handles are cached separately, but checkChanged clears them all together
         * whenever it detects a different Default key.
         */
        private IDB defaultDatabase;/*缺省数据库接口*/
        private IDB configDatabase; /*配置数据库DB接口*/
        private IDB attachDatabase; /*附件资源数据库DB接口*/
        private IDB helpDatabase;
        private IDB historyDatabase; /*历史记录数据库DB接口*/

        @Override
        public String getId() {
            return id;
        }

        /**
         * A random UUID generated per manager instance. A new manager is created after each
         * remove(), so the same thread sees a different id before and after a transaction ends,
         * and two threads never share one.
         */
        private String id = GeneralUtil.javaUUID();
        /**
         * Fallback app id and branch number stored by setAppId. createDatabase uses them only when
         * AppContext returns an empty value, and getKey uses them only when IThreePartyService
         * returns null.
         */
        private String appid;

        private String brhNo;

        /**
         * Holds one manager per thread. The lazy, unsynchronized handle fields are therefore
         * touched only by the thread that owns the manager, unless a caller passes the object on
         * to another thread.
         */
        private static final ThreadLocal<IDataBaseManager> dataBaseManager = new ThreadLocal<>();


        /**
         * Creates the thread's manager on first access. After remove(), the next call builds a new
         * manager with a new id, no cached handles and no stored app id or branch.
         */
        public static IDataBaseManager get() {
            if (dataBaseManager.get() == null)
                dataBaseManager.set(new SimpleDataBaseManager());
            return dataBaseManager.get();
        }

        /**
         * Drops the thread's manager together with any app id and branch stored through setAppId.
         * Code that relies on those fallbacks must set them again after a transaction has ended.
         */
        public static void remove() {
            dataBaseManager.remove();
        }


        /**
         * App id of the current context without the branch number. createDatabase prefers this
         * value over the stored appid whenever it is non-empty.
         */
        public static String getDefaultAppId() {
            String appId = AppContext.getCurrentAppIdNoBrno();
            return appId;
        }

        /**
         * Resolves the app id and the branch from AppContext, falling back to the values stored by
         * setAppId, and then builds the connection. Any exception is printed and null is returned.
         * The caller's field then stays null, so the next getter call tries again.
         */
        public IDB createDatabase(String database) {
            try {
                String appid = StringUtils.isEmpty(getDefaultAppId()) ? this.appid : getDefaultAppId();
                String brhNo = StringUtils.isEmpty(AppContext.getCurrentBrhNo()) ? this.brhNo : AppContext.getCurrentBrhNo();
                return createDatabase(appid, brhNo, database);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return null;
        }

        /**
         * Prefers a branch-specific connection and falls back to the app-wide one. Example: app
         * "A1", branch "01" and database "Default" give the key "A1_BRH01.Default". If IDBFactory
         * has no connect-string element for that key, the key "A1.Default" is used instead. With
         * an empty app id the key is just the database name.
         */
        private IDB createDatabase(String dappid, String brhNo, String database) {
            String appid = dappid;
            // The branch suffix is added only when an app id exists and the branch is not blank. A
            // null app id with a branch therefore yields the bare database name as the key.
            if (dappid != null && StringUtils.isNotBlank(brhNo))
                appid = String.format("%s_BRH%s", appid, brhNo);

            String key = StringUtils.isEmpty(appid) ? database : appid + "." + database;


            // This lookup only decides whether a configuration exists for the branch key; the
            // handle itself is created from the key by IDBFactory.createDataBase.
            Object cse = IDBFactory.instance().getConnectStringElement(key);
            if (cse != null) {
                IDB db = IDBFactory.createDataBase(key);
                return db;
            }
            //去brhno
            appid = dappid;
            // Last resort: the key is rebuilt from the app id without the branch suffix, and the
            // database is created from it without any further check.
            key = StringUtils.isEmpty(appid) ? database : appid + "." + database;
            cse = IDBFactory.instance().getConnectStringElement(key);

            IDB db = IDBFactory.createDataBase(key);
            return db;
        }

        /**
         * Recomputes the key the Default database would be opened with right now, using the same
         * branch-then-app fallback as createDatabase. Here the app id and branch come from
         * IThreePartyService, with this manager's stored values as fallbacks. checkChanged
         * compares the result with the open handle's name.
         */
        private String getKey(String database) {
            String appid = IThreePartyService.AppId();
            appid = appid != null ? appid : getAppId();
            String brhNo =IThreePartyService.BrhNo();
            brhNo = brhNo != null ? brhNo : this.brhNo;

            String key = database;
            String dappid = appid;
            if (appid != null && StringUtils.isNotBlank(brhNo))
                appid = String.format("%s_BRH%s", appid, brhNo);

            key = StringUtils.isEmpty(appid) ? database : appid + "." + database;
            if (IDBFactory.instance().getConnectStringElement(key) == null)
                key = StringUtils.isEmpty(dappid) ? database : dappid + "." + database;

            return key;
        }

        /**
         * Detects a switch of app or branch on this thread by comparing the current Default key
         * with the DB name of the cached default handle. On a mismatch it clears all five handles
         * and returns true, so the calling getter reopens its own database. It returns false
         * whenever no default handle is open, so the other handles are only rechecked once the
         * default one exists.
         */
        private boolean checkChanged() {
            //检查数据库是否换了
            {
                // Example: a cached default handle named "A1.Default" while IThreePartyService now
                // reports app "A2" gives the key "A2.Default", which differs, so every handle is
                // discarded.
                if (defaultDatabase != null && !StringUtils.equals(getKey("Default"), defaultDatabase.getDBName())) {
                    defaultDatabase = null;
                    configDatabase = null; /*配置数据库DB接口*/
                    attachDatabase = null; /*附件数据库DB接口*/
                    helpDatabase = null;
                    historyDatabase = null; /*历史记录数据库DB接口*/
                    return true;
                }
            }
            return false;
        }

        /**
         * Only stores the fallback values and does not clear any cached handles. The new values
         * therefore affect only databases opened afterwards or reopened after checkChanged resets
         * the cache.
         */
        @Override
        public void setAppId(String appId, String brhNo) {
            appid = appId;
            this.brhNo = brhNo;
        }

        public String getAppId() {
            return appid;
        }

        @Override
        public IDB getDefaultDatabase() {
            // The order inside the condition matters. A missing handle is created without running
            // the check. An existing handle runs checkChanged, which may null every field, and
            // then the handle is reopened under the new key. If creation fails, null is cached and
            // returned.
            if (defaultDatabase == null || checkChanged()) {
                defaultDatabase = createDatabase("Default");
            }
            return defaultDatabase;
        }

        @Override
        public IDB getConfigDatabase() {
            // checkChanged always compares the Default key, so the config handle is refreshed when
            // the default database changes. The check runs only when a config handle is already
            // cached.
            if (configDatabase == null || checkChanged()) {
                configDatabase = createDatabase("ConfigDatabase");
            }
            return configDatabase;
        }

        @Override
        public IDB getAttachDatabase() {
            // Same lazy pattern as the other getters, under the database name "AttachDatabase". A
            // reset by checkChanged also drops the default handle, which is reopened on its own
            // next request.
            if (attachDatabase == null || checkChanged()) {
                attachDatabase = createDatabase("AttachDatabase");
            }
            return attachDatabase;
        }

        @Override
        public IDB getHelpDatabase() {
            if (helpDatabase == null || checkChanged()) {
                helpDatabase = createDatabase("HelpDatabase");
            }
            return helpDatabase;
        }

        @Override
        public IDB getHistoryDatabase() {

            // History handle under the name "HistoryDatabase". A creation failure is printed
            // inside createDatabase and returns null here.
            if (historyDatabase == null || checkChanged()) {
                historyDatabase = createDatabase("HistoryDatabase");
            }

            return historyDatabase;
        }

        /**
         * Nothing is needed at transaction start, because the manager and its handles already
         * exist by the time a database reports the event.
         */
        public void fireStart(IDB db) {
        }

        /**
         * Ending a transaction removes the thread's manager, so the next request builds new
         * handles. The handles held by this manager are not closed here.
         */
        public void fireCommit(IDB db) {
            remove();

        }

        public void fireRollback(IDB db) {
            remove();
        }

        public void fireClose(IDB db) {
            remove();
        }
    }


    /**
     * MQ service resolved lazily by getBussMQService. While no service is registered the field
     * stays null, and each call looks it up again.
     */
    IBussMQService mQService;

    public IBussMQService getBussMQService() {
        if(mQService==null)
        {
            mQService = ServiceContext.findService(IBussMQService.class);
        }
        return mQService;
    }

    /**
     * Every database accessor of the outer service goes through this method. The cached handles
     * and app settings therefore always belong to the calling thread's manager.
     */
    public static IDataBaseManager getDataBaseManager() {
        return BussDbDataService.SimpleDataBaseManager.get();
    }

    /**
     * The cast holds because get() only ever stores SimpleDataBaseManager instances. The values
     * apply only to the current thread's manager and are lost when that manager is removed.
     */
    @Override
    public void setCurrentAppId(String appid, String brhNo) {
        ((SimpleDataBaseManager) getDataBaseManager()).setAppId(appid, brhNo);
    }

    @Override
    public void setAppId(String appId, String brhNo) {
        setCurrentAppId(appId, brhNo);
    }

    /**
     * Returns the id of the current thread's manager, so the value changes whenever that manager
     * is removed and recreated.
     */
    @Override
    public String getId() {
        return getDataBaseManager().getId();
    }

    @Override
    public IDB getDefaultDatabase() {
        return getDataBaseManager().getDefaultDatabase();
    }

    @Override
    public IDB getConfigDatabase() {
        return getDataBaseManager().getConfigDatabase();
    }

    @Override
    public IDB getAttachDatabase() {
        return getDataBaseManager().getAttachDatabase();
    }

    @Override
    public IDB getHelpDatabase() {
        return getDataBaseManager().getHelpDatabase();
    }

    @Override
    public IDB getHistoryDatabase() {
        return getDataBaseManager().getHistoryDatabase();
    }



    /**
     * Appends the handles from newdbs that dbs does not already contain, keeping the order in
     * which they were first seen. Duplicates are detected with contains, that is equals. A null
     * newdbs leaves dbs unchanged.
     */
    private void addToDbs(List<IDB> dbs, List<IDB> newdbs) {
        if (newdbs == null)
            return;
        for (IDB db : newdbs) {
            if (!dbs.contains(db))
                dbs.add(db);
        }
    }


    /**
     * Asynchronous counterpart of update. It writes nothing itself. It wraps the UpdateList once
     * as instance-state data and once as history data, keeps only the non-empty parts, and turns
     * them into MQ messages. Nothing is sent when both parts are empty.
     */
    @Override
    public void beginInvokeUpdate(UpdateList update) {

        List<Object> list = new ArrayList<>();
        SaveInstanceStateData sisd = new SaveInstanceStateData(update);
        if(!sisd.isEmpty())
        {
            list.add(sisd);
        }
        SaveHistoryData sdd = new SaveHistoryData(update);
        if(!sdd.isEmpty())
        {
            list.add(sdd);
        }

        List<MQMessageInfo> mis  = MQHelper.createUpdateDbMessage(list);
        // Both parts present: the second message is added to the first message's end messages, and
        // only the first one is sent directly. Example: list [stateData, historyData] gives mis[1]
        // chained under mis[0].
        if(list.size()>1)//both data
        { //单独处理
            mis.get(0).getEndMessages().add(mis.get(1));

            getBussMQService().send(mis.get(0));
        }
        else if(list.size()>0)
        {
            getBussMQService().send(mis.get(0));
        }

    }

    /**
     * Synchronous write path. For each operation, the exact class of the first parameter picks the
     * target method, so subclasses match no branch, and the OptType picks insert, update or
     * delete. Operations whose first parameter is null are skipped. Insert, Update or Remove for a
     * class not listed does nothing. Any other OptType is handed to IOptService. A repository
     * exception propagates and stops the remaining operations.
     */
    @Override
    public void update(UpdateList updateList) throws Exception {
        // Looked up once per call, before the loop, and used only for operations whose type is not
        // Insert, Update or Remove.
        IOptService optService = ServiceContext.findService(IOptService.class);
        for (UpdateList.UpdateListItem update : updateList.getItems().values()) {
            for (UpdateList.OptItem oi : update.getOpts()) {
                // Only the first parameter is inspected. Each target method receives it wrapped as
                // a one-element list.
                Object v = oi.firstParam();
                if (v == null)
                    continue;
                // Insert is the only branch that covers history records and the SMS and email
                // rows, besides live instance, state, task, task-user and activity records.
                if (oi.getOpt() == OptType.Insert) {
                    if (v.getClass().equals(InstanceInfo.class)) {
                        instanceData().insertInstance(CollectionUtil.list(v));
                    } else if (v.getClass().equals(InstanceState.class)) {
                        instanceData().insertInstanceState(CollectionUtil.list(v));
                    } else if (v.getClass().equals(HistoryInstanceInfo.class)) {
                        instanceData().insertHistoryInstance(CollectionUtil.list(v));
                    } else if (v.getClass().equals(HistoryInstanceState.class)) {
                        instanceData().insertHistoryInstanceState(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskInfo.class)) {
                        taskData().insertTask(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskDoneInfo.class)) {
                        taskData().insertTaskDone(CollectionUtil.list(v));
                    } else if (v.getClass().equals(HistoryTaskInfo.class)) {
                        taskData().insertHistoryTask(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskUserInfo.class)) {
                        taskData().insertTaskUserInfo(CollectionUtil.list(v));
                    } else if (v.getClass().equals(SMSListInfo.class)) {
                        instanceData().insertSMSListInfo(CollectionUtil.list(v));
                    } else if (v.getClass().equals(EmailInfo.class)) {
                        instanceData().insertEmailInfo(CollectionUtil.list(v));
                    } else if (v.getClass().equals(ActivityInstanceInfo.class)) {
                        instanceData().insertActivityInstance(CollectionUtil.list(v));
                    } else if (v.getClass().equals(HistoryActivityInstanceInfo.class)) {
                        instanceData().insertHistoryActivityInstance(CollectionUtil.list(v));
                    }

                } else if (oi.getOpt() == OptType.Update) {
                    // Update passes oi.getFields(), so the repository writes only the listed
                    // columns. History, SMS and email objects have no update branch.
                    if (v.getClass().equals(InstanceInfo.class)) {
                        instanceData().updateInstance(CollectionUtil.list(v), oi.getFields());
                    } else if (v.getClass().equals(InstanceState.class)) {
                        instanceData().updateInstanceState(CollectionUtil.list(v), oi.getFields());
                    } else if (v.getClass().equals(TaskInfo.class)) {
                        taskData().updateTask(CollectionUtil.list(v), oi.getFields());
                    } else if (v.getClass().equals(TaskDoneInfo.class)) {
                        taskData().updateTaskDone(CollectionUtil.list(v), oi.getFields());
                    } else if (v.getClass().equals(TaskUserInfo.class)) {
                        taskData().updateTaskUserInfo(CollectionUtil.list(v), oi.getFields());
                    } else if (v.getClass().equals(ActivityInstanceInfo.class)) {
                        instanceData().updateAcvitityInstance(CollectionUtil.list(v), oi.getFields());
                    }
                } else if (oi.getOpt() == OptType.Remove) {
                    // Remove of a TaskInfo goes through taskData().deleteTask, which deletes the
                    // task's TaskUserInfo rows before the task itself.
                    if (v.getClass().equals(InstanceInfo.class)) {
                        instanceData().deleteInstance(CollectionUtil.list(v));
                    } else if (v.getClass().equals(InstanceState.class)) {
                        instanceData().deleteInstanceState(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskInfo.class)) {
                        taskData().deleteTask(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskDoneInfo.class)) {
                        taskData().deleteTaskDone(CollectionUtil.list(v));
                    } else if (v.getClass().equals(TaskUserInfo.class)) {
                        taskData().deleteTaskUserInfo(CollectionUtil.list(v));
                    } else if (v.getClass().equals(ActivityInstanceInfo.class)) {
                        instanceData().deleteAcvitityInstance(CollectionUtil.list(v));
                    }
                } else {

                    // Custom operation types are handled entirely by IOptService, which receives
                    // the whole OptItem rather than just its first parameter.
                    optService.handle(oi);
                }
            }
        }

    }

    /**
     * This service needs no engine-specific configuration.
     */
    @Override
    public void configService(IAgpflowEngine engine)
    {

    }

    /**
     * Prefers the instance registered in ServiceContext. Otherwise a new instance is created on
     * every call, and it finds its IDataBaseManager through ServiceContext the first time it needs
     * a database. instanceData, taskData and managerData follow the same pattern.
     */
    @Override
    public IBussDataService.IDefinitionDataService definitionData() {
        IBussDataService.IDefinitionDataService ser = ServiceContext.findService(DefinitionDbDataService.class);
        if (ser == null)
            ser = new DefinitionDbDataService();
        return ser;
    }

    @Override
    public IBussDataService.IInstanceDataService instanceData() {
        IBussDataService.IInstanceDataService ser = ServiceContext.findService(InstanceDbDataService.class);
        if (ser == null)
            ser = new InstanceDbDataService();
        return ser;
    }

    @Override
    public IBussDataService.ITaskDataService taskData() {
        IBussDataService.ITaskDataService ser = ServiceContext.findService(TaskDbDataService.class);
        if (ser == null)
            ser = new TaskDbDataService();
        return ser;
    }

    @Override
    public IBussDataService.IManagerDataService managerData() {
        IBussDataService.IManagerDataService ser = ServiceContext.findService(ManagerDbDataService.class);
        if (ser == null)
            ser = new ManagerDbDataService();
        return ser;
    }

    /**
     * Shared base of the four nested data services. The IDataBaseManager is looked up in
     * ServiceContext once and cached, but repositories are rebuilt on each call. Each call
     * therefore uses whatever IDB the manager returns at that moment; if the manager is this outer
     * service, that is the calling thread's handle.
     */
    private static class BaseDbDataService {
        /**
         * Created per instance through getClass(), so log output is attributed to the concrete
         * subclass.
         */
        protected Logger log = LoggerFactory.getLogger(getClass());
        IDataBaseManager dataBaseManager;

        protected IDataBaseManager getDataBaseManager() {
            if (dataBaseManager == null) {
                dataBaseManager = ServiceContext.findService(IDataBaseManager.class);
            }
            return dataBaseManager;
        }

        /**
         * Looked up anew on every call, not cached. The instance service uses it to reach
         * definition data, such as entity metadata and sequence configuration.
         */
        protected IBussDbDataService getBussDbDataService() {
            return ServiceContext.findService(IBussDbDataService.class);
        }
    }

    /**
     * Reads process definitions, processes, flow nodes, flow lines, event and node dealers,
     * entities and sequence configuration from the config database. Definition versions,
     * activities and the activity list for delegation come from the default database through
     * CommonRepository.
     */
    public static class DefinitionDbDataService extends BaseDbDataService implements IBussDataService.IDefinitionDataService {
        private ProcessRepository getProcessRepository() {
            return new ProcessRepository(getDataBaseManager().getConfigDatabase());
        }

        /**
         * Same repository type bound to the default database instead of the config database; the
         * definition repository helper below follows the same split.
         */
        private ProcessRepository getDefalutDbProcessRepository() {
            return new ProcessRepository(getDataBaseManager().getDefaultDatabase());
        }

        private ProcessDefinitionRepository getProcessDefinitionRepository() {
            return new ProcessDefinitionRepository(getDataBaseManager().getConfigDatabase());
        }

        private ProcessDefinitionRepository getDefaultDbProcessDefinitionRepository() {
            return new ProcessDefinitionRepository(getDataBaseManager().getDefaultDatabase());
        }

        private ConfigSequenceRepository getConfigSequenceRepository() {
            return new ConfigSequenceRepository(getDataBaseManager().getConfigDatabase());
        }

        private EntityRepository getEntityRepository() {
            return new EntityRepository(getDataBaseManager().getConfigDatabase());
        }

        private CommonRepository getCommonRepository() {
            return new CommonRepository(getDataBaseManager().getDefaultDatabase());
        }

        private FlowNodeRepository getFlowNodeRepository() {
            return new FlowNodeRepository(getDataBaseManager().getConfigDatabase());
        }

        private FlowLineRepository getFlowLineRepository() {
            return new FlowLineRepository(getDataBaseManager().getConfigDatabase());
        }

        private EventDealerRepository getEventDealerRepository() {
            return new EventDealerRepository(getDataBaseManager().getConfigDatabase());
        }

        private NodeDealerRepository getNodeDealerRepository() {
            return new NodeDealerRepository(getDataBaseManager().getConfigDatabase());
        }


        /**
         * Definition data is not written through an UpdateList, and the outer update never routes
         * operations to this service.
         */
        @Override
        public void update(UpdateList obj) {

        }

        @Override
        public ProcessDefinitionInfo getProcessDefinitionInfoById(String processDefinitionId) {
            return getProcessDefinitionRepository().getById(ProcessDefinitionInfo.class, processDefinitionId);
        }

        @Override
        public List getProcessVars() {
            return null;
        }

        @Override
        public ProcessInfo getProcessById(String processId) {
            return getProcessRepository().getByIdOrCode(processId);
        }

        /**
         * Reads the configured sequences of the given app. A failure is printed and returned as null.
         */
        @Override
        public List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("APPID", appId);
            try {
                return getConfigSequenceRepository().executeConfigSelectList(ConfigSequenceInfo.class, args);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Queries definitions by APPID on the config database. A failure is printed and null is
         * returned, so a null result can mean a failed query.
         */
        @Override
        public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("APPID", appId);
            List<ProcessDefinitionInfo> list = null;
            try {
                list = getProcessDefinitionRepository().executeConfigSelectList(ProcessDefinitionInfo.class, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Same APPID query for processes; failures are likewise printed and returned as null.
         */
        @Override
        public List<ProcessInfo> getProcessByAppId(String appId) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("APPID", appId);
            List<ProcessInfo> list = null;
            try {
                list = getProcessRepository().executeConfigSelectList(ProcessInfo.class, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public EntityInfo getEntityById(String entityId) throws Exception {
            return getEntityRepository().getEntityInfoById(entityId);
        }

        @Override
        public ConfigSequenceInfo getConfigSequenceById(String sequenceId) {
            ConfigSequenceInfo csi = getConfigSequenceRepository().getById(ConfigSequenceInfo.class, sequenceId);
            return csi;
        }

        /**
         * Scoped to the app id reported by IThreePartyService, not to the one stored on the
         * database manager. A failure is printed and null is returned.
         */
        @Override
        public List<ProcessInfo> getAllProcesses() {
            try {
                return getProcessRepository().getByAppId(IThreePartyService.AppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The SQL is assembled with String.format from constant names only. It yields the distinct
         * process id, activity id and activity name rows of SYS_WFACTIVITY whose TYPEID is 2, 4 or
         * 11, read from the default database. A failure is printed and null is returned.
         */
        @Override
        public List<ActivityInfo> getAllActivityForDelegate() {
            String sql = String.format("select distinct %s, %s, %s from %s where %s in (2, 4, 11)", "PROCESSID", "ACTIVITYID", "ACTIVITYNAME", "SYS_WFACTIVITY", "TYPEID");
            try {
                return getCommonRepository().executeSelectSqlList(sql, null, ActivityInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public DefinitionVersionInfo getDefinitionVersionById(String processDefinitionId) {
            return getCommonRepository().getById(DefinitionVersionInfo.class, processDefinitionId);
        }

        @Override
        public void insertDefinitionVersion(DefinitionVersionInfo versionInfo) throws Exception {
            getCommonRepository().insert(versionInfo);
        }

        @Override
        public void updateDefinitionVersion(DefinitionVersionInfo versionInfo) throws Exception {
            getCommonRepository().update(versionInfo);
        }

        @Override
        public ActivityInfo getActivityById(String activityGuid) {
            return getCommonRepository().getById(ActivityInfo.class, activityGuid);
        }

        @Override
        public void insertActivity(ActivityInfo activityInfo) throws Exception {
            getCommonRepository().insert(activityInfo);
        }

        @Override
        public void updateActivity(ActivityInfo activityInfo) throws Exception {
            getCommonRepository().update(activityInfo);
        }

        @Override
        public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception {
            return getFlowNodeRepository().getNodeInfosByDefinitionId(definitionId);
        }

        @Override
        public List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception {
            return getFlowLineRepository().getFlowLinesByDefintionId(definitionId);
        }

        @Override
        public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception {
            return getEventDealerRepository().getEventDealersByDefinitionId(definitionId);
        }

        @Override
        public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception {
            return getNodeDealerRepository().getNodeDealersByNodeId(nodeId);
        }

        @Override
        public List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String nodeId) throws Exception {
            return getEventDealerRepository().getEventDealersByNodeId(definitionId, nodeId);
        }

        /**
         * Filters by APPID and by EVENTSRCTYPE equal to "FlowService". Unlike the process queries
         * above, a failure is wrapped in AppException and thrown rather than turned into null.
         */
        @Override
        public List<EventDealer> getEventDealerByAppId(String appId) {
            Map<String, Object> args = new HashMap();
            args.put("APPID", appId);
            args.put("EVENTSRCTYPE", "FlowService");
            try {
                List<EventDealer> eventDealers = getEventDealerRepository().executeConfigSelectList(EventDealer.class, args);
                return eventDealers;
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        /**
         * Node dealers of the app, filtered only by APPID; failures are thrown as AppException.
         */
        @Override
        public List<NodeDealer> getNodeDealerByAppId(String appId) {
            Map<String, Object> args = new HashMap();
            args.put("APPID", appId);
            try {
                return getNodeDealerRepository().executeConfigSelectList(NodeDealer.class, args);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        /**
         * Flow nodes of the app, filtered only by APPID; failures are thrown as AppException.
         */
        @Override
        public List<NodeInfo> getNodeInfosByAppId(String appId) {
            Map<String, Object> args = new HashMap();
            args.put("APPID", appId);
            try {
                return getFlowNodeRepository().executeConfigSelectList(NodeInfo.class, args);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        /**
         * Flow lines of the app, filtered only by APPID; failures are thrown as AppException.
         */
        @Override
        public List<FlowLineInfo> getFlowLineInfosByAppId(String appId) {
            Map<String, Object> args = new HashMap();
            args.put("APPID", appId);
            try {
                return getFlowLineRepository().executeConfigSelectList(FlowLineInfo.class, args);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        @Override
        public NodeInfo getNodeInfoById(String nodeId) {
            return getFlowNodeRepository().getById(NodeInfo.class, nodeId);
        }

        @Override
        public FlowLineInfo getFlowLineInfoById(String flowLineId) {
            return getFlowLineRepository().getById(FlowLineInfo.class, flowLineId);
        }

        @Override
        public EventDealer getEventDealerById(String eventDealerId) {
            return getEventDealerRepository().getById(EventDealer.class, eventDealerId);
        }

        @Override
        public NodeDealer getNodeDealerById(String nodeDealerId) {
            return getNodeDealerRepository().getById(NodeDealer.class, nodeDealerId);
        }

        @Override
        public String getAllNodeInfoIds() {
            return null;
        }

        @Override
        public String getAllFlowLineInfoIds() {
            return null;
        }

        @Override
        public String getAllEventDealerIds() {
            return null;
        }

        @Override
        public String getAllNodeDealerIds() {
            return null;
        }
    }

    /**
     * Works on the default database for instances, instance states, activity instances, sequences,
     * emails and auto-start records. It also runs SQL and stored procedures there, reads business
     * rows through entity metadata, and moves finished instances into history tables through a
     * HistoryDataCommonRepository.
     */
    public static class InstanceDbDataService extends BaseDbDataService implements IBussDataService.IInstanceDataService {


        private InsStartRepository getInsStartRepository() {
            return new InsStartRepository(getDataBaseManager().getDefaultDatabase());
        }

        private SequenceRepository getSequenceRepository() {
            return new SequenceRepository(getDataBaseManager().getDefaultDatabase());
        }


        private InstanceStateRepository getInstanceStateRepository() {
            return new InstanceStateRepository(getDataBaseManager().getDefaultDatabase());
        }

        private CommonRepository getCommonRepository() {
            return new CommonRepository(getDataBaseManager().getDefaultDatabase());
        }

        private EmailRepository getEmailRepository() {
            return new EmailRepository(getDataBaseManager().getDefaultDatabase());
        }

        private InstanceInfoRepository getInstanceInfoRepository() {
            return new InstanceInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private HistoryInstanceStateRepository getHistoryInstanceStateRepository() {
            return new HistoryInstanceStateRepository(getDataBaseManager().getDefaultDatabase());
        }

        private HistoryInstanceRepository getHistoryInstanceRepository() {
            return new HistoryInstanceRepository(getDataBaseManager().getDefaultDatabase());
        }

        private ActivityInstanceRepository getActivityInstanceRepository() {
            return new ActivityInstanceRepository(getDataBaseManager().getDefaultDatabase());
        }

        private HistoryActivityInstanceRepository getHistoryActivityInstanceRepository() {
            return new HistoryActivityInstanceRepository(getDataBaseManager().getDefaultDatabase());
        }
        /**
         * Combines the config database handle with the history database id taken from the process.
         * It is used for both the history fallback reads and the history copies.
         */
        private HistoryDataCommonRepository getHistoryDataCommonRepository(String hisotryDbid){return new HistoryDataCommonRepository(getDataBaseManager().getConfigDatabase(), hisotryDbid);}



        /**
         * The nested service does no batch updates. The outer service's update calls the
         * individual insert, update and delete methods instead.
         */
        @Override
        public void update(UpdateList updateList) throws Exception {
        }

        @Override
        public InstanceState getInstanceStateByInstanceId(String instanceId, String processId) throws Exception {
            return getInstanceStateRepository().getInstanceState(instanceId, processId);
        }

        @Override
        public int insertInstanceState(List list) throws Exception {
            int v = getInstanceStateRepository().insert(list);
            return v;
        }

        @Override
        public int insertHistoryInstance(List list) throws Exception {
            return getHistoryInstanceRepository().insert(list);
        }

        @Override
        public int updateInstanceState(List list) throws Exception {
            int v = getInstanceStateRepository().update(list);
            return v;
        }

        @Override
        public int deleteInstanceState(List list) throws Exception {
            return getInstanceStateRepository().delete(list);
        }

        @Override
        public boolean lockOrUnlockInstanceState(InstanceState state) throws Exception {
            return getInstanceStateRepository().lockOrUnlockInstanceState(state);
        }

        @Override
        public int insertInstance(List list) throws Exception {
            return getInstanceInfoRepository().insert(list);
        }

        @Override
        public int updateInstance(List list) throws Exception {
            return getInstanceInfoRepository().update(list);
        }

        @Override
        public int deleteInstance(List list) throws Exception {
            return getInstanceInfoRepository().delete(list);
        }

        /**
         * The SQL string and argument map are passed as given to CommonRepository on the default
         * database.
         */
        @Override
        public List<Map<String, Object>> selectMap(String sql, Map<String, Object> arg) {
            return getCommonRepository().executeSelectMap(sql, arg);
        }

        @Override
        public List<Map> selectObjs(String sql, Map<String, Object> arg) throws Exception {
            return getCommonRepository().executeSelectObjs(sql, arg);
        }

        /**
         * The lock is on this object, so it only serializes callers that use the same
         * InstanceDbDataService instance. When no runtime sequence row exists yet, one is built
         * from the configured sequence and inserted before any code is generated. A missing
         * configuration raises AppException.
         */
        @Override
        public synchronized String generateInstanceCode(String sequenceId, Date now) throws Exception {
            SequenceInfo sequenceInfo = getSequenceById(sequenceId);
            if (sequenceInfo == null) {
                ConfigSequenceInfo cfgSequence = getBussDbDataService().definitionData().getConfigSequenceById(sequenceId);
                if (cfgSequence == null)
                    throw new AppException("获取不到流程实例序列配置，请检查流程配置！");
                sequenceInfo = new SequenceInfo(cfgSequence);
                // insertSequence prints and swallows its own failures, so generation continues
                // even if seeding the runtime row failed.
                insertSequence(sequenceInfo);
            }

            String code = getSequenceRepository().generateSequence(sequenceId);
            return code;
        }

        /**
         * Both the insert and the update of a sequence print exceptions instead of throwing them,
         * so callers cannot tell whether the write succeeded.
         */
        @Override
        public void insertSequence(SequenceInfo sequenceInfo) {
            try {
                getSequenceRepository().insert(sequenceInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateSequence(SequenceInfo sequenceInfo) {
            try {
                getSequenceRepository().update(sequenceInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public SequenceInfo getSequenceById(String sequenceId) throws Exception {
            SequenceInfo si = getSequenceRepository().getById(SequenceInfo.class, sequenceId);
            return si;
        }

        /**
         * Uses the entity metadata to find the business table and its primary-key column, then
         * deletes the rows whose key equals recordId. The count comes from the repository's
         * delete.
         */
        @Override
        public int removeRecordData(String entityId, String recordId) throws Exception {
            EntityInfo entityInfo = getBussDbDataService().definitionData().getEntityById(entityId);
            Map<String, Object> condition = new HashMap();
            condition.put(entityInfo.getTablePKField(), recordId);
            return getCommonRepository().delete(entityInfo.getDatabaseTableName(), condition);
        }

        /**
         * The result's id is the process definition id, not the record id. If SYS_WFPROCESSVAR
         * exists, only the columns named by the process's variables are read. If the variable list
         * comes back null, the empty RecordData is returned with a warning. Without that table,
         * every column of the business row is read. Only the first matching row is used, and each
         * value is passed through Convert.toString. Any exception is printed and rethrown.
         */
        @Override
        public RecordData getRecordData(InstanceInfo instanceInfo) throws Exception {
            EntityInfo entityInfo = getBussDbDataService().definitionData().getEntityById(instanceInfo.getEntityId());
            Map<String, Object> arg = new HashMap();
            // The PROCESSDEFINITIONID filter serves only the ProcessVar query. The map is cleared
            // before it is reused as the business-row condition.
            arg.put("PROCESSDEFINITIONID", instanceInfo.getProcessDefinitionId());
            RecordData rd = new RecordData();
            rd.setId(instanceInfo.getProcessDefinitionId());
            try {
                List<Map<String, Object>> maps = null;

                // The existence check decides between reading only the columns named by process
                // variables and reading every column of the business row.
                boolean hasvar = getCommonRepository().checkDbTableExist("SYS_WFPROCESSVAR");
                if (hasvar) {
                    List<ProcessVar> pvs = getCommonRepository().executeSelectList(ProcessVar.class, ProcessVar.getTableName(ProcessVar.class), arg);
                    if (pvs == null) {
                        log.warn(new AppException("流程参数表ProcessVar未配置！"));
                        return rd;
                    }

                    // The variable names become the column list of the business-row query.
                    List<String> vars = CollectionUtil.select(pvs, pv -> pv.getVarName());

                    arg.clear();
                    arg.put(entityInfo.getTablePKField(), instanceInfo.getRecordId());
                    maps = getCommonRepository().executeSelectMap(entityInfo.getDatabaseTableName(), arg, vars, null);
                } else {
                    arg.clear();
                    arg.put(entityInfo.getTablePKField(), instanceInfo.getRecordId());
                    maps = getCommonRepository().executeSelectMap(entityInfo.getDatabaseTableName(), arg, null, null);
                }
                if (maps == null || maps.isEmpty())
                    return rd;
                for (Object obj : maps.get(0).entrySet()) {
                    Map.Entry<String, Object> en = (Map.Entry<String, Object>) obj;
                    ParamUtility.addParam(rd, en.getKey(), Convert.toString(en.getValue()));
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                throw ee;
            }
            return rd;
        }

        /**
         * Runs tokenSql exactly as given, without parameters, and reads only the first row. Each
         * column is added through ParamUtility.addParam with its value converted by
         * Convert.toString. Blank SQL, a null result or no rows all give an empty map, never null.
         */
        @Override
        public Map<String, String> getTokenValues(String tokenSql) throws Exception {

            Map<String, String> dic = new HashMap<>();
            if (StringUtils.isBlank(tokenSql))
                return dic;

            List<Map<String, Object>> maps = null;
            maps = getCommonRepository().executeSelectMap(tokenSql, null);
            if (maps == null || maps.isEmpty())
                return dic;
            for (Object obj : maps.get(0).entrySet()) {
                Map.Entry<String, Object> en = (Map.Entry<String, Object>) obj;
                ParamUtility.addParam(dic, en.getKey(), Convert.toString(en.getValue()));
            }
            return dic;
        }

        @Override
        public boolean evaluateSimpleSqlExpression(String tableName, String pkField, String recordId, String criteria) throws Exception {
            return getCommonRepository().evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
        }

        @Override
        public Object executeScalar(String sql) throws Exception {
            return getCommonRepository().executeScalar(sql);
        }

        /**
         * Calls a stored procedure with one XML input, p_In_Xml, and one output, p_Out_Xml.
         * Example input:
         * <p_In_Xml><INSTANCEID>i1</INSTANCEID><RECORDID>r1</RECORDID><USERID>u1</USERID><EXTCONTENT>…</EXTCONTENT></p_In_Xml>.
         * The output is parsed as XML and returned as [okflag, msg] taken from its root. A missing
         * element leaves null in its slot.
         */
        @Override
        public String[] executeBusinessValidateSqlProcedure(String procedureName, String instanceId, String recordId, String currentUserId, String extContent) throws Exception {
            Map<String, Object> args = new LinkedHashMap<>();

            //创建document对象
            Document document = DocumentHelper.createDocument();
            //创建root根元素
            Element root = document.addElement("p_In_Xml");

            addChild(root, "INSTANCEID", instanceId);
            addChild(root, "RECORDID", recordId);
            addChild(root, "USERID", currentUserId);
            addChild(root, "EXTCONTENT", extContent);
            String paramInXml = root.asXML();

            args.put("p_In_Xml", paramInXml);
            Map<String, Integer> outTypes = new LinkedHashMap<>();
            outTypes.put("p_Out_Xml", 12);
            Map<String, Object> map = getCommonRepository().executeProcedure(procedureName, args, outTypes);

            // The procedure must return well-formed XML in p_Out_Xml. A missing output value fails
            // on toString, and malformed text makes the parser throw.
            document = DocumentHelper.parseText(map.get("p_Out_Xml").toString());
            String strs[] = new String[2];
            strs[0] = document.getRootElement().elementText("okflag");
            strs[1] = document.getRootElement().elementText("msg");
            return strs;
        }

        /**
         * Builds the same XML input as the validation call and adds the task's fields when a task
         * is given. ACTIVITYID carries the task's activity-instance id. The output parameter is
         * registered but its value is not read.
         */
        @Override
        public void executeSqlProcedure(String procedureName, String instanceId, String recordId, String currentUserId, String extContent, TaskInfo task) throws Exception {
            Map<String, Object> args = new LinkedHashMap<>();

            //创建document对象
            Document document = DocumentHelper.createDocument();
            //创建root根元素
            Element root = document.addElement("p_In_Xml");

            addChild(root, "INSTANCEID", instanceId);
            addChild(root, "RECORDID", recordId);
            addChild(root, "USERID", currentUserId);
            addChild(root, "EXTCONTENT", extContent);
            if (task != null) {
                addChild(root, "WORKITEMID", task.getTaskId());
                addChild(root, "PROCESSID", task.getProcessId());
                addChild(root, "PROCESSCODE", task.getProcessCode());
                addChild(root, "PROCESSNAME", task.getProcessName());
                addChild(root, "ACTIVITYID", task.getActInsId());
                addChild(root, "ACTIVITYNAME", task.getActivityName());
                addChild(root, "OWNERIDS", task.getOwnerIds());
                addChild(root, "OWNERNAMES", task.getOwnerNames());
                addChild(root, "PARTICIPANTS", task.getParticipants());
                addChild(root, "CREATEDBY", task.getCreatedBy());
                addChild(root, "CREATEDON", Convert.toString(task.getCreatedOn()));
            }
            String paramInXml = root.asXML();
            args.put("p_In_Xml", paramInXml);
            Map<String, Integer> outTypes = new LinkedHashMap<>();
            outTypes.put("p_Out_Xml", 12);
            getCommonRepository().executeProcedure(procedureName, args, outTypes);
        }

        /**
         * Null values become empty text, so each of the named elements is always present in the
         * XML, possibly empty.
         */
        private Element addChild(Element parent, String childName, String childValue) {
            Element child = parent.addElement(childName);
            child.setText(childValue == null ? "" : childValue);
            return child;
        }

        @Override
        public int executeNonQuerySql(String sql) throws Exception {
            return getCommonRepository().executeNonQuerySql(sql);
        }

        /**
         * Reads from the named table and records that table name on the returned object, so the
         * object carries the table it came from.
         */
        @Override
        public HistoryInstanceInfo getHistoryInstanceById(String instanceId, String tableName) {
            HistoryInstanceInfo his = getHistoryInstanceRepository().getById(HistoryInstanceInfo.class, tableName, instanceId);
            if (his != null)
                his.set_TableName(tableName);
            return his;
        }

        /**
         * Looks in the default database first. When nothing is found there, it tries the process's
         * history database through HistoryDataCommonRepository with the same state-table name. A
         * failure is printed and null is returned.
         */
        @Override
        public HistoryInstanceState getHistoryInstanceStateByInstanceId(String instanceId, ProcessInfo process) {
            try {
                HistoryInstanceState historyInsState = getHistoryInstanceStateRepository().getHistoryInstanceState(process.getInstanceStateTable(), instanceId);
                if(historyInsState == null)
                {
                    historyInsState= getHistoryDataCommonRepository(process.getHisTaskDBID()).getById(HistoryInstanceState.class, process.getInstanceStateTable(), instanceId );
                }
                return historyInsState;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int insertHistoryInstanceState(List list) throws Exception {
            return getHistoryInstanceStateRepository().insert(list);
        }

        @Override
        public int insertSMSListInfo(List list) throws Exception {
            return getCommonRepository().insert(list);
        }

        @Override
        public int insertEmailInfo(List list) throws Exception {
            return getEmailRepository().insert(list);
        }

        @Override
        public int updateInstanceState(List list, List<String> fields) throws Exception {
            return getInstanceStateRepository().update(list, fields);
        }


        @Override
        public int updateInstance(List list, List<String> fields) throws Exception {
            return getInstanceInfoRepository().update(list, fields);
        }

        @Override
        public List<InstanceState> getNeedInitTimeInfoInstanceStates() throws Exception {
            return getInstanceStateRepository().getNeedInitTimeInfoInstanceStates();
        }

        @Override
        public List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception {
            return getInsStartRepository().getNeedStartWorkflowRecords();
        }

        @Override
        public InsStartInfo getMonitorRecordById(String insStartId) throws Exception {

            return getInsStartRepository().getById(InsStartInfo.class, insStartId);
        }

        @Override
        public boolean updateAutoStartWorkflowResultWithVersion(InsStartInfo record) throws Exception {
            return getInsStartRepository().updateAutoStartWorkflowResultWithVersion(record);
        }

        /**
         * A failure is printed and null is returned, so callers must handle null as well as an
         * empty list.
         */
        @Override
        public List<EmailInfo> getNeedSendEmails() {
            try {
                return getEmailRepository().getNeedSendEmails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public EmailInfo getEmailById(String emailId) {
            return getEmailRepository().getById(EmailInfo.class, emailId);
        }

        @Override
        public boolean updateSendEmailResultWithVersion(EmailInfo email) throws Exception {
            return getEmailRepository().updateSendEmailResultWithVersion(email);
        }

        @Override
        public int insertActivityInstance(List list) throws Exception {
            return getActivityInstanceRepository().insert(list);
        }

        @Override
        public int updateAcvitityInstance(List list) throws Exception {
            return getActivityInstanceRepository().update(list);
        }

        @Override
        public int deleteAcvitityInstance(List list) throws Exception {
            return getActivityInstanceRepository().delete(list);
        }

        @Override
        public int insertHistoryActivityInstance(List list) throws Exception {
            return getHistoryActivityInstanceRepository().insert(list);
        }

        @Override
        public int updateAcvitityInstance(List list, List<String> fields) throws Exception {
            return getActivityInstanceRepository().update(list, fields);
        }


        /**
         * Task repositories on the default database. In this service they are used only by
         * transferInstanceDataToHisTable to delete the live task rows.
         */
        private TaskInfoRepository getTaskInfoRepository() {
            return new TaskInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private TaskUserInfoRepository getTaskUserInfoRepository() {
            return new TaskUserInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private TaskDoneInfoRepository getTaskDoneInfoRepository() {
            return new TaskDoneInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        @Override
        public List<String> getCompleteInstanceInfoForTransfer(Date historyTime, ProcessInfo processInfo) throws Exception {
            return getInstanceInfoRepository().GetCompleteInstanceForTransfer(historyTime, processInfo);
        }

        /**
         * Returns at once when the process has no history database id. Otherwise it copies the
         * instance's activity instances, done tasks, tasks, the instance and its state through the
         * history repository, using the table names from ProcessInfo. Only then does it delete the
         * live rows by INSTANCEID. All copies happen before any delete, so a failure while copying
         * leaves the live data in place.
         */
        @Override
        public void transferInstanceDataToHisTable(InstanceState instanceState, ProcessInfo process) throws Exception {
            InstanceInfo instanceInfo = instanceState.getInstanceInfo();
            String instanceId = instanceInfo.getInstanceId();
            String historyDbid = process.getHisTaskDBID();
            if (StringUtils.isBlank(historyDbid))
                return;

            HistoryDataCommonRepository historyDataCommonRepository = getHistoryDataCommonRepository(historyDbid);

            List<ActivityInstanceInfo> actInstanceInfos = instanceInfo.getActivityInstanceInfos();
            for (ActivityInstanceInfo actInstanceInfo : actInstanceInfos) {
                historyDataCommonRepository.insert(actInstanceInfo, process.getActivityInstanceTable());
            }
            List<TaskDoneInfo> taskDones = instanceInfo.getTaskDoneInfos();
            for (TaskDoneInfo taskDone : taskDones) {
                historyDataCommonRepository.insert(taskDone, process.getTaskDoneTable());
            }
            List<TaskInfo> taskInfos = instanceInfo.getTaskInfos();
            for (TaskInfo taskInfo : taskInfos) {
                historyDataCommonRepository.insert(taskInfo, process.getTaskDoneTable());
            }
            historyDataCommonRepository.insert(instanceInfo, process.getInstanceTable());
            historyDataCommonRepository.insert(instanceState, process.getInstanceStateTable());

            // Deletes run in this order: task users, done tasks, tasks, activity instances, the
            // instance and finally its state. Each delete is restricted to the instance's id.
            getTaskUserInfoRepository().delete(process.getTaskUserTable(), getCondition("INSTANCEID", instanceId));
            getTaskDoneInfoRepository().delete(process.getTaskDoneTable(), getCondition("INSTANCEID", instanceId));
            getTaskInfoRepository().delete(process.getTaskTable(), getCondition("INSTANCEID", instanceId));
            getActivityInstanceRepository().delete(process.getActivityInstanceTable(), getCondition("INSTANCEID", instanceId));
            getInstanceInfoRepository().delete(process.getInstanceTable(), getCondition("INSTANCEID", instanceId));
            getInstanceStateRepository().delete(process.getInstanceStateTable(), getCondition("INSTANCEID", instanceId));
        }

        /**
         * Builds a single-entry equality condition of the kind the repositories' delete methods
         * accept.
         */
        private Map<String, Object> getCondition(String key, Object val) {
            Map<String, Object> condition = new HashMap<>();
            condition.put(key, val);
            return condition;
        }

        /**
         * Returns the first instance, in repository order, for which isEnd is false. A null result
         * from the query, or only ended instances, gives null.
         */
        @Override
        public InstanceInfo getNotEndInstanceByEntityAndRecord(String processId, String recordId) throws Exception {
            List<InstanceInfo> instanceInfos = getInstanceInfoRepository().SelectInstancesByRecordAndProcessId(processId, recordId);
            if (instanceInfos == null)
                return null;
            for (InstanceInfo instance : instanceInfos) {
                if (!instance.isEnd())
                    return instance;
            }
            return null;
        }
    }

    /**
     * Reads users, roles, groups, organizations, departments, delegations and calendars from the
     * default database. Most list and user lookups turn exceptions into null, some without
     * printing them, so a null result can mean either no data or a failed query.
     */
    public static class ManagerDbDataService extends BaseDbDataService implements IBussDataService.IManagerDataService {

        private DelegateRepository getDelegateRepository() {
            return new DelegateRepository(getDataBaseManager().getDefaultDatabase());
        }

        private UserRepository getUserRepository() {
            return new UserRepository(getDataBaseManager().getDefaultDatabase());
        }

        private RoleRepository getRoleRepository() {
            return new RoleRepository(getDataBaseManager().getDefaultDatabase());
        }

        private GroupRepository getGroupRepository() {
            return new GroupRepository(getDataBaseManager().getDefaultDatabase());
        }

        private OrganizationRepository getOrganizationRepository() {
            return new OrganizationRepository(getDataBaseManager().getDefaultDatabase());
        }

        private CalendarRepository getCalendarRepository() {
            return new CalendarRepository(getDataBaseManager().getDefaultDatabase());
        }

        private DepartmentRepository getDepartmentRepository() {
            return new DepartmentRepository(getDataBaseManager().getDefaultDatabase());
        }

        @Override
        public void update(UpdateList update) throws Exception {

        }

        @Override
        public int insertUser(List users) {
            return -1;
        }

        @Override
        public int updateUser(List users) {
            return -1;
        }

        @Override
        public int deleteUser(List users) {
            return -1;
        }

        @Override
        public RoleInfo getRoleById(String roleId) {
            return getRoleRepository().getById(RoleInfo.class, roleId);
        }

        /**
         * Any exception is swallowed without being printed and returned as null.
         */
        @Override
        public List<RoleInfo> getRoleByIds(List<String> roleIds) {
            try {
                return getRoleRepository().getRoleByIds(RoleInfo.class, roleIds);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public int insertRole(List roles) {
            return -1;
        }

        @Override
        public int updateRole(List roles) {
            return 0;
        }

        @Override
        public int deleteRole(List roles) {
            return 0;
        }

        /**
         * 返回系统日历
         */
        @Override
        public CalendarInfo getSystemCalendar() {
            // A failure is printed and null is returned.
            try {
                return getCalendarRepository().getSystemCalendar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void deleteCalendarDetail(String calendarId) throws Exception {
            getCalendarRepository().deleteCalendarDetail(calendarId);
        }

        @Override
        public void insertCalendarDay(DayInfo day) throws Exception {
            getCalendarRepository().insertCalendarDay(day);
        }

        @Override
        public void insertCalendarDayPart(DayPartInfo dayPart) throws Exception {
            getCalendarRepository().insertCalendarDayPart(dayPart);
        }

        /**
         * Chooses insert or update from the entity's OperAdded flag. A calendar marked as newly
         * added is inserted into SYS_WFCALENDAR, and any other calendar is updated in that table.
         */
        @Override
        public void saveCalendar(CalendarInfo info) throws Exception {
            if (info.objectFlag().hasFlag(StructalEntity.StructObjectFlag.OperAdded))
                getCalendarRepository().insert(info, "SYS_WFCALENDAR");
            else
                getCalendarRepository().update(info, "SYS_WFCALENDAR");
        }

        /**
         * Any exception yields null without being printed. The user-list lookups below follow the
         * same rule.
         */
        @Override
        public UserInfo getUserById(String userId) {
            try {
                return getUserRepository().getUserById(userId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public List<UserInfo> getUsersByRole(String roleId) {
            try {
                return getUserRepository().getUsersByRole(roleId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public List<UserInfo> getUserByIds(List<String> userIds) {
            try {
                return getUserRepository().getUserByIds(userIds);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public List<UserInfo> getUsersByGroup(String groupId) {
            try {
                return getUserRepository().getUsersByGroup(groupId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public GroupInfo getGroupById(String groupId) {
            return getGroupRepository().getById(GroupInfo.class, groupId);
        }

        @Override
        public OrganizationInfo getOrganizationById(String recordId) {
            return getOrganizationRepository().getById(OrganizationInfo.class, recordId);
        }

        @Override
        public List<UserInfo> getUsersByOrgnization(String recordId) {
            try {
                return getUserRepository().getUsersByOrgnization(recordId);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The reference time comes from the caller rather than from the clock here, and it is
         * passed on unchanged to the repository together with the user, process and activity.
         */
        @Override
        public List<DelegateInfo> queryUserGrantorUser(String userId, String processId, String activityId, Date now) {
            try {
                return getDelegateRepository().queryUserGrantorUser(userId, processId, activityId, now);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public List<RoleInfo> getUserRoles(String userId) {
            try {
                return getRoleRepository().getUserRoles(userId);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Unlike the neighbouring lookups, a failure here is printed before null is returned.
         */
        @Override
        public List<DelegateInfo> getDelegatesByUser(String userId) {
            try {
                return getDelegateRepository().getDelegatesByUser(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void saveUserDelegates(String userId, List<DelegateInfo> lstDelegate) throws Exception {
            getDelegateRepository().saveUserDelegates(userId, lstDelegate);
        }

        @Override
        public UnitDepartmentInfo getDepartmentById(String deptId) {
            return getDepartmentRepository().getById(UnitDepartmentInfo.class, deptId);
        }

        @Override
        public List<UserInfo> getUsersByDepartment(String deptId) {
            try {
                return getUserRepository().getUsersByDepartment(deptId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Performs one lookup per id, in input order, and adds whatever getDepartmentById returns,
         * including null. The result therefore has one entry per input id, and a null or empty
         * input gives an empty list.
         */
        @Override
        public List<UnitDepartmentInfo> getDepartmentByIds(List<String> deptIds) {
            List<UnitDepartmentInfo> deptList = new ArrayList<>();
            if (deptIds == null || deptIds.size() == 0)
                return deptList;
            for (String deptId : deptIds) {
                deptList.add(getDepartmentById(deptId));
            }
            return deptList;
        }

        /**
         * The where fragment is passed unchanged to the repository; exceptions propagate.
         */
        @Override
        public List<UserInfo> getUserInfos(String where) throws Exception {

            return getUserRepository().getUsers(where);
        }

        @Override
        public List<RoleInfo> getRoleInfos(String where) throws Exception {

            return getRoleRepository().getRoles(where);
        }

        @Override
        public List<UnitDepartmentInfo> getDepartmentInfos(String where) throws Exception {

            return getDepartmentRepository().getDepartmentInfos(where);
        }
    }

    /**
     * Handles to-do tasks, done tasks, task-user assignments and history tasks on the default
     * database. Table names are resolved per process through ITaskService, whose isSplitTaskTable
     * setting decides between per-process queries and the shared-table SQL with a status filter.
     */
    public static class TaskDbDataService extends BaseDbDataService implements IBussDataService.ITaskDataService {
        private TaskInfoRepository getTaskInfoRepository() {
            return new TaskInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private TaskUserInfoRepository getTaskUserInfoRepository() {
            return new TaskUserInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private TaskDoneInfoRepository getTaskDoneInfoRepository() {
            return new TaskDoneInfoRepository(getDataBaseManager().getDefaultDatabase());
        }

        private HistoryTaskRepository getHistoryTaskRepository() {
            return new HistoryTaskRepository(getDataBaseManager().getDefaultDatabase());
        }
        private HistoryDataCommonRepository getHistoryDataCommonRepository(String hisotryDbid){return new HistoryDataCommonRepository(getDataBaseManager().getConfigDatabase(), hisotryDbid);}

        @Override
        public int insertHistoryTask(List list) throws Exception {
            return getHistoryTaskRepository().insert(list);
        }

        /**
         * Queries the process's done-task table in the default database first. Only when that
         * returns null or nothing does it fall back to the history database. A failure is printed
         * and rethrown as AppException.
         */
        @Override
        public List<HistoryTaskInfo> getHistoryTaskInfos(ProcessInfo process, Map<String, Object> args) {
            try {
                List<HistoryTaskInfo> historyTasks = getHistoryTaskRepository().executeSelectList(HistoryTaskInfo.class, process.getTaskDoneTable(), args, null, null, true);
                if(historyTasks == null || historyTasks.isEmpty())
                {
                     historyTasks = getHistoryDataCommonRepository(process.getHisTaskDBID()).executeSelectList(HistoryTaskInfo.class, process.getTaskDoneTable(), args, null, null, true);
                }
                return historyTasks;
            } catch (Exception e) {
                e.printStackTrace();
                throw new AppException(e);
            }
        }

        @Override
        public void update(UpdateList updateList) throws Exception {
        }

        /**
         * Filters only by INSTANCEID and passes no process-specific table name. A failure is
         * printed and null is returned.
         */
        @Override
        public List<TaskDoneInfo> getDoneTaskByInstanceId(String instanceId) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("INSTANCEID", instanceId);
            try {
                return getTaskInfoRepository().executeSelectList(TaskDoneInfo.class, condition, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int insertTask(List list) throws Exception {
            return getTaskInfoRepository().insert(list);
        }

        @Override
        public int updateTask(List list) throws Exception {
            return getTaskInfoRepository().update(list);
        }

        /**
         * For each task, loads its TaskUserInfo rows, sets the task-user table of the task's
         * process on each row, and deletes them one at a time; the tasks are then deleted in a
         * single call. Every element must be a TaskInfo, or the cast throws ClassCastException,
         * and it must reach its ProcessInfo through getInstance().
         */
        @Override
        public int deleteTask(List list) throws Exception {
            for (Object ti : list) {
                TaskInfo task = (TaskInfo) TaskInfo.class.cast(ti);
                List<TaskUserInfo> users = getTaskUserInfoRepository().getByTaskInfo(task);

                String taskUserTable = task.getInstance().getProcessInfo().getTaskUserTable();
                if (users != null && users.size() > 0) {
                    for (TaskUserInfo taskUser : users) {
                        taskUser.set_TableName(taskUserTable);
                        getTaskUserInfoRepository().delete(taskUser);
                    }
                }
            }
            return getTaskInfoRepository().delete(list);
        }

        @Override
        public int insertTaskDone(List list) throws Exception {
            return getTaskDoneInfoRepository().insert(list);
        }

        @Override
        public int updateTaskDone(List list) throws Exception {
            return getTaskDoneInfoRepository().update(list);
        }

        @Override
        public int deleteTaskDone(List list) throws Exception {
            return getTaskDoneInfoRepository().delete(list);
        }

        /**
         * Resolves the to-do table for the process through ITaskService, reads the task and
         * attaches its task users. Any failure is thrown as AppException.
         */
        @Override
        public TaskInfo getTaskById(String taskId, String processId) {
            ITaskService taskService = ServiceContext.find(ITaskService.class);
            String tableName = taskService.getTodoTaskTableName(processId);
            try {
                TaskInfo tkinfo = getTaskInfoRepository().getById(TaskInfo.class, tableName, taskId);
                if (tkinfo != null) {
                    List<TaskUserInfo> users = getTaskUserInfoRepository().getByTaskInfo(tkinfo);
                    tkinfo.setTaskUsers(users);
                }
                return tkinfo;
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        @Override
        public int insertTaskUserInfo(List list) throws Exception {
            return getTaskUserInfoRepository().insert(list);
        }

        @Override
        public int updateTaskUserInfo(List list) throws Exception {
            return getTaskUserInfoRepository().update(list);
        }

        @Override
        public int deleteTaskUserInfo(List list) throws Exception {
            return getTaskUserInfoRepository().delete(list);
        }

        /**
         * With split tables, it selects by the condition map from the process's to-do table,
         * ordered by TASKID descending. Otherwise it builds a WHERE clause from the map and
         * appends TASKSTATUS in (0,1). Example: {INSTANCEID: "i1"} produces select * from <table>
         * where <INSTANCEID clause> and TASKSTATUS in (0,1). Failures are thrown as AppException.
         */
        @Override
        public List<TaskInfo> getTasks(Map<String, Object> conditon, String processId) {
            ITaskService taskService = ServiceContext.find(ITaskService.class);
            String tableName = taskService.getTodoTaskTableName(processId);
            try {
                List<TaskInfo> taskInfos = null;
                if (taskService.isSplitTaskTable()) {
                    taskInfos = getTaskInfoRepository().executeSelectList(TaskInfo.class, tableName, conditon, null, "TASKID desc", true);
                } else {
                    String where = getTaskInfoRepository().buildWhereFieldSql(conditon);
                    String sql = String.format("select * from %s where %s and TASKSTATUS in (0,1)", tableName, where);
                    taskInfos = getTaskInfoRepository().executeSelectSqlList(sql, conditon, TaskInfo.class);
                }
                return taskInfos;
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        /**
         * Same split as getTasks, but the shared-table query filters on TASKSTATUS=2. Each result
         * gets the table it was read from. A failure is logged and null is returned instead of
         * being thrown.
         */
        @Override
        public List<TaskDoneInfo> getTaskDones(Map<String, Object> args, String processId) {
            ITaskService taskService = ServiceContext.find(ITaskService.class);
            String tableName = taskService.getTaskDoneTableName(processId);
            try {
                List<TaskDoneInfo> taskDoneInfos = null;
                if (taskService.isSplitTaskTable()) {
                    taskDoneInfos = getTaskDoneInfoRepository().executeSelectList(TaskDoneInfo.class, tableName, args, null, "TASKID desc", true);
                } else {
                    String where = getTaskInfoRepository().buildWhereFieldSql(args);
                    String sql = String.format("select * from %s where %s and TASKSTATUS=2", tableName, where);
                    taskDoneInfos = getTaskInfoRepository().executeSelectSqlList(sql, args, TaskDoneInfo.class);
                }
                if (taskDoneInfos != null)
                    taskDoneInfos.forEach(t -> {
                        t.set_TableName(tableName);
                    });
                return taskDoneInfos;
            } catch (Exception e) {
                Logger.error(getClass(), e);
                return null;
            }
        }

        /**
         * Reads from the process's done-task table and records that table name on the result, as
         * getTaskDones does for lists.
         */
        @Override
        public TaskDoneInfo getTaskDoneInfoById(String taskId, String processId) {

            ITaskService taskService = ServiceContext.find(ITaskService.class);
            String tableName = taskService.getTaskDoneTableName(processId);
            TaskDoneInfo taskDoneInfo = getTaskDoneInfoRepository().getById(TaskDoneInfo.class, tableName, taskId);
            if (taskDoneInfo != null)
                taskDoneInfo.set_TableName(tableName);
            return taskDoneInfo;
        }

        @Override
        public int updateTask(List list, List<String> fields) throws Exception {
            return getTaskInfoRepository().update(list, fields);
        }

        @Override
        public int updateTaskDone(List list, List<String> fields) throws Exception {
            return getTaskDoneInfoRepository().update(list, fields);
        }

        @Override
        public int updateTaskUserInfo(List list, List<String> fields) throws Exception {
            return getTaskUserInfoRepository().update(list, fields);
        }

        /**
         * This and the two reminder queries below take the reference time from the caller and pass
         * it on unchanged to the task repository.
         */
        @Override
        public List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date now) throws Exception {
            return getTaskInfoRepository().getNeedCalculdateDueDayWorkItems(now);
        }

        @Override
        public List<TaskInfo> getAutoRemindWorkItems(Date now) throws Exception {
            return getTaskInfoRepository().getAutoRemindWorkItems(now);
        }

        @Override
        public List<TaskInfo> getExpiredRemindWorkItems(Date now) throws Exception {
            return getTaskInfoRepository().getExpiredRemindWorkItems(now);
        }

        @Override
        public List<TaskUserInfo> getTaskUserByProcessInfo(ProcessInfo process, String userid) throws Exception {
            return getTaskUserInfoRepository().getByProcessInfo(process, userid);
        }

        /**
         * Reassigns task-user entries within the process from quitManId to newManId and returns
         * the repository's count.
         */
        @Override
        public int transferTaskToUser(ProcessInfo process, String newManId, String quitManId) throws Exception {
            return getTaskUserInfoRepository().transferTask(process, newManId, quitManId);
        }
    }
}
