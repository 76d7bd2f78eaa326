package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Instance lifecycle over HTTP (issue 6): start, submit, task lists, trace, cancel/close/suspend/activate, auto-start. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LifecycleRoutesTest extends FlowTestSupport {
    static final String RUNTIME = "(select INSTANCEID from SYS_WFINSTANCESTATE where RECORDID like 'I6\\_%')";

    @BeforeAll
    void definitionsUsersAndRecords() {
        sql("delete from SYS_WFTASKUSER where INSTANCEID in " + RUNTIME,
            "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in " + RUNTIME,
            "delete from SYS_WFTASK where RECORDID like 'I6\\_%'",
            "delete from SYS_WFINSTANCE where RECORDID like 'I6\\_%'",
            "delete from SYS_WFINSTANCESTATE where RECORDID like 'I6\\_%'",
            "delete from SYS_WFINSSTART where INSSTARTID like 'I6\\_%'",
            "delete from SYS_WFPROCESS where PROCESSID like 'P\\_I6%'",
            "delete from SYS_WFPROCESSDEFINITION where PROCESSID like 'P\\_I6%'",
            "delete from SYS_WFNODE where PROCESSID like 'P\\_I6%'",
            "delete from SYS_WFFLOWLINE where PROCESSID like 'P\\_I6%'",
            "delete from SYS_WFNODEDEALER where PROCESSID like 'P\\_I6%'",
            "delete from SYS_USERS where USERID like 'i6\\_%'",
            "delete from WFENTITY where ENTITYID = 'E_I6'",
            "CREATE TABLE IF NOT EXISTS BIZ_I6 (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(50))",
            "delete from BIZ_I6",
            // P_I6: start -> approval (APPROVER) -> end; P_I6TWO: start -> fill -> approve (both APPROVER) -> end
            "INSERT INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) VALUES "
                + "('P_I6','I6','I6 leave','APP1','E_I6','D_I6','D_I6',0), ('P_I6TWO','I6TWO','I6 two steps','APP1','E_I6','D_I6TWO','D_I6TWO',0)",
            "INSERT INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) VALUES "
                + "('D_I6','P_I6',4,1,1,1,'APP1'), ('D_I6TWO','P_I6TWO',4,1,1,1,'APP1')",
            "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) VALUES "
                + "('I6N1','P_I6','D_I6','1','Start',1,0,0,0,0,0,0,0,'APP1',10,10,40,40), ('I6N2','P_I6','D_I6','2','Approval',2,0,0,0,0,0,0,0,'APP1',110,10,80,40), "
                + "('I6N3','P_I6','D_I6','3','End',100,0,0,0,0,0,0,0,'APP1',230,10,40,40), ('I6T1','P_I6TWO','D_I6TWO','1','Start',1,0,0,0,0,0,0,0,'APP1',10,10,40,40), "
                + "('I6T2','P_I6TWO','D_I6TWO','2','Fill',2,0,0,0,0,0,0,0,'APP1',110,10,80,40), ('I6T3','P_I6TWO','D_I6TWO','3','Approve',2,0,0,0,0,0,0,0,'APP1',210,10,80,40), "
                + "('I6T4','P_I6TWO','D_I6TWO','4','End',100,0,0,0,0,0,0,0,'APP1',330,10,40,40)",
            "INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES "
                + "('I6L1','P_I6','D_I6','I6L1','submit','1','2',1,0,0,1,'APP1'), ('I6L2','P_I6','D_I6','I6L2','approve','2','3',1,0,0,1,'APP1'), "
                + "('I6M1','P_I6TWO','D_I6TWO','I6M1','a','1','2',1,0,0,1,'APP1'), ('I6M2','P_I6TWO','D_I6TWO','I6M2','b','2','3',1,0,0,1,'APP1'), "
                + "('I6M3','P_I6TWO','D_I6TWO','I6M3','c','3','4',1,0,0,1,'APP1')",
            "INSERT INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) VALUES "
                + "('I6D1','I6N2','P_I6','2','D_I6','Approver',5,'APPROVER',0,'APP1'), ('I6D2','I6T2','P_I6TWO','2','D_I6TWO','Filler',5,'APPROVER',0,'APP1'), "
                + "('I6D3','I6T3','P_I6TWO','3','D_I6TWO','Approver',5,'APPROVER',0,'APP1')",
            "INSERT INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) VALUES ('E_I6','I6','BIZ_I6','ID','TITLE','CODE')",
            "INSERT INTO SYS_USERS (USERID, USERNAME, DEPARTID, WORKNO) VALUES ('i6_start','Starter','D1','601'), ('i6_boss','Boss','D1','602'), ('i6_other','Other','D1','603')",
            "INSERT INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) SELECT 'I6_CAL','SystemCalendar','System',1,8,"
                + "'<business-calendar hoursperday=\"8\">" + "<monday/><tuesday/><wednesday/><thursday/><friday/>".replace("/>", " hours=\"9:00 - 12:00 and 13:00 - 18:00\"/>")
                + "</business-calendar>', CURRENT_TIMESTAMP WHERE NOT EXISTS (SELECT 1 FROM SYS_WFCALENDAR WHERE ISSYSTEM = 1)");
        for (String r : new String[]{"R1", "R2", "R3", "R4", "R5", "R6", "R7", "B1", "B2", "C1", "C2", "A1", "A2"})
            sql("INSERT INTO BIZ_I6 VALUES ('I6_" + r + "','LV-" + r + "','Leave " + r + "','" + (r.equals("R2") ? "i6_start" : "i6_boss") + "')");
    }

    private JSONObject start(String flow, String record, String more) {
        return post("startworkflow", "{\"flowId\":\"" + flow + "\",\"resInsId\":\"" + record + "\",\"userId\":\"i6_start\"" + more + "}");
    }

    private String startedInstance(String flow, String record) {
        JSONObject r = start(flow, record, "");
        assertEquals(1, r.getIntValue("status"), r.toJSONString());
        return r.getJSONObject("data").getString("instanceId");
    }

    private String todo(String instanceId) {
        return (String) scalar("select TASKID from SYS_WFTASK where TASKSTATUS = 0 and INSTANCEID = '" + instanceId + "'");
    }

    private JSONObject onInstance(String route, String instanceId) {
        return post(route, "{\"instanceId\":\"" + instanceId + "\",\"flowId\":\"P_I6\",\"userId\":\"i6_boss\"}");
    }

    private Object col(String column, String table, String where) {
        return scalar("select " + column + " from " + table + " where " + where);
    }

    private int instanceStatus(String instanceId) {
        return ((Number) col("STATUSID", "SYS_WFINSTANCE", "INSTANCEID = '" + instanceId + "'")).intValue();
    }

    @Test
    void startWritesTheInstanceAndItsTaskAndASecondStartReturnsIt() {
        long posted = taskNumChangedTo("i6_boss");
        String id = startedInstance("P_I6", "I6_R1");
        assertEquals(2, instanceStatus(id));
        assertNotNull(col("STATE", "SYS_WFINSTANCESTATE", "INSTANCEID = '" + id + "'"));
        assertEquals("2", col("ACTIVITYID", "SYS_WFACTIVITYINSTANCE", "INSTANCEID = '" + id + "'"));
        String task = todo(id);
        assertEquals("i6_start", col("FROMUSERID", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("Leave R1", col("TITLE", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("i6_boss", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + task + "'"));
        assertEquals(posted + 1, taskNumChangedTo("i6_boss"));

        assertEquals(id, startedInstance("P_I6", "I6_R1"));
        assertEquals(1L, ((Number) col("count(*)", "SYS_WFINSTANCE", "RECORDID = 'I6_R1'")).longValue());
    }

    @Test
    void startAndSubmitCompletesWhenTheStarterHoldsTheFirstTaskElseNotSubmitted() {
        JSONObject done = start("P_I6", "I6_R2", ",\"startFlowAction\":1").getJSONObject("data");
        assertEquals(3, done.getIntValue("resultTypeId"), done.toJSONString()); // SubmitTaskSuccess
        assertEquals(4, instanceStatus(done.getString("instanceId")));
        assertEquals(2, ((Number) col("TASKSTATUS", "SYS_WFTASK", "TASKID = '" + done.getString("taskId") + "'")).intValue());

        JSONObject notMine = start("P_I6", "I6_R3", ",\"startFlowAction\":1").getJSONObject("data");
        assertEquals(1, notMine.getIntValue("resultTypeId")); // NotSubmit
        assertEquals("提交任务失败，原因：没有找到当前用户的任务", notMine.getString("message"));
        assertEquals(2, instanceStatus(notMine.getString("instanceId")));
    }

    @Test
    void submitToEndCompletesTheInstanceAndListsTheDoneTask() {
        String id = startedInstance("P_I6", "I6_R4");
        String task = todo(id);
        assertEquals(500, post("querynextstepusers", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6\",\"userId\":\"i6_boss\"}")
                .getIntValue("status")); // next step is End: 没有满足条件的下一步活动
        assertTrue(post("querytask", "{}").getJSONArray("data").size() > 0);
        JSONArray todos = post("querytask", "{\"userId\":\"i6_start\",\"instanceId\":\"" + id + "\"}").getJSONArray("data");
        assertEquals(task, todos.getJSONObject(0).getString("TaskId"));

        long posted = taskNumChangedTo("i6_boss");
        JSONObject r = post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6\",\"userId\":\"i6_boss\",\"note\":\"ok\"}");
        assertEquals(2, r.getJSONObject("data").getIntValue("resultTypeId"), r.toJSONString());
        assertEquals(4, instanceStatus(id));
        assertNotNull(col("COMPLETEDON", "SYS_WFINSTANCE", "INSTANCEID = '" + id + "'"));
        assertEquals(0, ((Number) col("ISLOCKED", "SYS_WFINSTANCESTATE", "INSTANCEID = '" + id + "'")).intValue());
        assertEquals(posted + 1, taskNumChangedTo("i6_boss"));
        assertEquals(0, post("querytask", "{\"instanceId\":\"" + id + "\"}").getJSONArray("data").size());

        JSONObject doneTask = post("querytaskdone", "{\"flowId\":\"P_I6\",\"instanceId\":\"" + id + "\"}").getJSONArray("data").getJSONObject(0);
        assertEquals("i6_boss", doneTask.getString("FinishUserId"));
        assertNotNull(doneTask.get("FinishOn"));
    }

    @Test
    void nextStepUsersListTheCandidatesAndSubmitHandsTheNextTaskToTheChosenUser() {
        String id = startedInstance("P_I6TWO", "I6_R5");
        String task = todo(id);
        JSONObject next = post("querynextstepusers", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6TWO\",\"userId\":\"i6_boss\"}")
                .getJSONObject("data").getJSONArray("activities").getJSONObject(0);
        assertEquals("3", next.getString("activityId"));
        assertEquals("i6_boss", next.getJSONArray("groups").getJSONObject(0).getJSONArray("users").getJSONObject(0).getString("userId"));

        post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6TWO\",\"userId\":\"i6_boss\",\"nextStepUsers\":{\"activities\":"
                + "[{\"activityId\":\"3\",\"groups\":[{\"groupId\":\"\",\"users\":[{\"userId\":\"i6_other\",\"userName\":\"Other\"}]}]}]}}");
        String second = todo(id);
        assertEquals("3", col("ACTIVITYID", "SYS_WFTASK", "TASKID = '" + second + "'"));
        assertEquals("i6_other", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + second + "'"));
        assertEquals(2, instanceStatus(id));
    }

    @Test
    void aSubmitByANonParticipantTakesTheTaskOver() {
        String id = startedInstance("P_I6", "I6_R6");
        String task = todo(id);
        assertEquals(1, post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6\",\"userId\":\"i6_other\"}").getIntValue("status"));
        assertEquals("i6_other", col("FINISHUSERID", "SYS_WFTASK", "TASKID = '" + task + "'"));
        assertEquals("i6_other", col("USERID", "SYS_WFTASKUSER", "TASKID = '" + task + "'"));
        assertEquals(4, instanceStatus(id));
    }

    @Test
    void traceGraphHoldsTheDefinitionAndTheInstanceTrace() {
        String id = startedInstance("P_I6", "I6_R7");
        JSONObject data = post("getflowtracegraph", "{\"flowId\":\"P_I6\",\"instanceId\":\"" + id + "\"}").getJSONObject("data");
        JSONObject graph = JSONObject.parseObject(data.getString("graph"));
        assertEquals(3, graph.getJSONArray("Shapes").size());
        assertEquals("2", graph.getJSONArray("Connections").getJSONObject(0).getString("TargetId"));
        JSONObject trace = JSONObject.parseObject(data.getString("instanceData"));
        assertEquals("I6_R7", trace.getJSONObject("Instance").getString("RecordId"));
        assertEquals(todo(id), trace.getJSONArray("Tasks").getJSONObject(0).getString("TaskId"));
    }

    @Test
    void cancelSuspendActivateAndCloseChangeStatusAndTasks() {
        String cancelled = startedInstance("P_I6", "I6_B1");
        String task = todo(cancelled);
        assertEquals(1, onInstance("cancelworkflow", cancelled).getIntValue("status"));
        assertEquals(6, instanceStatus(cancelled));
        assertEquals(9, ((Number) col("TASKSTATUS", "SYS_WFTASK", "TASKID = '" + task + "'")).intValue());

        String id = startedInstance("P_I6", "I6_B2");
        task = todo(id);
        String taskStatus = "select TASKSTATUS from SYS_WFTASK where TASKID = '" + task + "'";
        onInstance("suspendflowinstance", id);
        assertEquals(3, instanceStatus(id));
        assertEquals(14, ((Number) scalar(taskStatus)).intValue());
        assertEquals(500, post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"P_I6\",\"userId\":\"i6_boss\"}").getIntValue("status"));
        onInstance("activateflowinstance", id);
        assertEquals(2, instanceStatus(id));
        assertEquals(0, ((Number) scalar(taskStatus)).intValue());
        onInstance("closeworkflow", id);
        assertEquals(4, instanceStatus(id));
        assertNotNull(col("COMPLETEDON", "SYS_WFINSTANCE", "INSTANCEID = '" + id + "'"));
        assertEquals(13, ((Number) scalar(taskStatus)).intValue());
    }

    @Test
    void aBatchStartCountsTheBadIdAndStartsTheOthers() {
        JSONObject batch = start("P_I6", "I6_C1,I6_NONE,I6_C2", "").getJSONObject("data");
        assertEquals(2, batch.getIntValue("successCount"));
        assertEquals(1, batch.getIntValue("failCount"));
        assertEquals(2L, ((Number) col("count(*)", "SYS_WFINSTANCE", "RECORDID in ('I6_C1','I6_C2','I6_NONE') and STATUSID = 2")).longValue());
    }

    @Test
    void autoStartStartsPendingRowsAndMarksThem() {
        String insert = "INSERT INTO SYS_WFINSSTART (INSSTARTID, PROCESSID, RESINSID, USERID, TYPEID, FLAGID, DATAVERSION) VALUES ";
        sql(insert + "('I6_S1','P_I6','I6_A1','i6_start',0,1,'v1'), ('I6_S2','P_I6','I6_NONE','i6_start',0,1,'v1')");
        assertTrue(post("autostartflow", "{}").getJSONObject("data").getString("value").startsWith("自启动流程，成功："));
        assertEquals(2, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'I6_S1'")).intValue());
        assertEquals(col("INSTANCEID", "SYS_WFINSSTART", "INSSTARTID = 'I6_S1'"), col("INSTANCEID", "SYS_WFINSTANCE", "RECORDID = 'I6_A1'"));
        assertEquals(3, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'I6_S2'")).intValue());
        assertTrue(((String) col("STARTNOTE", "SYS_WFINSSTART", "INSSTARTID = 'I6_S2'")).contains("获取流程实例名称"));

        sql(insert + "('I6_S3','P_I6','I6_A2','i6_start',0,1,'v1')");
        assertEquals(1, post("autostart", "{}").getIntValue("status"));
        assertEquals(2, ((Number) col("FLAGID", "SYS_WFINSSTART", "INSSTARTID = 'I6_S3'")).intValue());
    }

    @Test
    void businessCalendarIsTheSystemCalendar() {
        JSONObject calendar = JSONObject.parseObject(post("getbusinesscalendar", "{}").getJSONObject("data").getString("calendarData"));
        assertTrue(calendar.getJSONArray("NormalDayParts").size() > 0);
    }
}
