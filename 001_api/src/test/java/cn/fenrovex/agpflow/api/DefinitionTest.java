package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.core.RecordingActsCallService;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;

/** What a definition configures: each test inserts a small definition DEFS_x and runs it. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DefinitionTest extends FlowTestSupport {
    /**
     * Only Monday has working hours, 9:00 to 12:00 and 13:00 to 18:00; data stores it as DEFS_CAL.
     */
    static final String CAL = "<business-calendar hoursperday=\"8\"><monday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/></business-calendar>";

    /**
     * Collects every server action call, including those of other tests, so each test reads only
     * the slice after the size it noted first.
     */
    @Autowired
    RecordingActsCallService actions;

    @BeforeAll
    void data() {
        sql("delete from SYS_WFTASKUSER where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID like 'DEFS%')",
            "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID like 'DEFS%')",
            "delete from SYS_WFTASK where PROCESSID like 'DEFS%'",
            "delete from SYS_WFINSTANCESTATE where RECORDID like 'DEFS%'",
            "delete from SYS_WFINSTANCE where PROCESSID like 'DEFS%'",
            "delete from SYS_WFNODE where PROCESSID like 'DEFS%'", "delete from SYS_WFFLOWLINE where PROCESSID like 'DEFS%'",
            "delete from SYS_WFNODEDEALER where PROCESSID like 'DEFS%'", "delete from SRV_EVENTDEALER where EVENTSRCID like 'DEFS%'",
            "delete from SYS_WFPROCESS where PROCESSID like 'DEFS%'", "delete from SYS_WFPROCESSDEFINITION where PROCESSID like 'DEFS%'",
            "delete from SYS_WFDELEGATE where DELEGATEID like 'DEFS%'", "delete from SYS_WFTIMER where PROCESSID like 'DEFS%'",
            "MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) KEY(ENTITYID) VALUES ('DEFS_E','DEFS','DEFS_BIZ','ID','TITLE','CODE')",
            "CREATE TABLE IF NOT EXISTS DEFS_BIZ (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(200), AMOUNT int)",
            "MERGE INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) KEY(CALENDARID) VALUES ('DEFS_CAL','DEFS','DEFS',1,8,'" + CAL + "',CURRENT_TIMESTAMP)",
            "MERGE INTO SYS_USERS (USERID, USERNAME, DEPARTID, POSTID) KEY(USERID) VALUES ('defs_a','A','DEFS_DEP','DEFS_POST'),('defs_b','B','DEFS_DEP',NULL),('defs_c','C',NULL,NULL),('defs_d','D',NULL,NULL),('defs_e','E',NULL,NULL)",
            "MERGE INTO SYS_ROLE (ROLEID, ROLENAME, ISACTIVE) KEY(ROLEID) VALUES ('DEFS_ROLE','R',1)",
            "MERGE INTO SYS_ROLE2POST (ROLEID, POSTID) KEY(ROLEID) VALUES ('DEFS_ROLE','DEFS_POST')",
            "MERGE INTO SYS_UNITDEPART (DEPARTID, DEPNAME) KEY(DEPARTID) VALUES ('DEFS_DEP','Dep')");
    }

    /** Process p (definition p_D) on record p_R with APPROVER/AMOUNT; nodes "act:type", lines "from>to[?sqlId]" in order. */
    static void define(String p, String approver, int amount, String nodes, String lines) {
        // Process and definition rows use INSERT, so each process id can be defined only once per
        // run; the record row is merged with CODE = p, so @@CODE@@ in a title gives the process
        // id.
        sql("INSERT INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) VALUES ('" + p + "','" + p + "','" + p + "','APP1','DEFS_E','" + p + "_D','" + p + "_D',0)",
            "INSERT INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) VALUES ('" + p + "_D','" + p + "',4,1,1,1,'APP1')",
            "MERGE INTO DEFS_BIZ KEY(ID) VALUES ('" + p + "_R','" + p + "','Title " + p + "','" + approver + "'," + amount + ")");
        for (String n : nodes.split(" ")) {
            // For example, "2:8" gives node p_N2 with activity 2 and TYPEID 8.
            String[] a = n.split(":");
            sql("INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) VALUES ('"
                + p + "_N" + a[0] + "','" + p + "','" + p + "_D','" + a[0] + "','Node " + a[0] + "'," + a[1] + ",0,0,0,0,0,0,0,'APP1',0,0,40,40)");
        }
        // Lines get LINEID L0, L1, ... and LINEORDER one higher (1, 2, ...), so they are numbered
        // in the order written.
        int order = 0;
        for (String l : lines.split(" ")) {
            // Splits on >, ~ or ?: "1>2?DEFS_BIG" gives [1, 2, DEFS_BIG] and "5~6" gives [5, 6].
            String[] a = l.split("[>~?]");
            // A third part makes ISOTHERWISE 0 with that named condition; otherwise the line is
            // unconditional (1, NULL). ~ sets NOTNEEDWAIT 1, so "5~6" gives "1,NULL,1".
            String cond = (a.length > 2 ? "0,'" + a[2] + "'" : "1,NULL") + (l.contains("~") ? ",1" : ",0");
            sql("INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, CANPASSSQLID, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES ('"
                + p + "_L" + order + "','" + p + "','" + p + "_D','L" + order + "','l','" + a[0] + "','" + a[1] + "'," + cond + ",0," + (++order) + ",'APP1')");
        }
    }

    /** Participant of node act: DEALERTYPE type, DEALERIDS ids, DEALMOTHOD method. */
    static void dealer(String p, String act, int type, String ids, int method) {
        // The id joins act, type and method, so DEFS_P with act 2, type 0 and method 0 gives
        // DEFS_P_ND200, the id the participant test updates; one node cannot get two dealers with
        // the same type and method.
        sql("INSERT INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) VALUES ('"
            + p + "_ND" + act + type + method + "','" + p + "_N" + act + "','" + p + "','" + act + "','" + p + "_D','d'," + type + ",'" + ids + "'," + method + ",'APP1')");
    }

    static void set(String p, String act, String assignments) {
        // The assignments go in as raw SQL, for example "NOREPEATTASK = 1".
        sql("update SYS_WFNODE set " + assignments + " where NODEID = '" + p + "_N" + act + "'");
    }

    static void namedSql(String id, String text) {
        // Doubles single quotes so the text fits inside a SQL literal; MERGE lets a test write a
        // name again.
        sql("MERGE INTO SYS_UISQL (SQLID, SQLSTR) KEY(SQLID) VALUES ('" + id + "','" + text.replace("'", "''") + "')");
    }

    JSONObject start(String p) {
        // Every instance is started by defs_c, which is what the starter participant (type 4)
        // resolves to.
        return post("startworkflow", "{\"flowId\":\"" + p + "\",\"resInsId\":\"" + p + "_R\",\"userId\":\"defs_c\"}");
    }

    /** Open tasks of p as "activity:user" sorted. */
    static String todo(String p) {
        // Copies (ISCOPY 1) are left out; entries are joined by spaces, and the result is an empty
        // string when nothing is open.
        return rows("select t.ACTIVITYID, u.USERID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p
            + "' and t.TASKSTATUS = 0 and u.ISCOPY = 0 order by t.ACTIVITYID, u.USERID").stream().map(r -> r.get("ACTIVITYID") + ":" + r.get("USERID")).collect(Collectors.joining(" "));
    }

    JSONObject submit(String p, String act, String user) {
        // Prefers an open task at act that is held by user in person, and otherwise takes any open
        // task there, the way a role or department holder submits one.
        Object task = scalar("select top 1 t.TASKID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p + "' and t.TASKSTATUS = 0 and t.ACTIVITYID = '"
            + act + "' order by case when u.USERID = '" + user + "' then 0 else 1 end");
        return post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"" + p + "\",\"userId\":\"" + user + "\",\"note\":\"ok\"}");
    }

    static int status(String p) {
        // Expects one instance per process; the tests read 2 while work remains and 4 once the end
        // has run.
        return ((Number) scalar("select STATUSID from SYS_WFINSTANCE where PROCESSID = '" + p + "'")).intValue();
    }

    @Test
    void conditionLinesPickTheFirstTrueOneElseTheUnconditional() {
        namedSql("DEFS_BIG", "AMOUNT > 100");
        for (String p : new String[]{"DEFS_C1", "DEFS_C2"}) {
            define(p, "", p.endsWith("1") ? 500 : 50, "1:1 2:2 3:2 4:100", "1>2?DEFS_BIG 1>3 2>4 3>4");
            dealer(p, "2", 0, "DEFS_ROLE", 0);
            dealer(p, "3", 1, "DEFS_DEP", 0);
            assertEquals(1, start(p).getIntValue("status"), p);
        }
        assertEquals("2:DEFS_ROLE", todo("DEFS_C1"));
        assertEquals("3:DEFS_DEP", todo("DEFS_C2"));
        // defs_a reaches the role task through post DEFS_POST, and node 2 leads straight to end 4.
        assertEquals(1, submit("DEFS_C1", "2", "defs_a").getIntValue("status"));
        assertEquals(4, status("DEFS_C1"));
    }

    @Test
    void conditionActivityJudgesByNamedSqlAndTheActionAndRuleEngineStandInsGiveNoValue() {
        // DEFS_JQ yields N = 2 because defs_a and defs_b are in DEFS_DEP, and DEFS_JC compares
        // that value with '2'.
        namedSql("DEFS_JQ", "select count(*) N from SYS_USERS where DEPARTID = 'DEFS_DEP'");
        namedSql("DEFS_JC", "'@@N@@' = '2'");
        int before = actions.getCalls().size();
        for (String p : new String[]{"DEFS_J0", "DEFS_J1", "DEFS_J2", "DEFS_J3"}) {
            // The judge type is the last digit of the id: J0 judges by DEFS_JQ, while J1 to J3
            // judge by DEFS_RULE on the record id.
            define(p, "defs_d", 0, "1:1 2:10 3:2 4:2 5:100", "1>2 2>3?DEFS_JC 2>4 3>5 4>5");
            set(p, "2", "JUDGETYPE = " + p.charAt(p.length() - 1) + (p.endsWith("0") ? ", JUDGEID = 'DEFS_JQ'" : ", JUDGEID = 'DEFS_RULE', JUDGEOBJID = '@@ID@@'"));
            dealer(p, "3", 5, "APPROVER", 0);
            dealer(p, "4", 5, "APPROVER", 0);
            assertEquals(1, start(p).getIntValue("status"), p);
            // Only J0's condition holds, which sends it to 3; the others get no N, fail DEFS_JC
            // and take the unconditional line to 4.
            assertEquals(p.endsWith("0") ? "3:defs_d" : "4:defs_d", todo(p), p);
        }
        // JudgeType 1 ran the server action with the instance parameters
        List<ActsCallArg> calls = actions.getCalls().subList(before, actions.getCalls().size());
        // Joined with no separator, so the string matches only when J1 made exactly one call.
        assertEquals("DEFS_RULE DEFS_J1_R", calls.stream().map(c -> c.getActInsId() + " " + c.getParams().get("PAM_WFRECORDID")).collect(Collectors.joining()));
    }

    @Test
    void manualOptionsTitleDueTimeAndCancellingAnotherActivity() {
        // 2 splits into 3 and 4, which are joined at 5 before the end. On node 3, the title reads
        // the record, WARNDELAY 1 enables expiry, the time limit is AMOUNT * 2, and committing
        // cancels activity 4.
        define("DEFS_M", "defs_d", 30, "1:1 2:8 3:2 4:2 5:9 6:100", "1>2 2>3 2>4 3>5 4>5 5>6");
        set("DEFS_M", "3", "TASKTITLE = 'Pay @@AMOUNT@@ for @@CODE@@', WARNDELAY = 1, TIMELIMITSQLID = 'AMOUNT * 2', CANCELAFTERCOMMIT = 1, CANCELACTIVITYID = '4'");
        dealer("DEFS_M", "3", 5, "APPROVER", 0);
        dealer("DEFS_M", "4", 0, "DEFS_ROLE", 0);
        start("DEFS_M");
        Map<String, Object> t = rows("select TITLE, ENABLEEXPIRED, DUEDAYTIME from SYS_WFTASK where PROCESSID = 'DEFS_M' and ACTIVITYID = '3'").get(0);
        // The title fills @@AMOUNT@@ and @@CODE@@ from the record (30 and DEFS_M), and WARNDELAY 1
        // shows as ENABLEEXPIRED 1.
        assertEquals("Pay 30 for DEFS_M 1", t.get("TITLE") + " " + t.get("ENABLEEXPIRED"));
        assertNotNull(t.get("DUEDAYTIME"));
        submit("DEFS_M", "3", "defs_d");
        // Submitting 3 cancels the task at 4 (status 10), so the join waits for nothing more and
        // the instance ends.
        assertEquals(10, scalar("select TASKSTATUS from SYS_WFTASK where PROCESSID = 'DEFS_M' and ACTIVITYID = '4'"));
        assertEquals(4, status("DEFS_M"));
    }

    @Test
    void delayActivityWaitsForItsTimerThenMovesOn() throws InterruptedException {
        define("DEFS_DY", "defs_d", 0, "1:1 2:15 3:2 4:100", "1>2 2>3 3>4");
        // unit None: at EXECTIME every day, here in 3 seconds
        set("DEFS_DY", "2", "INTERVALUNIT = 8, EXECTIME = '" + LocalTime.now().plusSeconds(3).withNano(0) + "'");
        dealer("DEFS_DY", "3", 5, "APPROVER", 0);
        assertEquals(1, start("DEFS_DY").getIntValue("status"));
        // Right after start there is no task yet, because the timer has not fired.
        assertEquals("", todo("DEFS_DY"));
        // Polls up to 60 × 200 ms, which is 12 s, for a timer set 3 s ahead.
        for (int i = 0; i < 60 && todo("DEFS_DY").isEmpty(); i++)
            Thread.sleep(200);
        assertEquals("3:defs_d", todo("DEFS_DY"));
    }

    @Test
    void anActiveDelegationPassesTheNewTaskToTheGrantor() {
        // Active from yesterday to tomorrow, with TYPEID 2 for process DEFS_DL; it is inserted
        // before the instance starts, so it is in force when the task is created.
        sql("INSERT INTO SYS_WFDELEGATE (DELEGATEID, USERID, GRANTORID, STARTDATE, ENDDATE, TYPEID, PROCESSID, ISACTIVE) VALUES ('DEFS_DG','defs_e','defs_b',DATEADD('DAY',-1,CURRENT_TIMESTAMP),DATEADD('DAY',1,CURRENT_TIMESTAMP),2,'DEFS_DL',1)");
        define("DEFS_DL", "defs_e", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("DEFS_DL", "2", 5, "APPROVER", 0);
        start("DEFS_DL");
        // defs_e is the APPROVER, but the task goes to the grantor defs_b.
        assertEquals("2:defs_b", todo("DEFS_DL"));
    }

    @Test
    void parallelSplitJoinWaitsForEachBranchButNotForCanIgnoreOnes() {
        // 2 splits to 3, 4 and 5; 5~6 marks the line from 5 into join 6 as one the join does not
        // wait for.
        define("DEFS_S", "defs_d", 0, "1:1 2:8 3:2 4:2 5:2 6:9 7:100", "1>2 2>3 2>4 2>5 3>6 4>6 5~6 6>7");
        dealer("DEFS_S", "3", 0, "DEFS_ROLE", 0);
        dealer("DEFS_S", "4", 1, "DEFS_DEP", 0);
        dealer("DEFS_S", "5", 5, "APPROVER", 0);
        assertEquals(1, start("DEFS_S").getIntValue("status"));
        assertEquals("3:DEFS_ROLE 4:DEFS_DEP 5:defs_d", todo("DEFS_S"));
        submit("DEFS_S", "3", "defs_a");
        assertEquals("4:DEFS_DEP 5:defs_d", todo("DEFS_S"));
        // Branch 4 still holds back the join, so the instance is still running.
        assertEquals(2, status("DEFS_S"));
        submit("DEFS_S", "4", "defs_b");
        // the join and the end ran; the can-ignore branch's task stays open, and its end ends the instance
        assertEquals(1L, scalar("select count(*) from SYS_WFINSTANCESTATE where RECORDID = 'DEFS_S_R' and STATE like '%\"ActivityId\":\"7\"%'"));
        assertEquals("5:defs_d", todo("DEFS_S"));
        submit("DEFS_S", "5", "defs_d");
        assertEquals(4, status("DEFS_S"));
    }

    @Test
    void countSignNodeEndsWhenItsSignRateIsReached() {
        // Three approvers with one task each; node 2 is set to count sign with a 60% rate.
        define("DEFS_K", "defs_a,defs_b,defs_d", 0, "1:1 2:4 3:100", "1>2 2>3");
        set("DEFS_K", "2", "NODETYPEID = 2, AIDSIGNRATE = '60%'");
        dealer("DEFS_K", "2", 5, "APPROVER", 0);
        start("DEFS_K");
        assertEquals("2:defs_a 2:defs_b 2:defs_d", todo("DEFS_K"));
        // One of three is 33%, below 60%, so the node stays open.
        submit("DEFS_K", "2", "defs_a");
        assertEquals(2, status("DEFS_K"));
        assertEquals("2:defs_b 2:defs_d", todo("DEFS_K"));
        // Two of three is 67%, which reaches the rate: the task of defs_d closes and the flow
        // ends.
        submit("DEFS_K", "2", "defs_b");
        assertEquals(4, status("DEFS_K"));
        assertEquals("", todo("DEFS_K"));
    }

    @Test
    void subProcessStartsForTheSameRecordAndTheParentResumesWhenItEnds() {
        define("DEFS_SUBC", "defs_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("DEFS_SUBC", "2", 5, "APPROVER", 0);
        // The child is DEFS_SUBC; parent DEFS_SUBP runs it from node 2 (type 16) and enters it at
        // activity 1.
        define("DEFS_SUBP", "defs_d", 0, "1:1 2:16 3:100", "1>2 2>3");
        set("DEFS_SUBP", "2", "SUBPROCESSID = 'DEFS_SUBC', ENTERACTIVITYID = '1'");
        assertEquals(1, start("DEFS_SUBP").getIntValue("status"));
        // The child runs on the parent's record, and the parent stays in status 2 until the child
        // ends.
        assertEquals("DEFS_SUBP_R", scalar("select RECORDID from SYS_WFINSTANCE where PROCESSID = 'DEFS_SUBC'"));
        assertEquals(2, status("DEFS_SUBP"));
        submit("DEFS_SUBC", "2", "defs_d");
        assertEquals(4, status("DEFS_SUBC"));
        assertEquals(4, status("DEFS_SUBP"));
        define("DEFS_SUBO", "defs_d", 0, "1:1 2:2 3:2 4:100", "1>2 2>3 3>4");
        dealer("DEFS_SUBO", "2", 5, "APPROVER", 0);
        dealer("DEFS_SUBO", "3", 5, "APPROVER", 0);
        // DEFS_SUBQ enters DEFS_SUBO at activity 2 with ENTERTYPE 1; the only open task in the
        // child is then at 3, the node after 2.
        define("DEFS_SUBQ", "defs_d", 0, "1:1 2:16 3:100", "1>2 2>3");
        set("DEFS_SUBQ", "2", "SUBPROCESSID = 'DEFS_SUBO', ENTERACTIVITYID = '2', ENTERTYPE = 1");
        start("DEFS_SUBQ");
        assertEquals("3:defs_d", todo("DEFS_SUBO"));
    }

    @Test
    void participantsBySqlDynamicGroupStarterColumnCopyToAndRange() {
        namedSql("DEFS_USQL", "select USERID from SYS_USERS where USERID = 'defs_a'");
        // Two statements split by ';': the first yields group G1, and the second selects defs_b
        // only when PAM_WFGROUPID is G1.
        namedSql("DEFS_DYN", "select 'G1' GID, 'Group' GNAME from SYS_USERS where USERID = 'defs_a';select USERID from SYS_USERS where USERID = 'defs_b' and 'G1' = '@@PAM_WFGROUPID@@'");
        define("DEFS_P", "defs_d", 5, "1:1 2:2 3:100", "1>2 2>3");
        // Node 2 collects participants by type: SQL DEFS_USQL gives defs_a, the group DEFS_DYN
        // gives defs_b, the starter gives defs_c, the APPROVER column with method 1 gives a copy
        // to defs_d, and the role applies only if AMOUNT > 100.
        dealer("DEFS_P", "2", 2, "DEFS_USQL", 0);
        dealer("DEFS_P", "2", 3, "DEFS_DYN", 0);
        dealer("DEFS_P", "2", 4, "", 0);
        dealer("DEFS_P", "2", 5, "APPROVER", 1);
        dealer("DEFS_P", "2", 0, "DEFS_ROLE", 0);
        sql("update SYS_WFNODEDEALER set DEALRANGEIFID = 'AMOUNT > 100' where NODEDEALERID = 'DEFS_P_ND200'");
        assertEquals(1, start("DEFS_P").getIntValue("status"));
        assertEquals("2:defs_a 2:defs_b 2:defs_c", todo("DEFS_P"));
        assertEquals(1L, scalar("select count(*) from SYS_WFTASKUSER u join SYS_WFTASK t on t.TASKID = u.TASKID where t.PROCESSID = 'DEFS_P' and u.ISCOPY = 1 and u.USERID = 'defs_d'"));
        // A comma list containing a space still yields both users.
        define("DEFS_PS", "defs_a, defs_b", 5, "1:1 2:2 3:100", "1>2 2>3");
        dealer("DEFS_PS", "2", 5, "APPROVER", 0);
        start("DEFS_PS");
        assertEquals("2:defs_a 2:defs_b", todo("DEFS_PS"));
        define("DEFS_P0", "", 5, "1:1 2:2 3:100", "1>2 2>3");
        dealer("DEFS_P0", "2", 5, "APPROVER", 0);
        JSONObject nobody = start("DEFS_P0");
        // An empty APPROVER gives no participant, so start answers 500 and leaves no instance row.
        assertEquals(500, nobody.getIntValue("status"));
        assertEquals(0L, scalar("select count(*) from SYS_WFINSTANCE where PROCESSID = 'DEFS_P0'"));
    }

    @Test
    void eventDealersFireTheirServerActionUnlessTheirConditionFails() {
        // Node 2 (type 5) is the node whose TaskStart events fire; the record's AMOUNT is 5.
        define("DEFS_EV", "defs_d", 5, "1:1 2:5 5:6 3:2 4:100", "1>2 2>5 5>3 3>4");
        dealer("DEFS_EV", "5", 0, "DEFS_ROLE", 0);
        dealer("DEFS_EV", "3", 5, "APPROVER", 0);
        // Sources are definition DEFS_EV_D and, for task events, node DEFS_EV_N2; EV2 needs AMOUNT
        // > 100 and is skipped, while EV4's AMOUNT = 5 holds.
        sql("INSERT INTO SRV_EVENTDEALER (DEALERID, EVENTSRCID, EVENTSRCSUBID, EVENTID, EXEACTINSID, EXEC_IF, EVENTORDER) VALUES "
            + "('DEFS_EV1','DEFS_EV_D','DEFS_EV_N2','TaskStart','DEFS_AUTO',NULL,1), ('DEFS_EV2','DEFS_EV_D','DEFS_EV_N2','TaskStart','DEFS_SKIP','AMOUNT > 100',2), "
            + "('DEFS_EV3','DEFS_EV_D',NULL,'WorkflowStart','DEFS_WFSTART',NULL,1), ('DEFS_EV4','DEFS_EV_D',NULL,'WorkflowEnd','DEFS_WFEND','AMOUNT = 5',1)");
        int before = actions.getCalls().size();
        String instance = start("DEFS_EV").getJSONObject("data").getString("instanceId");
        assertEquals("3:defs_d", todo("DEFS_EV"));
        submit("DEFS_EV", "3", "defs_d");
        List<ActsCallArg> calls = actions.getCalls().subList(before, actions.getCalls().size());
        // Calls come in this order: workflow start, the task start at node 2, then the workflow
        // end after the submit.
        assertEquals("DEFS_WFSTART DEFS_AUTO DEFS_WFEND", calls.stream().map(ActsCallArg::getActInsId).collect(Collectors.joining(" ")));
        // Each call carries the instance id and the record's columns as parameters.
        for (ActsCallArg c : calls)
            assertEquals(instance + " 5", c.getParams().get("PAM_WFINSTANCEID") + " " + c.getParams().get("AMOUNT"));
    }

    @Test
    void manualOptionsNoRepeatedTaskAndSplitTasksOnCreateAndOnCommit() {
        // the second branch into 5 finds 5's task open and makes none
        define("DEFS_NR", "defs_d", 0, "1:1 2:8 3:0 4:0 5:2 6:100", "1>2 2>3 2>4 3>5 4>5 5>6");
        set("DEFS_NR", "5", "NOREPEATTASK = 1");
        dealer("DEFS_NR", "5", 5, "APPROVER", 0);
        start("DEFS_NR");
        assertEquals("5:defs_d", todo("DEFS_NR"));
        submit("DEFS_NR", "5", "defs_d");
        assertEquals(4, status("DEFS_NR"));
        // one task per row of the split SQL; the node ends with the last of them
        namedSql("DEFS_SPL", "select USERID, USERNAME from SYS_USERS where DEPARTID = 'DEFS_DEP'");
        // DEFS_DEP holds defs_a and defs_b, so the split SQL creates two tasks whose SPLITID is
        // the USERID.
        define("DEFS_CS", "defs_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        set("DEFS_CS", "2", "CREATSPLIT = 1, CREATSPLITSQLID = 'DEFS_SPL'");
        dealer("DEFS_CS", "2", 5, "APPROVER", 0);
        start("DEFS_CS");
        assertEquals("[defs_a, defs_b]", rows("select SPLITID from SYS_WFTASK where PROCESSID = 'DEFS_CS' and TASKSTATUS = 0 order by SPLITID").stream().map(r -> r.get("SPLITID")).collect(Collectors.toList()).toString());
        submit("DEFS_CS", "2", "defs_d");
        // After the first of the two tasks the node still waits, and the second one ends it.
        assertEquals(2, status("DEFS_CS"));
        submit("DEFS_CS", "2", "defs_d");
        assertEquals(4, status("DEFS_CS"));
        // split on commit: the submitted part goes on to the end, a copy of the task stays open
        namedSql("DEFS_YES", "AMOUNT = 0");
        // DEFS_YES holds for amount 0, so the commit split applies on this submit.
        define("DEFS_CM", "defs_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        set("DEFS_CM", "2", "COMMITSPLIT = 1, COMMITSPLITIFID = 'DEFS_YES'");
        dealer("DEFS_CM", "2", 5, "APPROVER", 0);
        start("DEFS_CM");
        submit("DEFS_CM", "2", "defs_d");
        assertEquals(1L, scalar("select count(*) from SYS_WFINSTANCESTATE where RECORDID = 'DEFS_CM_R' and STATE like '%\"ActivityId\":\"3\"%'"));
        assertEquals("2:defs_d", todo("DEFS_CM"));
        assertEquals(2, status("DEFS_CM"));
    }

    /** Open tasks of p as "activity:user:task type" sorted. */
    static String typed(String p) {
        return rows("select t.ACTIVITYID, u.USERID, t.TASKTYPE from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p
            + "' and t.TASKSTATUS = 0 order by t.ACTIVITYID, u.USERID").stream().map(r -> r.get("ACTIVITYID") + ":" + r.get("USERID") + ":" + r.get("TASKTYPE")).collect(Collectors.joining(" "));
    }

    @Test
    void countSignPrimaryNormalAndSplitUsersAndTheManualCountSignActivity() {
        define("DEFS_KP", "defs_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("DEFS_KP", "2", 5, "APPROVER", 0);
        // Dealing methods: 2 for the role, 3 for the department and 4 for the starter, while the
        // APPROVER uses 0.
        dealer("DEFS_KP", "2", 0, "DEFS_ROLE", 2);
        dealer("DEFS_KP", "2", 1, "DEFS_DEP", 3);
        dealer("DEFS_KP", "2", 4, "", 4);
        start("DEFS_KP");
        // split users get a task each; count-sign primary 7, normal 8
        assertEquals("2:DEFS_DEP:8 2:DEFS_ROLE:7 2:defs_c:0 2:defs_d:0", typed("DEFS_KP"));
        submit("DEFS_KP", "2", "defs_d");
        submit("DEFS_KP", "2", "defs_c");
        // Both type 0 tasks are done, but the count-sign group keeps the node open.
        assertEquals(2, status("DEFS_KP"));
        // the count-sign tasks form dynamic groups: submitting one closes the other, and the node ends
        submit("DEFS_KP", "2", "defs_a");
        assertEquals(4, status("DEFS_KP"));
        // Node type 11 with APPROVER method 2 gives defs_d a single type 7 task, and submitting it
        // ends the flow.
        define("DEFS_KM", "defs_d", 0, "1:1 2:11 3:100", "1>2 2>3");
        dealer("DEFS_KM", "2", 5, "APPROVER", 2);
        start("DEFS_KM");
        assertEquals("2:defs_d:7", typed("DEFS_KM"));
        submit("DEFS_KM", "2", "defs_d");
        assertEquals(4, status("DEFS_KM"));
    }

    @Test
    void anEventDealerWhoseActionIsAsyncRunsOnTheEventPool() throws InterruptedException {
        // the host's flow handler (bean flowService_<flow>) knows the type of the actions it runs
        ActInsInfo async = new ActInsInfo();
        // Marks DEFS_ASYNC as asynchronous, while DEFS_SYNC gets a default ActInsInfo.
        async.setAsync(true);
        List<String> ran = new CopyOnWriteArrayList<>();
        // Registered only while the name is free; the handler records each action id and whether
        // it ran on a thread named flow_event....
        if (!ContextManager.exist("flowService_DEFS_EVA"))
            ContextManager.put("flowService_DEFS_EVA", new IActsCallHandler() {
                public Map<String, ?> getEnableActins() {
                    return Map.of("DEFS_ASYNC", async, "DEFS_SYNC", new ActInsInfo());
                }

                public Object executeActins(ActsCallArg arg) {
                    return ran.add(arg.getActInsId() + " " + Thread.currentThread().getName().startsWith("flow_event"));
                }
            });
        define("DEFS_EVA", "defs_d", 0, "1:1 2:100", "1>2");
        // Both dealers fire on WorkflowEnd, with DEFS_ASYNC ordered first.
        sql("INSERT INTO SRV_EVENTDEALER (DEALERID, EVENTSRCID, EVENTSRCSUBID, EVENTID, EXEACTINSID, EXEC_IF, EVENTORDER) VALUES "
            + "('DEFS_EVA1','DEFS_EVA_D',NULL,'WorkflowEnd','DEFS_ASYNC',NULL,1), ('DEFS_EVA2','DEFS_EVA_D',NULL,'WorkflowEnd','DEFS_SYNC',NULL,2)");
        assertEquals(1, start("DEFS_EVA").getIntValue("status"));
        // Polls up to 50 × 100 ms for both calls.
        for (int i = 0; i < 50 && ran.size() < 2; i++)
            Thread.sleep(100);
        // The sync action is recorded first on the calling thread; the async one, although ordered
        // first, arrives later from the event pool.
        assertEquals("[DEFS_SYNC false, DEFS_ASYNC true]", ran.toString());
    }
}
