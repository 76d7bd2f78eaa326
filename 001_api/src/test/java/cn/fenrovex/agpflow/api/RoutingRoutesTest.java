/*
 * Drives the task-routing routes on one linear process: return, withdraw, reassign, goto,
 * run-activity, cancel, transfer, co-tasks and server actions. A direct FlowService check covers
 * the refusal rules. @BeforeAll deletes ROUTE_P runtime rows and upserts the definition, users and
 * calendar with MERGE ... KEY, so repeated runs keep one copy of each. Each test makes a business
 * record with a random id, starts an instance at activity 2 with started(), and reads results
 * through open(). open() renders each open task as activity/taskType/user in creation order. A
 * record's B_USER column chooses who handles activity 3, while A_USER is always ROUTE_a.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.core.RecordingActsCallService;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agpflow.apicore.FlowService;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WithdrawTaskArg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/** Task routing on ROUTE_P: start(1) -> manual A(2, user in A_USER) -> manual B(3, user in B_USER) -> end(4). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RoutingRoutesTest extends FlowTestSupport {
    /**
     * The flowServiceImpl bean, called directly in rulesRefuseAndLeaveTheTasks so the thrown
     * exception chain can be inspected instead of an HTTP status.
     */
    @Autowired
    @Qualifier("flowServiceImpl")
    FlowService flow;

    /** The README's system calendar (shared row CAL1), one working day of it. */
    static final String WEEK = "<D hours=\"9:00 - 12:00 and 13:00 - 18:00\"/>";

    /**
     * Allowed as an instance method because of the PER_CLASS lifecycle.
     */
    @BeforeAll
    void definition() {
        // The task-user and activity-instance deletes find their rows through SYS_WFINSTANCE, so
        // they run before that table is cleared. ROUTE_BIZ rows are never deleted; the random
        // record ids keep runs apart.
        sql("delete from SYS_WFTASKUSER where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID = 'ROUTE_P')",
            "delete from SYS_WFTASK where PROCESSID = 'ROUTE_P'",
            "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID = 'ROUTE_P')",
            "delete from SYS_WFINSTANCESTATE where ENTITYID = 'ROUTE_E'",
            "delete from SYS_WFINSTANCE where PROCESSID = 'ROUTE_P'",
            "MERGE INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION)"
                + " KEY(PROCESSID) VALUES ('ROUTE_P','ROUTE','Routing','APP1','ROUTE_E','ROUTE_D','ROUTE_D',0)",
            "MERGE INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID)"
                + " KEY(PROCESSDEFINITIONID) VALUES ('ROUTE_D','ROUTE_P',4,1,1,1,'APP1')",
            "MERGE INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT,"
                + " COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) KEY(NODEID) VALUES"
                + " ('ROUTE_N1','ROUTE_P','ROUTE_D','1','Start',1,0,0,0,0,0,0,0,'APP1',10,10,40,40),"
                + " ('ROUTE_N2','ROUTE_P','ROUTE_D','2','A',2,0,0,0,0,0,0,0,'APP1',110,10,80,40),"
                + " ('ROUTE_N3','ROUTE_P','ROUTE_D','3','B',2,0,0,0,0,0,0,0,'APP1',230,10,80,40),"
                + " ('ROUTE_N4','ROUTE_P','ROUTE_D','4','End',100,0,0,0,0,0,0,0,'APP1',350,10,40,40)",
            "MERGE INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT,"
                + " ASKLABEL, LINEORDER, APPID) KEY(FLOWLINEID) VALUES ('ROUTE_L1','ROUTE_P','ROUTE_D','ROUTE_L1','a','1','2',1,0,0,1,'APP1'),"
                + " ('ROUTE_L2','ROUTE_P','ROUTE_D','ROUTE_L2','b','2','3',1,0,0,1,'APP1'), ('ROUTE_L3','ROUTE_P','ROUTE_D','ROUTE_L3','e','3','4',1,0,0,1,'APP1')",
            "MERGE INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID)"
                + " KEY(NODEDEALERID) VALUES ('ROUTE_ND2','ROUTE_N2','ROUTE_P','2','ROUTE_D','A',5,'A_USER',0,'APP1'),"
                + " ('ROUTE_ND3','ROUTE_N3','ROUTE_P','3','ROUTE_D','B',5,'B_USER',0,'APP1')",
            "MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME)"
                + " KEY(ENTITYID) VALUES ('ROUTE_E','Routing','ROUTE_BIZ','ID','TITLE','CODE')",
            "MERGE INTO SYS_USERS (USERID, USERNAME, DEPARTID, WORKNO) KEY(USERID) VALUES ('ROUTE_start','Starter','ROUTE_D1','701'),"
                + " ('ROUTE_a','A user','ROUTE_D1','702'), ('ROUTE_b','B user','ROUTE_D1','703'), ('ROUTE_c','C user','ROUTE_D1','704'), ('ROUTE_q','Leaver','ROUTE_D1','705')",
            "MERGE INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) KEY(CALENDARID)"
                + " VALUES ('CAL1','SystemCalendar','System',1,8,'<business-calendar hoursperday=\"8\">" + WEEK.replace("D", "monday")
                + WEEK.replace("D", "tuesday") + WEEK.replace("D", "wednesday") + WEEK.replace("D", "thursday") + WEEK.replace("D", "friday")
                + "</business-calendar>', CURRENT_TIMESTAMP)",
            "CREATE TABLE IF NOT EXISTS ROUTE_BIZ (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), A_USER varchar(50), B_USER varchar(50))");
    }

    /** A new business record whose step B goes to bUser; answers its id. */
    static String record(String bUser) {
        // substring(6, 12) skips the ROUTE_ prefix and takes the first six characters of the UUID
        // for the code, so ROUTE_3f2a9c... becomes C-3f2a9c.
        String rec = "ROUTE_" + UUID.randomUUID();
        sql("insert into ROUTE_BIZ values ('" + rec + "','C-" + rec.substring(6, 12) + "','Routing " + rec + "','ROUTE_a','" + bUser + "')");
        return rec;
    }

    /** Starts an instance on a new record (at A); answers its instance id. */
    String started(String bUser) {
        // Starting as ROUTE_start opens the first task at A for ROUTE_a.
        JSONObject r = ok("startworkflow", "{flowId:'ROUTE_P',resInsId:'" + record(bUser) + "',userId:'ROUTE_start'}");
        return r.getJSONObject("data").getString("instanceId");
    }

    /**
     * Fails with the route name and the response unless status is 1, otherwise answers the
     * response.
     */
    JSONObject ok(String route, String json) {
        JSONObject r = post(route, json);
        assertEquals(1, r.getIntValue("status"), route + " " + r);
        return r;
    }

    /** Open tasks of the instance, oldest first: ACTIVITYID, TASKTYPE, TASKID, USERID. */
    static List<Map<String, Object>> todo(String ins) {
        // Because of the join, a task with several users yields one row per user. Task statuses 0
        // and 1 count as open. The id is bound as the named parameter I.
        return db().selectMaps("select t.ACTIVITYID, t.TASKTYPE, t.TASKID, u.USERID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID"
            + " where t.INSTANCEID = :I and t.TASKSTATUS in (0,1) order by t.CREATEDON", Collections.singletonMap("I", ins));
    }

    /**
     * Only the id value is bound; table, column and key name are concatenated, so they must come
     * from the test itself.
     */
    static Object col(String table, String column, String key, String id) {
        return db().executeScalar("select " + column + " from " + table + " where " + key + " = :I", Collections.singletonMap("I", id));
    }

    static String task(String ins, int i) {
        return (String) todo(ins).get(i).get("TASKID");
    }

    /** "activity/taskType/user" of each open task. */
    static List<String> open(String ins) {
        List<String> r = new ArrayList<>();
        for (Map<String, Object> t : todo(ins))
            r.add(t.get("ACTIVITYID") + "/" + t.get("TASKTYPE") + "/" + t.get("USERID"));
        return r;
    }

    /** A submitted by ROUTE_a: answers B's task id. */
    String atB(String ins) {
        // After A is submitted the only open task is the new one at B, so index 0 answers it.
        ok("submittask", "{taskId:'" + task(ins, 0) + "',flowId:'ROUTE_P',userId:'ROUTE_a',note:'ok'}");
        return task(ins, 0);
    }

    /**
     * more is appended after userId and must start with a comma, or be "".
     */
    String arg(String taskId, String user, String more) {
        return "{taskId:'" + taskId + "',flowId:'ROUTE_P',userId:'" + user + "'" + more + "}";
    }

    @Test
    void returnToPreviousStepAndComeBack() {
        // returnType 0 targets the previous step: the query proposes activity 2 with ROUTE_a. The
        // return marks B's task 3 and opens a task of type 1 at 2. Completing that with come-back
        // goes straight to B with type 2.
        String ins = started("ROUTE_b");
        String b = atB(ins);
        JSONObject q = ok("queryreturntask", arg(b, "ROUTE_b", ",returnType:'0'")).getJSONObject("data").getJSONArray("activities").getJSONObject(0);
        assertEquals("2", q.getString("activityId"));
        assertEquals("ROUTE_a", q.getJSONArray("groups").getJSONObject(0).getJSONArray("users").getJSONObject(0).getString("userId"));
        ok("returntask", arg(b, "ROUTE_b", ",returnType:'0',note:'back'"));
        assertEquals(3, col("SYS_WFTASK", "TASKSTATUS", "TASKID", b));
        assertEquals(List.of("2/1/ROUTE_a"), open(ins));
        ok("completetaskandreturncomeback", arg(task(ins, 0), "ROUTE_a", ",note:'fixed'"));
        assertEquals(List.of("3/2/ROUTE_b"), open(ins));
    }

    @Test
    void returnToGivenActivityThenToExplicitUsers() {
        String ins = started("ROUTE_b");
        // returnType 1 with toActivityId 2 gives the same type-1 task at A as a return to the
        // previous step.
        ok("returntask", arg(atB(ins), "ROUTE_b", ",returnType:'1',toActivityId:'2'"));
        assertEquals(List.of("2/1/ROUTE_a"), open(ins));
        ok("submittask", arg(task(ins, 0), "ROUTE_a", ""));
        String b = task(ins, 0);
        JSONObject act = ok("queryreturntask", arg(b, "ROUTE_b", ",returnType:'1',toActivityId:'2'"))
            .getJSONObject("data").getJSONArray("activities").getJSONObject(0);
        // The queried activity is edited to name ROUTE_c and sent back as returnTaskUsers with
        // returnType 2, so the return goes to the chosen user, not to A_USER.
        act.getJSONArray("groups").getJSONObject(0).getJSONArray("users").getJSONObject(0).put("userId", "ROUTE_c");
        ok("returntask", arg(b, "ROUTE_b", ",returnType:'2',returnTaskUsers:{activities:[" + act + "]}"));
        assertEquals(List.of("2/1/ROUTE_c"), open(ins));
    }

    @Test
    void withdrawTakesBackTheCompletedTask() {
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        String b = atB(ins);
        // ROUTE_a withdraws the completed A task: B's task gets status 5 and A reopens with task
        // type 3.
        assertEquals("撤消任务成功", ok("withdrawtask", arg(a, "ROUTE_a", "")).getJSONObject("data").getString("value"));
        assertEquals(5, col("SYS_WFTASK", "TASKSTATUS", "TASKID", b));
        assertEquals(List.of("2/3/ROUTE_a"), open(ins));
    }

    @Test
    void reassignReplacesTheTaskUsers() {
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        // Selector type 2 with dealer type SYS_USERS lists users as a string in data; ROUTE_c is
        // among them.
        String users = ok("queryreassignusers", arg(a, "ROUTE_a", ",userSelectorType:'2',dealerType:'SYS_USERS'")).getString("data");
        assertTrue(users.contains("ROUTE_c"), users);
        // The filter row keeps only ROUTE_c and compares a placeholder with '2', the task's
        // activity; quotes inside the SQL literal are doubled. The next assertion expects ROUTE_b
        // to be filtered out.
        sql("MERGE INTO SYS_UISQL KEY(SQLID) VALUES ('ROUTE_AT_A', 'USERID = ''ROUTE_c'' and ''@@PAM_WFNEXTNODEID@@'' = ''2''')");
        users = ok("queryreassignusers", arg(a, "ROUTE_a", ",userSelectorType:'2',dealerType:'SYS_USERS',selectorFilterId:'ROUTE_AT_A'")).getString("data");
        assertTrue(users.contains("ROUTE_c") && !users.contains("ROUTE_b"), users);
        long pushed = taskNumChangedTo("ROUTE_c");
        // The same task id stays open, now held by ROUTE_c with type 0. ROUTE_c's task-count
        // notification rises by one, and PARTICIPANTS shows the new user's name.
        ok("reassignworkitem", arg(a, "ROUTE_a", ",userIds:'ROUTE_c'"));
        assertEquals(List.of("2/0/ROUTE_c"), open(ins));
        assertEquals(pushed + 1, taskNumChangedTo("ROUTE_c"));
        assertEquals("C user", col("SYS_WFTASK", "PARTICIPANTS", "TASKID", a));
    }

    @Test
    void gotoActivityClosesTheOpenTasks() {
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        // Jumping to 3 closes the A task with status 4 and opens B for the record's B_USER.
        ok("gotoactivity", arg(a, "ROUTE_a", ",toActivityId:'3'"));
        assertEquals(4, col("SYS_WFTASK", "TASKSTATUS", "TASKID", a));
        assertEquals(List.of("3/0/ROUTE_b"), open(ins));
    }

    @Test
    void runInstanceActivityRunsOneActivityOrStartsThere() {
        String ins = started("ROUTE_b");
        // On an existing instance, activity 3 gets a task while A's task stays open. Given only
        // resInsId, the second call starts a new instance directly at 3.
        ok("runinstanceactivity", "{instanceId:'" + ins + "',flowId:'ROUTE_P',userId:'ROUTE_start',activityId:'3'}");
        assertEquals(List.of("2/0/ROUTE_a", "3/0/ROUTE_b"), open(ins));
        String rec = record("ROUTE_b");
        ok("runinstanceactivity", "{flowId:'ROUTE_P',resInsId:'" + rec + "',userId:'ROUTE_start',activityId:'3'}");
        assertEquals(List.of("3/0/ROUTE_b"), open((String) col("SYS_WFINSTANCE", "INSTANCEID", "RECORDID", rec)));
    }

    @Test
    void cancellingTheLastTaskCancelsTheInstance() {
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        // Cancelling the only open task gives it status 10 and the instance status 6, the same
        // status LifecycleRoutesTest expects after cancelworkflow.
        ok("canceltask", arg(a, "ROUTE_a", ""));
        assertEquals(10, col("SYS_WFTASK", "TASKSTATUS", "TASKID", a));
        assertEquals(6, col("SYS_WFINSTANCE", "STATUSID", "INSTANCEID", ins));
    }

    @Test
    void transferPassesTheLeaversOpenTasks() {
        // ROUTE_q is the B user here; the transfer moves the leaver's open B task to ROUTE_c,
        // whose submit then completes the instance.
        String ins = started("ROUTE_q");
        atB(ins);
        ok("wftransfertask", "{quitManId:'ROUTE_q',newManId:'ROUTE_c'}");
        assertEquals(List.of("3/0/ROUTE_c"), open(ins));
        ok("submittask", arg(task(ins, 0), "ROUTE_c", ""));
        assertEquals(4, col("SYS_WFINSTANCE", "STATUSID", "INSTANCEID", ins));
    }

    @Test
    void coTaskGoesToTheChosenUsers() {
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        // The co-task is added at the same activity with task type 6 for ROUTE_c, while ROUTE_a's
        // own task stays open.
        String users = ok("queryCoTaskUsers", arg(a, "ROUTE_a", ",userSelectorType:'2',dealerType:'SYS_USERS'")).getString("data");
        assertTrue(users.contains("ROUTE_c"), users);
        ok("createCoTask", arg(a, "ROUTE_a", ",userSelectorType:'2',users:[{userId:'ROUTE_c'}],note:'help'"));
        assertEquals(List.of("2/0/ROUTE_a", "2/6/ROUTE_c"), open(ins));
    }

    @Test
    void coTaskForTheFormerHandlerEndsWithTheInstanceWhoeverSubmitsFirst() {
        // With selector type 0 and no activityId, the co-task goes to ROUTE_a, the former handler,
        // at B's own activity 3. In the loop activityId 2 places it at A. Submitting B closes
        // every open task and completes the instance, whether or not the co-task (index 1, created
        // later) was submitted first.
        String atOwnStep = started("ROUTE_b");
        ok("createCoTask", arg(atB(atOwnStep), "ROUTE_b", ",userSelectorType:'0'"));
        assertEquals(List.of("3/0/ROUTE_b", "3/6/ROUTE_a"), open(atOwnStep));
        for (boolean coTaskFirst : new boolean[] {true, false}) {
            String ins = started("ROUTE_b");
            String b = atB(ins);
            ok("createCoTask", arg(b, "ROUTE_b", ",activityId:'2',userSelectorType:'0'"));
            assertEquals(List.of("3/0/ROUTE_b", "2/6/ROUTE_a"), open(ins));
            if (coTaskFirst)
                ok("submittask", arg(task(ins, 1), "ROUTE_a", ""));
            ok("submittask", arg(b, "ROUTE_b", ""));
            assertEquals(List.of(), open(ins));
            assertEquals(4, col("SYS_WFINSTANCE", "STATUSID", "INSTANCEID", ins), "co-task first: " + coTaskFirst);
        }
    }

    @Test
    void activityByIdsListsOnlyExecutedOnes() {
        String ins = started("ROUTE_b");
        // Only activity 2 has run; 3 is still open, so it is left out. The exact string comparison
        // also fixes the field order.
        JSONObject r = ok("getactivitybyids", arg(atB(ins), "ROUTE_b", ",activityIds:'2,3'"));
        assertEquals("[{\"activityId\":\"2\",\"activityName\":\"A\"}]", r.getString("data"));
    }

    @Test
    void serverActionGoesToTheFlowHandlerElseThePlatform() {
        // The handler is registered under flowService_ROUTE_P only if that name is absent. It
        // claims ROUTE_ACT through getEnableActins and records each call in handled.
        List<ActsCallArg> handled = new ArrayList<>();
        if (!ContextManager.exist("flowService_ROUTE_P"))
            ContextManager.put("flowService_ROUTE_P", new IActsCallHandler() {
                public Map<String, ?> getEnableActins() { return Collections.singletonMap("ROUTE_ACT", null); }
                public Object executeActins(ActsCallArg a) { return handled.add(a); }
            });
        // The process id in param sends ROUTE_ACT to the flow's handler. ROUTE_OTHER is not
        // claimed, so it reaches the platform's RecordingActsCallService, whose last recorded call
        // is checked.
        ok("exeserveractins", "{actinsId:'ROUTE_ACT',param:{'@@PAM_WFPROCESSID@@':'ROUTE_P'}}");
        assertEquals(1, handled.size());
        ok("exeserveractins", "{actinsId:'ROUTE_OTHER',param:{PAM_WFPROCESSID:'ROUTE_P'}}");
        List<ActsCallArg> calls = ContextManager.find(RecordingActsCallService.class).getCalls();
        assertEquals("ROUTE_OTHER", calls.get(calls.size() - 1).getActInsId());
    }

    /** The message chain of what the call throws. */
    static String failure(org.junit.jupiter.api.function.Executable call) {
        // Collects the message of every cause, joined by " | ", so contains() matches a message
        // wrapped at any depth.
        StringBuilder s = new StringBuilder();
        for (Throwable t = assertThrows(Exception.class, call); t != null; t = t.getCause())
            s.append(t.getMessage()).append(" | ");
        return s.toString();
    }

    @Test
    void rulesRefuseAndLeaveTheTasks() {
        // Each refusal leaves the tasks as they were. Activity 3 is not a return target from A. An
        // unknown user leaves the reassign list empty. canDoIf 1=2 fails the cancel condition.
        // After B returns to A, withdrawing the old A task is refused because another user has
        // already handled it.
        String ins = started("ROUTE_b");
        String a = task(ins, 0);
        assertTrue(failure(() -> flow.returnTask(JSON.parseObject(arg(a, "ROUTE_a", ",returnType:'1',toActivityId:'3'"), ReturnTaskArg.class)))
            .contains("找不到回退的目标结点"));
        assertTrue(failure(() -> flow.reassignWorkItem(JSON.parseObject(arg(a, "ROUTE_a", ",userIds:'ROUTE_nobody'"), ReassignTaskArg.class)))
            .contains("转派的用户或角色不能为空"));
        assertTrue(failure(() -> flow.cancelTask(JSON.parseObject(arg(a, "ROUTE_a", ",canDoIf:'1=2'"), WFCancelTaskArg.class)))
            .contains("不满足取消任务条件"));
        assertEquals(List.of("2/0/ROUTE_a"), open(ins));
        String b = atB(ins);
        ok("returntask", arg(b, "ROUTE_b", ",returnType:'0'"));
        assertTrue(failure(() -> flow.withdrawTask(JSON.parseObject(arg(a, "ROUTE_a", ""), WithdrawTaskArg.class)))
            .contains("其他人已经处理了"));
        assertEquals(List.of("2/1/ROUTE_a"), open(ins));
    }
}
