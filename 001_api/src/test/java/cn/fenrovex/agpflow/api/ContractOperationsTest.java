/*
 * Drives the FlowService operations over HTTP against one process, CONTRACT_P, whose definition,
 * business records, users, departments, calendar and named SQL are written by load. Each test
 * posts JSON through call and checks either the response or the rows the operation left, read back
 * with scalar and rows. Tests share that database state: load runs its statements only on the
 * first test, guarded by the static loaded flag, so counts and versions build up across tests, and
 * syncNewVersion always moves to the inner version after the stored one. The last test calls
 * AgpFlowServerService directly instead of over HTTP.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agpflow.api.service.impl.AgpFlowServerService;
import cn.fenrovex.agpflow.apicore.FlowService;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowResponse;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult.StartSubmitResultType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** The FlowService contract's own paths (GeneralFlowService), per-flow routing and AgpFlowServerService. */
class ContractOperationsTest extends FlowTestSupport {
    /**
     * Monday to Friday, 9:00 to 12:00 and 13:00 to 18:00, 8 hours a day; load stores it as
     * calendar CAL1 with ISSYSTEM 1.
     */
    static final String CAL_XML = "<business-calendar hoursperday=\"8\"><monday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><tuesday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><wednesday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><thursday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><friday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/></business-calendar>";
    /**
     * Static so that it survives JUnit's new test instance per method; once it is set, later tests
     * skip the load.
     */
    static boolean loaded;

    @Autowired
    AgpFlowServerService flowServerService;

    /** A per-flow service as a host registers it: records the flows it was handed. */
    public static class Routed extends AFlowService {
        /**
         * Static so the test can read what the instance registered in ContextManager recorded; the
         * routing test clears it before making its calls.
         */
        static final List<String> seen = new ArrayList<>();

        @Override
        public WorkflowResponse getFlowInfo(WorkflowArg arg) {
            // Records flow id and version, for example "CONTRACT_P/2", then answers as the parent
            // service does, so the routed call still returns the flow's name.
            seen.add(arg.getFlowId() + "/" + arg.getVersion());
            return super.getFlowInfo(arg);
        }
    }

    /**
     * Parses json into a JSONObject body, posts it to "/" + path with a JSON content type, and
     * returns the response body, from which the tests read status and data.
     */
    JSONObject call(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForObject("/" + path, new HttpEntity<>(JSON.parseObject(json), headers), JSONObject.class);
    }

    @BeforeEach
    void load() {
        if (loaded)
            return;
        // Nodes and lines are written with plain INSERT, so they are deleted first to let a rerun
        // against the same database insert them again; the other rows use MERGE ... KEY and are
        // overwritten in place. Node 5 (Log) gets no line, and the dealers of activities 2 and 3
        // name the FILLER and APPROVER columns of CONTRACT_BIZ.
        sql("DELETE FROM SYS_WFNODE WHERE PROCESSID='CONTRACT_P'", "DELETE FROM SYS_WFFLOWLINE WHERE PROCESSID='CONTRACT_P'",
            "MERGE INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) KEY(PROCESSID) VALUES ('CONTRACT_P','CONTRACT_P','CONTRACT leave','APP1','CONTRACT_E','CONTRACT_D','CONTRACT_D',0)",
            "MERGE INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) KEY(PROCESSDEFINITIONID) VALUES ('CONTRACT_D','CONTRACT_P',4,1,1,1,'APP1')",
            "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) VALUES "
                + "('CONTRACT_N1','CONTRACT_P','CONTRACT_D','1','Start',1,0,0,0,0,0,0,0,'APP1',0,0,40,40), ('CONTRACT_N2','CONTRACT_P','CONTRACT_D','2','Fill',2,0,0,0,0,0,0,0,'APP1',0,0,40,40), "
                + "('CONTRACT_N3','CONTRACT_P','CONTRACT_D','3','Approval',2,0,0,0,0,0,0,0,'APP1',0,0,40,40), ('CONTRACT_N4','CONTRACT_P','CONTRACT_D','4','End',100,0,0,0,0,0,0,0,'APP1',0,0,40,40), "
                + "('CONTRACT_N5','CONTRACT_P','CONTRACT_D','5','Log',5,0,0,0,0,0,0,0,'APP1',0,0,40,40)",
            "INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES "
                + "('CONTRACT_L1','CONTRACT_P','CONTRACT_D','L1','1','2',1,0,0,1,'APP1'), ('CONTRACT_L2','CONTRACT_P','CONTRACT_D','L2','2','3',1,0,0,1,'APP1'), ('CONTRACT_L3','CONTRACT_P','CONTRACT_D','L3','3','4',1,0,0,1,'APP1')",
            "MERGE INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) KEY(NODEDEALERID) VALUES "
                + "('CONTRACT_ND2','CONTRACT_N2','CONTRACT_P','2','CONTRACT_D','Filler',5,'FILLER',0,'APP1'), ('CONTRACT_ND3','CONTRACT_N3','CONTRACT_P','3','CONTRACT_D','Approver',5,'APPROVER',0,'APP1')",
            "MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) KEY(ENTITYID) VALUES ('CONTRACT_E','CONTRACT','CONTRACT_BIZ','ID','TITLE','CODE')",
            "CREATE TABLE IF NOT EXISTS CONTRACT_BIZ (ID VARCHAR(50) PRIMARY KEY, CODE VARCHAR(50), TITLE VARCHAR(200), FILLER VARCHAR(50), APPROVER VARCHAR(50))",
            "MERGE INTO CONTRACT_BIZ KEY(ID) VALUES ('CONTRACT_R1','CONTRACT-1','CONTRACT one','contract_start','contract_boss'), ('CONTRACT_R2','CONTRACT-2','CONTRACT two','contract_start','contract_boss'), "
                + "('CONTRACT_R3','CONTRACT-3','CONTRACT three','contract_away','contract_boss'), ('CONTRACT_R4','CONTRACT-4','CONTRACT four','contract_gone','contract_boss')",
            "MERGE INTO SYS_USERS (USERID, USERNAME, DEPARTID, EMAIL, MOBILE) KEY(USERID) VALUES ('contract_start','CONTRACT Starter','CONTRACT_DEP1','s@contract.org','13800000001'), "
                + "('contract_boss','CONTRACT Boss','CONTRACT_DEP2','b@contract.org','13800000002'), ('contract_sub','CONTRACT Substitute','CONTRACT_DEP2','sub@contract.org','13800000003'), "
                + "('contract_away','CONTRACT Away','CONTRACT_DEP2',NULL,NULL), ('contract_gone','CONTRACT Gone','CONTRACT_DEP2',NULL,NULL)",
            "MERGE INTO SYS_UNIT KEY(UNITID) VALUES ('CONTRACT_U','CONTRACT Unit')",
            "MERGE INTO SYS_UNITDEPART (DEPARTID, UNITID, DEPNAME, PDEPARTID) KEY(DEPARTID) VALUES ('CONTRACT_DEP1','CONTRACT_U','Head office',NULL), ('CONTRACT_DEP2','CONTRACT_U','Sales','CONTRACT_DEP1')",
            "MERGE INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) KEY(CALENDARID) VALUES ('CAL1','SystemCalendar','System',1,8,'" + CAL_XML + "', CURRENT_TIMESTAMP)",
            "MERGE INTO SYS_UISQL (SQLID, SQLSTR) KEY(SQLID) VALUES ('CONTRACT_SUBS','select USERID from SYS_USERS where USERID=''contract_sub''')");
        // Instances from earlier runs are removed with their child rows first: the subquery reads
        // SYS_WFINSTANCE, so its rows must go last or the other deletes would match nothing.
        String ins = "(select INSTANCEID from SYS_WFINSTANCE where PROCESSID='CONTRACT_P')";
        sql("DELETE FROM SYS_WFINSTANCESTATE WHERE INSTANCEID IN " + ins, "DELETE FROM SYS_WFACTIVITYINSTANCE WHERE INSTANCEID IN " + ins,
            "DELETE FROM SYS_WFTASKUSER WHERE INSTANCEID IN " + ins, "DELETE FROM SYS_WFTASK WHERE PROCESSID='CONTRACT_P'",
            "DELETE FROM SYS_WFINSTANCE WHERE PROCESSID='CONTRACT_P'");
        loaded = true;
    }

    /** A new inner version of the definition, synced: the version row and the activities are rewritten. */
    int syncNewVersion() {
        // Inner version last synced for CONTRACT_D; null before any sync and counted as 0, so the
        // first call syncs inner version 1.
        Object stored = scalar("select INNERVERSION from SYS_WFDEFINITIONVERSION where PROCESSDEFINITIONID='CONTRACT_D'");
        int next = (stored == null ? 0 : ((Number) stored).intValue()) + 1;
        // Raises the definition's inner version and blanks every activity's TYPEID, so the checks
        // can only pass if syncProcess rewrote both; status 1 is the success value the tests
        // expect.
        sql("UPDATE SYS_WFPROCESSDEFINITION SET INNERVERSION=" + next + " WHERE PROCESSDEFINITIONID='CONTRACT_D'", "UPDATE SYS_WFACTIVITY SET TYPEID=NULL WHERE PROCESSID='CONTRACT_P'");
        assertEquals(1, call("syncProcess", "{\"flowId\":\"CONTRACT_P\"}").getIntValue("status"));
        return next;
    }

    @Test
    void syncProcessWritesVersionAndActivityTypeCodes() {
        int next = syncNewVersion();
        // The version row now holds the inner version just set, and each activity got back the
        // TYPEID of its node, for example 4:100 for End and 5:5 for Log.
        assertEquals(next, ((Number) scalar("select INNERVERSION from SYS_WFDEFINITIONVERSION where PROCESSDEFINITIONID='CONTRACT_D'")).intValue());
        assertEquals("1:1,2:2,3:2,4:100,5:5", scalar("select GROUP_CONCAT(ACTIVITYID || ':' || TYPEID ORDER BY ACTIVITYID) from SYS_WFACTIVITY where PROCESSID='CONTRACT_P'"));
    }

    @Test
    void getFlowInfoAndDefinition() {
        // Flow info carries PROCESSNAME from SYS_WFPROCESS; the definition lists all five nodes,
        // including the Log node that has no line.
        assertEquals("CONTRACT leave", call("getFlowInfo", "{\"flowId\":\"CONTRACT_P\"}").getJSONObject("data").getString("processName"));
        JSONArray acts = call("getFlowDefinition", "{\"flowId\":\"CONTRACT_P\"}").getJSONObject("data").getJSONArray("Activities");
        assertEquals(5, acts.size());
    }

    @Test
    void getExecActivityByIdsLeavesOutEndAndAuto() {
        JSONArray acts = call("getExecActivityByIds", "{\"flowId\":\"CONTRACT_P\"}").getJSONArray("data");
        // Only activities 1 to 3 come back: the End node (type 100) and node 5 (type 5) are left
        // out.
        assertEquals("[\"1\",\"2\",\"3\"]", JSON.toJSONString(acts.stream().map(a -> ((JSONObject) a).getString("activityId")).toArray()));
    }

    /**
     * Saves the delegation list json for user through saveUserDelegates and requires status 1.
     */
    void saveDelegates(String user, String json) {
        JSONObject body = new JSONObject();
        body.put("userId", user);
        body.put("delegateJson", json);
        assertEquals(1, call("saveUserDelegates", body.toJSONString()).getIntValue("status"));
    }

    /**
     * Starts CONTRACT_P on record as contract_start and returns the user on the task created at
     * activity 2, whose dealer reads the record's FILLER column.
     */
    String fillerOf(String record) {
        call("startWorkflow", "{\"flowId\":\"CONTRACT_P\",\"resInsId\":\"" + record + "\",\"userId\":\"contract_start\"}");
        return (String) scalar("select u.USERID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID=t.TASKID where t.RECORDID='" + record + "' and t.ACTIVITYID='2'");
    }

    @Test
    void delegationSavedAndListedTakesEffectAtTaskCreation() {
        // Syncs first so that SYS_WFACTIVITY holds this definition's activities whatever order the
        // tests run in.
        syncNewVersion();
        // contract_away hands CONTRACT_P over to contract_sub for 2020 to 2099, with
        // DelegateTypeId 2 and the process named.
        saveDelegates("contract_away", "[{\"GrantorId\":\"contract_sub\",\"StartDate\":\"2020-01-01 00:00:00\",\"EndDate\":\"2099-01-01 00:00:00\",\"DelegateTypeId\":2,\"Process\":{\"ProcessId\":\"CONTRACT_P\"}}]");
        JSONObject data = JSON.parseObject(call("initialDelegate", "{\"userId\":\"contract_away\"}").getJSONObject("data").getString("delegateData"));
        // initialDelegate returns its data as a JSON string, which is parsed again before the
        // CONTRACT_P entry is picked out.
        JSONObject process = (JSONObject) data.getJSONArray("AllProcess").stream().filter(p -> "CONTRACT_P".equals(((JSONObject) p).getString("ProcessId"))).findFirst().get();
        assertEquals("[\"Approval\",\"Fill\"]", JSON.toJSONString(process.getJSONArray("ActivityList").stream().map(a -> ((JSONObject) a).getString("ActivityName")).toArray()));
        assertEquals("CONTRACT Substitute", data.getJSONArray("AllDelegate").getJSONObject(0).getString("GrantorName"));
        // The FILLER of R3 is contract_away, so the Fill task goes to contract_sub when it is
        // created.
        assertEquals("contract_sub", fillerOf("CONTRACT_R3"));
    }

    @Test
    void delegationWhosePeriodEndedIsIgnored() {
        // The period ended in 2021: the row is still stored, but the Fill task of R4 stays with
        // its filler contract_gone.
        saveDelegates("contract_gone", "[{\"GrantorId\":\"contract_sub\",\"StartDate\":\"2020-01-01 00:00:00\",\"EndDate\":\"2021-01-01 00:00:00\",\"DelegateTypeId\":1}]");
        assertEquals(1, ((Number) scalar("select count(*) from SYS_WFDELEGATE where USERID='contract_gone'")).intValue());
        assertEquals("contract_gone", fillerOf("CONTRACT_R4"));
    }

    @Test
    void organisationBrowsing() {
        // value is itself JSON: the unit CONTRACT_U with its root department CONTRACT_DEP1, the
        // one whose PDEPARTID is NULL.
        JSONObject unit = JSON.parseObject(call("getUnitAndRootDepartment", "{}").getJSONObject("data").getString("value"));
        assertEquals("CONTRACT_U", unit.getString("Id"));
        assertEquals("[\"CONTRACT_DEP1\"]", JSON.toJSONString(unit.getJSONArray("Childs").stream().map(c -> ((JSONObject) c).getString("Id")).toArray()));
        JSONArray subs = JSON.parseArray(call("getSubDepartmentAndUsers", "{\"departId\":\"CONTRACT_DEP1\"}").getJSONObject("data").getString("value"));
        // Below CONTRACT_DEP1 come the sub-department CONTRACT_DEP2 as NodeType 2 and then its
        // user contract_start as NodeType 3.
        assertEquals("[\"CONTRACT_DEP2:2\",\"contract_start:3\"]", JSON.toJSONString(subs.stream().map(c -> ((JSONObject) c).getString("Id") + ":" + ((JSONObject) c).getString("NodeType")).toArray()));
    }

    @Test
    void savedCalendarIsUsedByDueTimesAndAnInvalidRangeKeepsOneDay() throws Exception {
        IAgpflowEngine engine = ContextManager.find(IAgpflowEngine.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A due time is computed once before saving, so the check after the save shows that the
        // saved calendar, not what the service used before, decides due times.
        engine.calendarService().addDurationToTime(f.parse("2099-01-02 17:00"), 120);
        // Weekday hours are 9 to 12 and 13 to 18 again; one holiday runs from 2099-01-05 to
        // 2099-01-06, and a second has a To that lies before its From.
        String cal = "{\"NormalDayParts\":[{\"FromHour\":9,\"ToHour\":12},{\"FromHour\":13,\"ToHour\":18}],\"Holidays\":["
            + "{\"DayNumber\":8,\"From\":\"2099-01-05T00:00:00\",\"To\":\"2099-01-06T00:00:00\",\"Note\":\"CONTRACT holiday\"},"
            + "{\"DayNumber\":8,\"From\":\"2099-02-10T00:00:00\",\"To\":\"2099-02-03T00:00:00\",\"Note\":\"CONTRACT bad range\"}]}";
        JSONObject body = new JSONObject();
        body.put("calendarData", cal);
        assertEquals(1, call("saveWorkflowCalendar", body.toJSONString()).getIntValue("status"));
        // Friday 17:00 + 2 working hours: one hour on Friday, the weekend and the two holidays skipped
        assertEquals("2099-01-07 10:00", f.format(engine.calendarService().addDurationToTime(f.parse("2099-01-02 17:00"), 120)));
        // The backwards range 02-10..02-03 is stored as the single day from 02-10 to 02-11.
        assertEquals("2099-02-10 00:00/2099-02-11 00:00", f.format(scalar("select FROMDATE from SYS_WFDAY where DESCRIPTION='CONTRACT bad range'"))
            + "/" + f.format(scalar("select TODATE from SYS_WFDAY where DESCRIPTION='CONTRACT bad range'")));
    }

    @Test
    void initialHolidaysIncludeLunarOnes() {
        // The holiday list comes as a JSON string inside data and is parsed again.
        JSONArray days = JSON.parseArray(call("getInitialHoliday", "{\"year\":2026}").getJSONObject("data").getString("holidayData"));
        assertEquals(7, days.size());
        assertEquals("2026-02-17T00:00:00/2026-02-19T00:00:00", days.getJSONObject(1).getString("From") + "/" + days.getJSONObject(1).getString("To"));
        assertEquals("2026-09-25T00:00:00", days.getJSONObject(5).getString("From"));
    }

    @Test
    void sendMsgQueuesMailAndSmsRowsAndSkipsAnEmptyReceiverList() {
        // Clears the queued mail and SMS rows of this record so the counts below hold on reruns.
        sql("DELETE FROM SYS_WFEMAIL WHERE RESINSID='CONTRACT_MSG'", "DELETE FROM SYS_WFSMSLIST WHERE RESINSTID='CONTRACT_MSG'");
        // The params replace @@WHO@@ with contract_boss in both receivers and message, and
        // RECORDID ties the queued rows to CONTRACT_MSG.
        String params = ",\"params\":{\"@@WHO@@\":\"contract_boss\",\"RECORDID\":\"CONTRACT_MSG\"}}";
        assertEquals(1, call("sendMsg", "{\"sendType\":0,\"recivers\":\"contract_start,x@contract.org,@@WHO@@,CONTRACT_SUBS\",\"msg\":\"Hi @@WHO@@\"" + params).getIntValue("status"));
        assertEquals("b@contract.org;s@contract.org;sub@contract.org;x@contract.org|Hi contract_boss|1",
            scalar("select TOUSERS || '|' || CONTENT || '|' || STATUSID from SYS_WFEMAIL where RESINSID='CONTRACT_MSG'"));
        // SMS type 1: a literal mobile plus an inline select whose user contract_sub has mobile
        // 13800000003, giving two SMS rows.
        call("sendMsg", "{\"sendType\":1,\"recivers\":\"13900000009,select USERID from SYS_USERS where USERID='contract_sub'\",\"msg\":\"sms\"" + params);
        assertEquals("13800000003,13900000009", scalar("select GROUP_CONCAT(MOBILE ORDER BY MOBILE) from SYS_WFSMSLIST where RESINSTID='CONTRACT_MSG'"));
        // An empty receiver list still reports status 1 but queues no mail, so the count stays at
        // the one row from the first send.
        assertEquals(1, call("sendMsg", "{\"sendType\":0,\"recivers\":\"\",\"msg\":\"none\"" + params).getIntValue("status"));
        assertEquals(1, ((Number) scalar("select count(*) from SYS_WFEMAIL where RESINSID='CONTRACT_MSG'")).intValue());
    }

    @Test
    void aRoutedFlowVersionGoesToItsServiceAndAnotherFallsBack() {
        // Key for version 2 of CONTRACT_P; Routed is put only while nothing is registered under it
        // yet.
        String key = FlowService.getServiceKey("CONTRACT_P", "2");
        if (!ContextManager.exist(key))
            ContextManager.put(key, new Routed());
        // seen is static, so it is cleared before the calls it is checked against.
        Routed.seen.clear();
        assertEquals("CONTRACT leave", call("getFlowInfo", "{\"flowId\":\"CONTRACT_P\",\"version\":\"2\"}").getJSONObject("data").getString("processName"));
        assertEquals("CONTRACT leave", call("getFlowInfo", "{\"flowId\":\"CONTRACT_P\"}").getJSONObject("data").getString("processName"));
        // Only the version 2 call reached Routed; the call without a version fell back and left no
        // entry.
        assertEquals(List.of("CONTRACT_P/2"), Routed.seen);
    }

    @Test
    void flowServerServiceStartsSubmitsReturnsAndStartsWithSubmit() throws Exception {
        StartWorkflowArg start = new StartWorkflowArg();
        start.setFlowId("CONTRACT_P");
        start.setResInsId("CONTRACT_R1");
        start.setUserId("contract_start");
        // Starts R1 as contract_start; the returned id is the open Fill task that is submitted
        // next.
        String fillTask = flowServerService.saveStartWorkflow(start).getTaskId();
        assertNotNull(fillTask);
        SubmitTaskArg submit = new SubmitTaskArg();
        submit.setTaskId(fillTask);
        submit.setFlowId("CONTRACT_P");
        submit.setUserId("contract_start");
        // Submitting Fill reports result type 2 and leaves the Approval task at activity 3 that
        // the return below looks up.
        assertEquals(2, flowServerService.submitTask(submit).getResultTypeId());
        ReturnTaskArg back = new ReturnTaskArg();
        back.setTaskId((String) scalar("select TASKID from SYS_WFTASK where RECORDID='CONTRACT_R1' and ACTIVITYID='3'"));
        back.setFlowId("CONTRACT_P");
        back.setUserId("contract_boss");
        // The approver returns with return type "0"; afterwards activity 2 of R1 has two task
        // rows, the submitted Fill task and a new one.
        back.setReturnType("0");
        flowServerService.returnTask(back);
        assertEquals(2, ((Number) scalar("select count(*) from SYS_WFTASK where RECORDID='CONTRACT_R1' and ACTIVITYID='2'")).intValue());
        // The same argument object is reused with another record, so the flow and the starting
        // user stay as they were.
        start.setResInsId("CONTRACT_R2");
        assertEquals(StartSubmitResultType.SubmitTaskSuccess.ordinal(), flowServerService.saveStartSubmitWorkflow(start).getResultTypeId());
        // Start and submit in one call: the Fill task is submitted at once, which leaves exactly
        // one open task (TASKSTATUS 0) at Approval.
        assertEquals(1, rows("select TASKID from SYS_WFTASK where RECORDID='CONTRACT_R2' and ACTIVITYID='3' and TASKSTATUS=0").size());
    }
}
