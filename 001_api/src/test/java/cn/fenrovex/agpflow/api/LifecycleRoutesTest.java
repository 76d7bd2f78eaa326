/*
 * Drives the workflow HTTP routes against a shared database that is seeded once for the class. The
 * @BeforeAll hook deletes the rows tied to the LIFE_ record prefix and the P_LIFE process prefix.
 * It then inserts two linear process definitions, a business table with one row per record the
 * tests use, three users, and a system calendar if none exists yet. Each test starts instances
 * through post() on its own business record and checks the engine's effects by reading the
 * workflow tables with scalar(). No test removes its rows, so every test uses distinct record ids
 * to keep the start-once and status checks apart.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Instance lifecycle over HTTP: start, submit, task lists, trace, cancel/close/suspend/activate, auto-start. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LifecycleRoutesTest extends FlowTestSupport {
    /**
     * Selects the instance ids of the runtime state rows whose record id starts with LIFE_. The
     * doubled backslash reaches SQL as \_, so LIKE matches the underscore literally instead of as
     * a one-character wildcard.
     */
    static final String RUNTIME = "(select INSTANCEID from SYS_WFINSTANCESTATE where RECORDID like 'LIFE\\_%')";

    @BeforeAll
    void definitionsUsersAndRecords() {
        // The task-user and activity-instance deletes come first because RUNTIME reads
        // SYS_WFINSTANCESTATE; once those state rows are deleted the subquery would match nothing.
        // The calendar insert is guarded by NOT EXISTS, so a system calendar already in the
        // database is kept. The replace call gives each weekday tag the same hours attribute.
        sql("delete from SYS_WFTASKUSER where INSTANCEID in " + RUNTIME,
            "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in " + RUNTIME,
            "delete from SYS_WFTASK where RECORDID like 'LIFE\\_%'",
            "delete from SYS_WFINSTANCE where RECORDID like 'LIFE\\_%'",
            "delete from SYS_WFINSTANCESTATE where RECORDID like 'LIFE\\_%'",
            "delete from SYS_WFINSSTART where INSSTARTID like 'LIFE\\_%'",
            "delete from SYS_WFPROCESS where PROCESSID like 'P\\_LIFE%'",
            "delete from SYS_WFPROCESSDEFINITION where PROCESSID like 'P\\_LIFE%'",
            "delete from SYS_WFNODE where PROCESSID like 'P\\_LIFE%'",
            "delete from SYS_WFFLOWLINE where PROCESSID like 'P\\_LIFE%'",
            "delete from SYS_WFNODEDEALER where PROCESSID like 'P\\_LIFE%'",
            "delete from SYS_USERS where USERID like 'life\\_%'",
            "delete from WFENTITY where ENTITYID = 'E_LIFE'",
            "CREATE TABLE IF NOT EXISTS BIZ_LIFE (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(50))",
            "delete from BIZ_LIFE",
            // P_LIFE: start -> approval (APPROVER) -> end; P_LIFETWO: start -> fill -> approve (both APPROVER) -> end
            "INSERT INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) VALUES "
                + "('P_LIFE','LIFE','LIFE leave','APP1','E_LIFE','D_LIFE','D_LIFE',0), ('P_LIFETWO','LIFETWO','LIFE two steps','APP1','E_LIFE','D_LIFETWO','D_LIFETWO',0)",
            "INSERT INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) VALUES "
                + "('D_LIFE','P_LIFE',4,1,1,1,'APP1'), ('D_LIFETWO','P_LIFETWO',4,1,1,1,'APP1')",
            "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) VALUES "
                + "('LIFEN1','P_LIFE','D_LIFE','1','Start',1,0,0,0,0,0,0,0,'APP1',10,10,40,40), ('LIFEN2','P_LIFE','D_LIFE','2','Approval',2,0,0,0,0,0,0,0,'APP1',110,10,80,40), "
                + "('LIFEN3','P_LIFE','D_LIFE','3','End',100,0,0,0,0,0,0,0,'APP1',230,10,40,40), ('LIFET1','P_LIFETWO','D_LIFETWO','1','Start',1,0,0,0,0,0,0,0,'APP1',10,10,40,40), "
                + "('LIFET2','P_LIFETWO','D_LIFETWO','2','Fill',2,0,0,0,0,0,0,0,'APP1',110,10,80,40), ('LIFET3','P_LIFETWO','D_LIFETWO','3','Approve',2,0,0,0,0,0,0,0,'APP1',210,10,80,40), "
                + "('LIFET4','P_LIFETWO','D_LIFETWO','4','End',100,0,0,0,0,0,0,0,'APP1',330,10,40,40)",
            "INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES "
                + "('LIFEL1','P_LIFE','D_LIFE','LIFEL1','submit','1','2',1,0,0,1,'APP1'), ('LIFEL2','P_LIFE','D_LIFE','LIFEL2','approve','2','3',1,0,0,1,'APP1'), "
                + "('LIFEM1','P_LIFETWO','D_LIFETWO','LIFEM1','a','1','2',1,0,0,1,'APP1'), ('LIFEM2','P_LIFETWO','D_LIFETWO','LIFEM2','b','2','3',1,0,0,1,'APP1'), "
                + "('LIFEM3','P_LIFETWO','D_LIFETWO','LIFEM3','c','3','4',1,0,0,1,'APP1')",
            "INSERT INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) VALUES "
                + "('LIFED1','LIFEN2','P_LIFE','2','D_LIFE','Approver',5,'APPROVER',0,'APP1'), ('LIFED2','LIFET2','P_LIFETWO','2','D_LIFETWO','Filler',5,'APPROVER',0,'APP1'), "
                + "('LIFED3','LIFET3','P_LIFETWO','3','D_LIFETWO','Approver',5,'APPROVER',0,'APP1')",
            "INSERT INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) VALUES ('E_LIFE','LIFE','BIZ_LIFE','ID','TITLE','CODE')",
            "INSERT INTO SYS_USERS (USERID, USERNAME, DEPARTID, WORKNO) VALUES ('life_start','Starter','D1','601'), ('life_boss','Boss','D1','602'), ('life_other','Other','D1','603')",
            "INSERT INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) SELECT 'LIFE_CAL','SystemCalendar','System',1,8,"
                + "'<business-calendar hoursperday=\"8\">" + "<monday/><tuesday/><wednesday/><thursday/><friday/>".replace("/>", " hours=\"9:00 - 12:00 and 13:00 - 18:00\"/>")
                + "</business-calendar>', CURRENT_TIMESTAMP WHERE NOT EXISTS (SELECT 1 FROM SYS_WFCALENDAR WHERE ISSYSTEM = 1)");
        // One business row for each record id a test starts on. Only R2 names life_start as
        // approver, so the starter holds the first task in the start-and-submit test; every other
        // row goes to life_boss. LIFE_NONE is deliberately left without a row.
        for (String r : new String[]{"R1", "R2", "R3", "R4", "R5", "R6", "R7", "B1", "B2", "C1", "C2", "A1", "A2"})
            sql("INSERT INTO BIZ_LIFE VALUES ('LIFE_" + r + "','LV-" + r + "','Leave " + r + "','" + (r.equals("R2") ? "life_start" : "life_boss") + "')");
    }

    /**
     * The more argument is raw JSON placed after userId and must begin with a comma, for example
     * ",\"startFlowAction\":1"; pass "" for a plain start.
     */
    private JSONObject start(String flow, String record, String more) {
        return post("startworkflow", "{\"flowId\":\"" + flow + "\",\"resInsId\":\"" + record + "\",\"userId\":\"life_start\"" + more + "}");
    }

    /**
     * Fails with the whole response as the message unless status is 1, then answers
     * data.instanceId.
     */
    private String startedInstance(String flow, String record) {
        JSONObject r = start(flow, record, "");
        assertEquals(1, r.getIntValue("status"), r.toJSONString());
        return r.getJSONObject("data").getString("instanceId");
    }

    /**
     * Answers a TASKID with TASKSTATUS 0 for the instance; the tests call it only where the flow
     * has one open task.
     */
    private String todo(String instanceId) {
        return (String) scalar("select TASKID from SYS_WFTASK where TASKSTATUS = 0 and INSTANCEID = '" + instanceId + "'");
    }

    /**
     * Always sends flowId P_LIFE and user life_boss, so it is used only on P_LIFE instances.
     */
    private JSONObject onInstance(String route, String instanceId) {
        return post(route, "{\"instanceId\":\"" + instanceId + "\",\"flowId\":\"P_LIFE\",\"userId\":\"life_boss\"}");
    }

    /**
     * The where text goes into the SQL unchanged, so callers quote string values themselves.
     */
    private Object col(String column, String table, String where) {
        return scalar("select " + column + " from " + table + " where " + where);
    }

    /**
     * Goes through Number so the check works whatever numeric Java type the driver returns for
     * STATUSID.
     */
    private int instanceStatus(String instanceId) {
        return ((Number) col("STATUSID", "SYS_WFINSTANCE", "INSTANCEID = '" + instanceId + "'")).intValue();
    }

    @Test
    void startWritesTheInstanceAndItsTaskAndASecondStartReturnsIt() {
        // Counter before the start; the start must raise life_boss's task-count notification by
        // exactly one.
        long posted = taskNumChangedTo("life_boss");
        String id = startedInstance("P_LIFE", "LIFE_R1");
        assertEquals(2, instanceStatus(id));
        assertNotNull(col("STATE", "SYS_WFINSTANCESTATE", "INSTANCEID = '" + id + "'"));
        assertEquals("2", col("ACTIVITYID", "SYS_WFACTIVITYINSTANCE", "INSTANCEID = '" + id + "'"));
        String task = todo(id);
        assertEquals("life_start", col("FROMUSERID", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("Leave R1", col("TITLE", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("life_boss", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + task + "'"));
        assertEquals(posted + 1, taskNumChangedTo("life_boss"));

        // A second start on the same record answers the existing instance id, and the count below
        // shows no second instance row was written.
        assertEquals(id, startedInstance("P_LIFE", "LIFE_R1"));
        assertEquals(1L, ((Number) col("count(*)", "SYS_WFINSTANCE", "RECORDID = 'LIFE_R1'")).longValue());
    }

    @Test
    void startAndSubmitCompletesWhenTheStarterHoldsTheFirstTaskElseNotSubmitted() {
        // startFlowAction 1 asks the route to submit the first task straight after the start,
        // which succeeds here because LIFE_R2 names the starter as approver.
        JSONObject done = start("P_LIFE", "LIFE_R2", ",\"startFlowAction\":1").getJSONObject("data");
        assertEquals(3, done.getIntValue("resultTypeId"), done.toJSONString()); // SubmitTaskSuccess
        assertEquals(4, instanceStatus(done.getString("instanceId")));
        assertEquals(2, ((Number) col("TASKSTATUS", "SYS_WFTASK", "TASKID = '" + done.getString("taskId") + "'")).intValue());

        // LIFE_R3's task belongs to life_boss, so the submit step is refused with the no-task
        // message, while the instance keeps the status 2 a plain start gives.
        JSONObject notMine = start("P_LIFE", "LIFE_R3", ",\"startFlowAction\":1").getJSONObject("data");
        assertEquals(1, notMine.getIntValue("resultTypeId")); // NotSubmit
        assertEquals("提交任务失败，原因：没有找到当前用户的任务", notMine.getString("message"));
        assertEquals(2, instanceStatus(notMine.getString("instanceId")));
    }

    @Test
    void submitToEndCompletesTheInstanceAndListsTheDoneTask() {
        String id = startedInstance("P_LIFE", "LIFE_R4");
        String task = todo(id);
        // The step after Approval is End, which offers no users to choose, so the route answers
        // status 500.
        assertEquals(500, post("querynextstepusers", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFE\",\"userId\":\"life_boss\"}")
                .getIntValue("status")); // next step is End: 没有满足条件的下一步活动
        assertTrue(post("querytask", "{}").getJSONArray("data").size() > 0);
        // Filtering by life_start and the instance still lists the task, even though its task user
        // is life_boss.
        JSONArray todos = post("querytask", "{\"userId\":\"life_start\",\"instanceId\":\"" + id + "\"}").getJSONArray("data");
        assertEquals(task, todos.getJSONObject(0).getString("TaskId"));

        long posted = taskNumChangedTo("life_boss");
        // A submit that reaches End answers resultTypeId 2, where start-and-submit above answered
        // 3.
        JSONObject r = post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFE\",\"userId\":\"life_boss\",\"note\":\"ok\"}");
        assertEquals(2, r.getJSONObject("data").getIntValue("resultTypeId"), r.toJSONString());
        assertEquals(4, instanceStatus(id));
        assertNotNull(col("COMPLETEDON", "SYS_WFINSTANCE", "INSTANCEID = '" + id + "'"));
        // The instance state is unlocked once the instance is completed.
        assertEquals(0, ((Number) col("ISLOCKED", "SYS_WFINSTANCESTATE", "INSTANCEID = '" + id + "'")).intValue());
        assertEquals(posted + 1, taskNumChangedTo("life_boss"));
        assertEquals(0, post("querytask", "{\"instanceId\":\"" + id + "\"}").getJSONArray("data").size());

        // The done-task query reports who finished the task and when.
        JSONObject doneTask = post("querytaskdone", "{\"flowId\":\"P_LIFE\",\"instanceId\":\"" + id + "\"}").getJSONArray("data").getJSONObject(0);
        assertEquals("life_boss", doneTask.getString("FinishUserId"));
        assertNotNull(doneTask.get("FinishOn"));
    }

    @Test
    void nextStepUsersListTheCandidatesAndSubmitHandsTheNextTaskToTheChosenUser() {
        String id = startedInstance("P_LIFETWO", "LIFE_R5");
        String task = todo(id);
        // From Fill the next activity is Approve (3), and its candidate comes from LIFE_R5's
        // APPROVER column, life_boss.
        JSONObject next = post("querynextstepusers", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFETWO\",\"userId\":\"life_boss\"}")
                .getJSONObject("data").getJSONArray("activities").getJSONObject(0);
        assertEquals("3", next.getString("activityId"));
        assertEquals("life_boss", next.getJSONArray("groups").getJSONObject(0).getJSONArray("users").getJSONObject(0).getString("userId"));

        // nextStepUsers overrides that candidate with life_other; the empty groupId is accepted.
        post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFETWO\",\"userId\":\"life_boss\",\"nextStepUsers\":{\"activities\":"
                + "[{\"activityId\":\"3\",\"groups\":[{\"groupId\":\"\",\"users\":[{\"userId\":\"life_other\",\"userName\":\"Other\"}]}]}]}}");
        String second = todo(id);
        assertEquals("3", col("ACTIVITYID", "SYS_WFTASK", "TASKID = '" + second + "'"));
        assertEquals("life_other", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + second + "'"));
        assertEquals(2, instanceStatus(id));
    }

    @Test
    void aSubmitByANonParticipantTakesTheTaskOver() {
        String id = startedInstance("P_LIFE", "LIFE_R6");
        String task = todo(id);
        // life_other holds no task-user row, yet the submit succeeds: both the finish user and the
        // task user become life_other, and the instance reaches status 4.
        assertEquals(1, post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFE\",\"userId\":\"life_other\"}").getIntValue("status"));
        assertEquals("life_other", col("FINISHUSERID", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("life_other", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + task + "'"));
        assertEquals(4, instanceStatus(id));
    }

    @Test
    void traceGraphHoldsTheDefinitionAndTheInstanceTrace() {
        String id = startedInstance("P_LIFE", "LIFE_R7");
        // graph and instanceData come back as JSON strings inside data, so each is parsed a second
        // time.
        JSONObject data = post("getflowtracegraph", "{\"flowId\":\"P_LIFE\",\"instanceId\":\"" + id + "\"}").getJSONObject("data");
        JSONObject graph = JSONObject.parseObject(data.getString("graph"));
        // Three shapes for the three P_LIFE nodes; the first connection runs to activity 2.
        assertEquals(3, graph.getJSONArray("Shapes").size());
        assertEquals("2", graph.getJSONArray("Connections").getJSONObject(0).getString("TargetId"));
        JSONObject trace = JSONObject.parseObject(data.getString("instanceData"));
        assertEquals("LIFE_R7", trace.getJSONObject("Instance").getString("RecordId"));
        assertEquals(todo(id), trace.getJSONArray("Tasks").getJSONObject(0).getString("TaskId"));
    }

    @Test
    void cancelSuspendActivateAndCloseChangeStatusAndTasks() {
        // Cancelling moves the instance to status 6 and its open task to status 9.
        String cancelled = startedInstance("P_LIFE", "LIFE_B1");
        String task = todo(cancelled);
        assertEquals(1, onInstance("cancelworkflow", cancelled).getIntValue("status"));
        assertEquals(6, instanceStatus(cancelled));
        assertEquals(9, ((Number) col("TASKSTATUS", "SYS_WFTASK", "TASKID = '" + task + "'")).intValue());

        String id = startedInstance("P_LIFE", "LIFE_B2");
        task = todo(id);
        // The same query is reused to follow one task through suspend, activate and close.
        String taskStatus = "select TASKSTATUS from SYS_WFTASK where TASKID = '" + task + "'";
        onInstance("suspendflowinstance", id);
        assertEquals(3, instanceStatus(id));
        assertEquals(14, ((Number) scalar(taskStatus)).intValue());
        // A submit on a suspended instance is refused with status 500.
        assertEquals(500, post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_LIFE\",\"userId\":\"life_boss\"}").getIntValue("status"));
        onInstance("activateflowinstance", id);
        assertEquals(2, instanceStatus(id));
        assertEquals(0, ((Number) scalar(taskStatus)).intValue());
        // Close gives the instance status 4 and a completion time, like a submit to End, but
        // leaves the task at 13 rather than 2.
        onInstance("closeworkflow", id);
        assertEquals(4, instanceStatus(id));
        assertNotNull(col("COMPLETEDON", "SYS_WFINSTANCE", "INSTANCEID = '" + id + "'"));
        assertEquals(13, ((Number) scalar(taskStatus)).intValue());
    }

    @Test
    void aBatchStartCountsTheBadIdAndStartsTheOthers() {
        // A comma-separated resInsId starts one instance per id; LIFE_NONE has no business row, so
        // it is counted as the one failure.
        JSONObject batch = start("P_LIFE", "LIFE_C1,LIFE_NONE,LIFE_C2", "").getJSONObject("data");
        assertEquals(2, batch.getIntValue("successCount"));
        assertEquals(1, batch.getIntValue("failCount"));
        // Only rows at status 2 count, so the failed id must not have left a started instance.
        assertEquals(2L, ((Number) col("count(*)", "SYS_WFINSTANCE", "RECORDID in ('LIFE_C1','LIFE_C2','LIFE_NONE') and STATUSID = 2")).longValue());
    }

    @Test
    void autoStartStartsPendingRowsAndMarksThem() {
        // Rows are inserted with FLAGID 1; the assertions below expect 2 after a successful start
        // and 3 after a failed one.
        String insert = "INSERT INTO SYS_WFINSSTART (INSSTARTID, PROCESSID, RESINSID, USERID, TYPEID, FLAGID, DATAVERSION) VALUES ";
        sql(insert + "('LIFE_S1','P_LIFE','LIFE_A1','life_start',0,1,'v1'), ('LIFE_S2','P_LIFE','LIFE_NONE','life_start',0,1,'v1')");
        // autostartflow answers a summary text; only its fixed opening is compared, because the
        // counts depend on other pending rows.
        assertTrue(post("autostartflow", "{}").getJSONObject("data").getString("value").startsWith("自启动流程，成功："));
        assertEquals(2, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'LIFE_S1'")).intValue());
        // The started row records the id of the instance created for LIFE_A1.
        assertEquals(col("INSTANCEID", "SYS_WFINSSTART", "INSSTARTID = 'LIFE_S1'"), col("INSTANCEID", "SYS_WFINSTANCE", "RECORDID = 'LIFE_A1'"));
        assertEquals(3, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'LIFE_S2'")).intValue());
        // LIFE_S2 fails on the missing business row, and the failure text is kept in STARTNOTE.
        assertTrue(((String) col("STARTNOTE", "SYS_WFINSSTART", "INSSTARTID = 'LIFE_S2'")).contains("获取流程实例名称"));

        sql(insert + "('LIFE_S3','P_LIFE','LIFE_A2','life_start',0,1,'v1')");
        // The autostart route processes pending rows the same way, leaving LIFE_S3 at flag 2.
        assertEquals(1, post("autostart", "{}").getIntValue("status"));
        assertEquals(2, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'LIFE_S3'")).intValue());
    }

    @Test
    void businessCalendarIsTheSystemCalendar() {
        // calendarData is a JSON string, parsed again; its NormalDayParts come from the weekday
        // hours in the calendar XML.
        JSONObject calendar = JSONObject.parseObject(post("getbusinesscalendar", "{}").getJSONObject("data").getString("calendarData"));
        assertTrue(calendar.getJSONArray("NormalDayParts").size() > 0);
    }
}
