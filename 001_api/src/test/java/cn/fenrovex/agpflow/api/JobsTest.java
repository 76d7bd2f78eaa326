/*
 * Fires each scheduled job and activity timer once through the program's own Quartz scheduler, and
 * checks the database effects. The definitions are built once per class (PER_CLASS allows a
 * non-static @BeforeAll). There are five flows over entity JOBS_E, each varying the approval node
 * or adding a node 2. Each test creates a fresh JOBS_BIZ record, starts a flow over HTTP, and then
 * calls fire. fire adds the job under a cron that never comes due during the run when it is not
 * scheduled yet, triggers it, and waits on a job listener until the run has finished. Timers
 * created by the engine are found by reading "TimerId" from the instance's STATE JSON.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.jobs.AutoCalculateDueDayJob;
import cn.fenrovex.agpflow.engine.jobs.AutoRemindJob;
import cn.fenrovex.agpflow.engine.jobs.AutoStartWorkflowJob;
import cn.fenrovex.agpflow.engine.jobs.AutoSubmitTaskJob;
import cn.fenrovex.agpflow.engine.jobs.AutoTransferHistoryDataJob;
import cn.fenrovex.agpflow.engine.jobs.AutoTransferHistoryDataJobArg;
import cn.fenrovex.agpflow.engine.jobs.DelayActivityJob;
import cn.fenrovex.agpflow.engine.jobs.ExpiredRemindJob;
import cn.fenrovex.agpflow.engine.jobs.SendEmailJob;
import cn.fenrovex.agpflow.engine.jobs.WorkFlowJob;
import cn.fenrovex.agpflow.engine.service.IJobScheduler;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;

/** Scheduled jobs and activity timers, each fired once through the program's Quartz scheduler. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JobsTest extends FlowTestSupport {
    /**
     * The scheduler the program itself uses, so jobs fired here run with the program's own job
     * setup.
     */
    @Autowired
    Scheduler scheduler;
    @Autowired
    IJobScheduler jobs;

    /** Definitions JOBS_P<x>: start(1) -> [node 2] -> approval (3, approver = record's APPROVER) -> end (4). */
    static void process(String p, String node2, String approveCols, String approveVals) {
        // t expands to "'p','p_D'", the process and definition columns used in every node and line
        // row.
        String d = p + "_D", t = "'" + p + "','" + d + "'";
        sql("DELETE FROM SYS_WFNODE WHERE PROCESSID='" + p + "'", "DELETE FROM SYS_WFFLOWLINE WHERE PROCESSID='" + p + "'",
            "MERGE INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION)"
                + " KEY(PROCESSID) VALUES ('" + p + "','" + p + "','" + p + "','APP1','JOBS_E','" + d + "','" + d + "',0)",
            "MERGE INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID)"
                + " KEY(PROCESSDEFINITIONID) VALUES ('" + d + "','" + p + "',4,1,1,1,'APP1')",
            "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT"
                + approveCols + ") VALUES ('" + p + "_3'," + t + ",'3','Approve',2,0,'APP1',0,0,9,9" + approveVals + ")",
            "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT, INTERVALUNIT, EXECINTERVAL)"
                + " VALUES ('" + p + "_1'," + t + ",'1','Start',1,0,'APP1',0,0,9,9,null,null), ('" + p + "_4'," + t + ",'4','End',100,0,'APP1',0,0,9,9,null,null)"
                + (node2 == null ? "" : ", ('" + p + "_2'," + t + ",'2','Wait'," + node2 + ")"),
            "INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES "
                + (node2 == null ? "('" + p + "_L1'," + t + ",'L1','go','1','3',1,0,0,1,'APP1')"
                    : "('" + p + "_L1'," + t + ",'L1','go','1','2',1,0,0,1,'APP1'), ('" + p + "_L2'," + t + ",'L2','go','2','3',1,0,0,1,'APP1')")
                + ", ('" + p + "_L3'," + t + ",'L3','ok','3','4',1,0,0,1,'APP1')",
            "MERGE INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID)"
                + " KEY(NODEDEALERID) VALUES ('" + p + "_ND','" + p + "_3'," + "'" + p + "','3','" + d + "','Approver',5,'APPROVER',0,'APP1')");
    }

    @BeforeAll
    void definitions() {
        sql("CREATE TABLE IF NOT EXISTS JOBS_BIZ (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(50), DUEMIN int, AUTOOK int)",
            "MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) KEY(ENTITYID) VALUES ('JOBS_E','JOBS','JOBS_BIZ','ID','TITLE','CODE')",
            "MERGE INTO SYS_USERS (USERID, USERNAME, DEPARTID, WORKNO, EMAIL) KEY(USERID) VALUES ('JOBS_u1','Starter','D1','901','u1@jobs.test'), ('JOBS_u2','Boss','D1','902','u2@jobs.test')",
            "MERGE INTO SYS_UISQL KEY(SQLID) VALUES ('JOBS_AUTOOK', 'AUTOOK = 1')");
        // The system calendar is added only if none exists, since HostsMessagesTest may already
        // have inserted one.
        if (((Number) scalar("select count(*) from SYS_WFCALENDAR where ISSYSTEM = 1")).intValue() == 0)
            sql("INSERT INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) VALUES ('JOBS_CAL','SystemCalendar','System',1,8,"
                + "'<business-calendar hoursperday=\"8\"><monday " + CalendarTest.WEEKDAY + "<tuesday " + CalendarTest.WEEKDAY + "<wednesday " + CalendarTest.WEEKDAY
                + "<thursday " + CalendarTest.WEEKDAY + "<friday " + CalendarTest.WEEKDAY + "</business-calendar>', CURRENT_TIMESTAMP)");
        // JOBS_PT and JOBS_PG give the approval WARNDELAY 1, the limit setting 'DUEMIN' and
        // AUTOGOAFTERDELAY 1. Records with DUEMIN 0 and 100000 then behave differently in the
        // due-day test.
        process("JOBS_PT", null, ", WARNDELAY, TIMELIMITSQLID, AUTOGOAFTERDELAY", ", 1, 'DUEMIN', 1");
        process("JOBS_PG", null, ", WARNDELAY, TIMELIMITSQLID, AUTOGOAFTERDELAY", ", 1, 'DUEMIN', 1");
        // In JOBS_GROUPS, the first statement yields two groups, G1 and G2. The second picks the
        // user per group through @@PAM_WFGROUPID@@: JOBS_u1 for G1, JOBS_u2 otherwise. Switching
        // JOBS_PG's dealer to type 3 with this SQL gives its approval two tasks.
        sql("MERGE INTO SYS_UISQL KEY(SQLID) VALUES ('JOBS_GROUPS', 'select ''G1'' GID, ''One'' GNAME from SYS_USERS where USERID = ''JOBS_u1'' union select ''G2'', ''Two'' from SYS_USERS where USERID = ''JOBS_u1'';"
                + "select USERID from SYS_USERS where USERID = case when ''@@PAM_WFGROUPID@@'' = ''G1'' then ''JOBS_u1'' else ''JOBS_u2'' end')",
            "UPDATE SYS_WFNODEDEALER SET DEALERTYPE = 3, DEALERIDS = 'JOBS_GROUPS' WHERE NODEDEALERID = 'JOBS_PG_ND'");
        process("JOBS_PH", null, "", "");
        // JOBS_PH moves finished instances older than 1 day into the HistoryDatabase; the transfer
        // test relies on this.
        sql("UPDATE SYS_WFPROCESS SET CANDUMPDAYS = 1, WHENDUMP = '02:30', HISTASKDBID = 'HistoryDatabase' WHERE PROCESSID = 'JOBS_PH'");
        // JOBS_PD's node 2 gets TYPEID 15 and INTERVALUNIT 4 with EXECINTERVAL 1. It holds the
        // flow until its timer fires, as the delay test checks.
        process("JOBS_PD", "15,0,'APP1',0,0,9,9,4,1", "", "");
        // JOBS_PA's approval gets AUTOCOMMIT 1 with the condition SQL JOBS_AUTOOK, defined above
        // as 'AUTOOK = 1'.
        process("JOBS_PA", null, ", AUTOCOMMIT, AUTOCOMMITIFID", ", 1, 'JOBS_AUTOOK'");
    }

    /** A business record of JOBS_BIZ, new on each run (a record's open instance would be reused); returns its id. */
    static String record(String name, int dueMinutes, int autoOk) {
        // The nanoTime suffix in base 36 makes each id unique across runs of the same test, so an
        // earlier run's open instance is never reused. The approver is always JOBS_u2.
        String id = name + "_" + Long.toString(System.nanoTime(), 36);
        sql("INSERT INTO JOBS_BIZ VALUES ('" + id + "','" + id + "','Record " + id + "','JOBS_u2'," + dueMinutes + "," + autoOk + ")");
        return id;
    }

    /** Starts process p for the record; returns the instance id. */
    String start(String p, String recordId) {
        JSONObject r = post("startworkflow", "{\"flowId\":\"" + p + "\",\"resInsId\":\"" + recordId + "\",\"userId\":\"JOBS_u1\"}");
        assertEquals(1, r.getIntValue("status"), r.toJSONString());
        return r.getJSONObject("data").getString("instanceId");
    }

    /** Runs the job once as its trigger would: fired now under name (scheduled for the run if not yet) and awaited. */
    void fire(String name, Class<? extends Job> type, Map<String, Object> data) throws Exception {
        // The key's group is the job class's name; onlyEnabledJobs builds job and trigger keys the
        // same way when it checks the scheduler.
        JobKey key = JobKey.jobKey(name, type.getName());
        boolean added = !scheduler.checkExists(key);
        if (added)
            jobs.addJob(name, type, "0 0 0 1 1 ? 2099", data);
        CountDownLatch done = new CountDownLatch(1);
        // The listener is registered before triggering and matches only this key. This way the
        // latch cannot miss a run that ends before await starts.
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            public String getName() { return "JOBS_" + name; }
            public void jobWasExecuted(JobExecutionContext c, JobExecutionException e) { done.countDown(); }
        }, KeyMatcher.keyEquals(key));
        scheduler.triggerJob(key);
        // Waits up to 60 seconds; a run that never finishes fails the test with the job's name.
        assertTrue(done.await(60, TimeUnit.SECONDS), name);
        scheduler.getListenerManager().removeJobListener("JOBS_" + name);
        // Only a job added here is removed. Timers the engine scheduled itself stay, as do jobs
        // that already existed.
        if (added)
            jobs.removeJob(name, type);
    }

    /** The one STATE id the instance's JSON holds under name, e.g. its timer's "TimerId". */
    static String stateId(String ins, String name) {
        String state = String.valueOf(scalar("select STATE from SYS_WFINSTANCESTATE where INSTANCEID='" + ins + "'"));
        // Finds `"name":"` and starts after it: the length of the name plus 4 for the three quotes
        // and the colon. For "TimerId", `"TimerId":"` is 11 characters, so a STATE of
        // {"TimerId":"abc"} yields abc, read up to the next quote.
        int at = state.indexOf("\"" + name + "\":\"") + name.length() + 4;
        return state.substring(at, state.indexOf('"', at));
    }

    static Object taskCol(String ins, String col) {
        return scalar("select " + col + " from SYS_WFTASK where INSTANCEID='" + ins + "'");
    }

    static int instanceStatus(String ins) {
        return ((Number) scalar("select STATUSID from SYS_WFINSTANCE where INSTANCEID='" + ins + "'")).intValue();
    }

    /** Makes the instance's task due a reminder: flag on and next time passed, in its row and in the instance STATE. */
    static void dueReminder(String ins, String flag, String next) {
        // Sets the flag column to 1 and the next-time column to a past timestamp in SYS_WFTASK.
        // The same change is written into the STATE JSON by replacing `"flag":0` with the flag at
        // 1 followed by the next time.
        sql("UPDATE SYS_WFTASK SET " + flag.toUpperCase() + "=1, " + next.toUpperCase() + "=TIMESTAMP '2000-01-01 00:00:00' WHERE INSTANCEID='" + ins + "'",
            "UPDATE SYS_WFINSTANCESTATE SET STATE=REPLACE(STATE,'\"" + flag + "\":0','\"" + flag + "\":1,\"" + next + "\":\"2000-01-01 00:00:00.000\"') WHERE INSTANCEID='" + ins + "'");
        // Clears the engine cache region named "String" after the direct SQL changes.
        ServiceContext.getEngine().bussDataService().cacheDataService().clear(String.class.getSimpleName());
    }

    @Test
    void onlyEnabledJobsAreScheduledUnderTheirCron() throws Exception {
        List<String> names = new ArrayList<>();
        // No WorkFlowJob may be scheduled yet: a job is expected in the scheduler only after
        // registerTimer is called.
        for (WorkFlowJob job : ServiceContext.findList(WorkFlowJob.class)) {
            names.add(job.getJobName());
            assertFalse(scheduler.checkExists(JobKey.jobKey(job.getJobName(), job.getClass().getName())), job.getJobName());
        }
        assertTrue(names.containsAll(Arrays.asList("AutoCalculateDueDayJob", "AutoRemindJob", "ExpiredRemindJob", "AutoStartWorkflowJob", "SendEmailJob")), names.toString());
        WorkFlowJob job = ServiceContext.find(AutoStartWorkflowJob.class);
        ServiceContext.getEngine().schedulerService().registerTimer(job);
        TriggerKey key = TriggerKey.triggerKey(job.getJobName(), AutoStartWorkflowJob.class.getName());
        // Registering AutoStartWorkflowJob is expected to create a trigger firing every 5 minutes;
        // unregistering removes it again.
        assertEquals("0 0/5 * * * ?", ((CronTrigger) scheduler.getTrigger(key)).getCronExpression());
        ServiceContext.getEngine().schedulerService().unRegisterTimer(job);
        assertFalse(scheduler.checkExists(key));
    }

    @Test
    void dueDayJobExpiresAndAutoCompletesOnlyTasksPastTheirDueTime() throws Exception {
        // "due" has a limit of 0 and is past due at once, while "later" has 100000 and is far from
        // due. One run of the job is expected to leave the first task at DUEDAYSTATUS 3 with its
        // instance done (status 4), and the second at 1 with its instance still at 2.
        String due = start("JOBS_PT", record("JOBS_R_DUE", 0, 0)), later = start("JOBS_PT", record("JOBS_R_LATER", 100000, 0));
        fire("AutoCalculateDueDayJob", AutoCalculateDueDayJob.class, null);
        assertEquals(3, ((Number) taskCol(due, "DUEDAYSTATUS")).intValue());
        assertEquals(4, instanceStatus(due));
        assertEquals(1, ((Number) taskCol(later, "DUEDAYSTATUS")).intValue());
        assertEquals(null, taskCol(later, "DUEDAYCALCULATETIME"));
        assertEquals(2, instanceStatus(later));
        String groups = start("JOBS_PG", record("JOBS_R_GROUPS", 0, 0));
        // Exactly one row must change: JOBS_u2's task in the group flow, whose next calculation is
        // pushed far ahead. After the job runs, the instance is still expected to finish with no
        // task at status 0 or 1.
        assertEquals(1, db().executeUpdate("update SYS_WFTASK set DUEDAYNEXTCALCULATETIME = TIMESTAMP '2099-01-01 00:00:00' where INSTANCEID='" + groups + "' and TASKID in (select TASKID from SYS_WFTASKUSER where USERID = 'JOBS_u2')", null));
        fire("AutoCalculateDueDayJob", AutoCalculateDueDayJob.class, null);
        assertEquals(4, instanceStatus(groups));
        assertEquals(0L, scalar("select count(*) from SYS_WFTASK where TASKSTATUS in (0,1) and INSTANCEID='" + groups + "'"));
    }

    @Test
    void autoRemindJobRemindsTasksDueAReminder() throws Exception {
        String ins = start("JOBS_PT", record("JOBS_R_REMIND", 100000, 0));
        // Both the task row and the STATE JSON are patched, and the job is expected to count one
        // reminder in STATE.
        dueReminder(ins, "EnableRemind", "NextRemindOn");
        fire("AutoRemindJob", AutoRemindJob.class, null);
        assertTrue(String.valueOf(scalar("select STATE from SYS_WFINSTANCESTATE where INSTANCEID='" + ins + "'")).contains("\"RemindCount\":1"));
    }

    @Test
    void expiredRemindJobRemindsExpiredTasks() throws Exception {
        String ins = start("JOBS_PT", record("JOBS_R_EXPREMIND", 100000, 0));
        dueReminder(ins, "EnableExpiredRemind", "NextExpiredRemindOn");
        fire("ExpiredRemindJob", ExpiredRemindJob.class, null);
        assertEquals(1, ((Number) taskCol(ins, "EXPIREDREMINDCOUNT")).intValue());
    }

    @Test
    void autoStartJobStartsQueuedRecords() throws Exception {
        String rec = record("JOBS_R_AUTO", 100000, 0);
        // The queue row is deleted first so its fixed key can be inserted again on each run.
        // FLAGID 1 is expected to become 2, with INSTANCEID pointing at an instance for this
        // record that has StartType 1 in its STATE.
        sql("DELETE FROM SYS_WFINSSTART WHERE INSSTARTID='JOBS_S1'",
            "INSERT INTO SYS_WFINSSTART (INSSTARTID, PROCESSID, RESINSID, USERID, TYPEID, FLAGID, DATAVERSION) VALUES ('JOBS_S1','JOBS_PT','" + rec + "','JOBS_u1',0,1,'v1')");
        fire("AutoStartWorkflowJob", AutoStartWorkflowJob.class, null);
        Map<String, Object> row = rows("select FLAGID, INSTANCEID from SYS_WFINSSTART where INSSTARTID='JOBS_S1'").get(0);
        assertEquals(2, ((Number) row.get("FLAGID")).intValue(), row.toString());
        assertEquals(rec, scalar("select RECORDID from SYS_WFINSTANCE where INSTANCEID='" + row.get("INSTANCEID") + "'"));
        assertTrue(String.valueOf(scalar("select STATE from SYS_WFINSTANCESTATE where INSTANCEID='" + row.get("INSTANCEID") + "'")).contains("\"StartType\":1"));
    }

    @Test
    void sendEmailJobSendsQueuedMailAndMarksAFailedSend() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        // The mail job reads the plain "smtp.smtpPort" property, unlike the APP1-scoped property
        // in HostsMessagesTest.
        System.setProperty("smtp.smtpPort", String.valueOf(smtp.getSmtp().getPort()));
        try {
            // JOBS_M1 goes to a valid address and is expected to reach status 3. JOBS_M2's
            // receiver "not an address" is expected to give status 4 with a NOTE, without stopping
            // the send of M1.
            sql("DELETE FROM SYS_WFEMAIL WHERE EMAILID LIKE 'JOBS_%'",
                "INSERT INTO SYS_WFEMAIL (EMAILID, STATUSID, TOUSERS, SUBJECT, CONTENT, FROMEMAIL, FROMACCOUNT, FROMPASSWORD, DATAVERSION) VALUES "
                    + "('JOBS_M1',1,'u2@jobs.test','JOBS hello','<b>hi</b>','u1@jobs.test','u1','pw','v1'), ('JOBS_M2',1,'not an address','JOBS bad','x','u1@jobs.test','u1','pw','v1')");
            fire("SendEmailJob", SendEmailJob.class, null);
            assertEquals(3, ((Number) scalar("select STATUSID from SYS_WFEMAIL where EMAILID='JOBS_M1'")).intValue());
            assertEquals("JOBS hello", smtp.getReceivedMessagesForDomain("jobs.test")[0].getSubject());
            assertEquals(4, ((Number) scalar("select STATUSID from SYS_WFEMAIL where EMAILID='JOBS_M2'")).intValue());
            assertNotNull(scalar("select NOTE from SYS_WFEMAIL where EMAILID='JOBS_M2'"));
        } finally {
            System.clearProperty("smtp.smtpPort");
            smtp.stop();
        }
    }

    @Test
    void transferJobMovesOldFinishedInstancesToHistory() throws Exception {
        String ins = start("JOBS_PH", record("JOBS_R_HIS", 100000, 0));
        String task = String.valueOf(taskCol(ins, "TASKID"));
        assertEquals(1, post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"JOBS_PH\",\"userId\":\"JOBS_u2\"}").getIntValue("status"));
        // The instance is finished by the submit above, then dated far back so it is older than
        // JOBS_PH's 1-day limit.
        sql("UPDATE SYS_WFINSTANCE SET COMPLETEDON = TIMESTAMP '2000-01-01 00:00:00' WHERE INSTANCEID='" + ins + "'");
        AutoTransferHistoryDataJobArg arg = new AutoTransferHistoryDataJobArg();
        arg.setProcessId("JOBS_PH");
        // The argument is passed in the job data under the key "args". The instance is expected to
        // leave the Default database and appear in HistoryDatabase with status 4.
        fire("JOBS_transfer", AutoTransferHistoryDataJob.class, Collections.singletonMap("args", arg));
        assertEquals(0, ((Number) scalar("select count(*) from SYS_WFINSTANCE where INSTANCEID='" + ins + "'")).intValue());
        assertEquals(4, ((Number) IDBFactory.createDataBase("HistoryDatabase").executeScalar("select STATUSID from SYS_WFINSTANCE where INSTANCEID='" + ins + "'", null)).intValue());
    }

    @Test
    void delayTimerContinuesTheFlowWhenItFires() throws Exception {
        String ins = start("JOBS_PD", record("JOBS_R_DELAY", 100000, 0));
        // No task exists yet because the flow waits at node 2; once its timer fires, a task for
        // the approval at activity 3 is expected.
        assertEquals(null, taskCol(ins, "TASKID"));
        fire(stateId(ins, "TimerId"), DelayActivityJob.class, null);
        assertEquals("3", taskCol(ins, "ACTIVITYID"));
    }

    @Test
    void autoSubmitTimerSubmitsOnlyWhenItsConditionHolds() throws Exception {
        // Both instances have an auto-submit timer. Only the one whose record has AUTOOK 1 is
        // expected to complete (status 4); the other stays open at 2.
        String yes = start("JOBS_PA", record("JOBS_R_AS1", 100000, 1)), no = start("JOBS_PA", record("JOBS_R_AS0", 100000, 0));
        fire(stateId(yes, "TimerId"), AutoSubmitTaskJob.class, null);
        fire(stateId(no, "TimerId"), AutoSubmitTaskJob.class, null);
        assertEquals(4, instanceStatus(yes));
        assertEquals(2, instanceStatus(no));
    }

    @Test
    void timersReplayedAtStartAreScheduledAgain() throws Exception {
        String ins = start("JOBS_PA", record("JOBS_R_REPLAY", 100000, 0)), timer = stateId(ins, "TimerId");
        // The timer is removed from the scheduler while its instance stays open, so only
        // initTimers can bring it back.
        jobs.removeJob(timer, AutoSubmitTaskJob.class);
        // The static list initApps in ExecuteService is emptied through reflection before
        // initTimers is called, so the call runs as it does at program start.
        java.lang.reflect.Field started = cn.fenrovex.agpflow.engine.core.ExecuteService.class.getDeclaredField("initApps");
        started.setAccessible(true);
        ((List<?>) started.get(null)).clear();
        ServiceContext.getEngine().executeService().initTimers();
        JobKey key = JobKey.jobKey(timer, AutoSubmitTaskJob.class.getName());
        // Polls up to 100 times at 100 ms, about 10 seconds, in case the job is scheduled after
        // initTimers returns.
        for (int i = 0; i < 100 && !scheduler.checkExists(key); i++)
            Thread.sleep(100);
        assertTrue(scheduler.checkExists(key));
        // Scheduling the timer again must not submit the task: the instance is expected to stay at
        // status 2.
        assertEquals(2, instanceStatus(ins));
    }
}
