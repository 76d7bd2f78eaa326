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

/** What a definition configures (jobs.md 1 D): each test inserts a small definition I10_x and runs it. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DefinitionTest extends FlowTestSupport {
    static final String CAL = "<business-calendar hoursperday=\"8\"><monday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/></business-calendar>";

    @Autowired
    RecordingActsCallService actions;

    @BeforeAll
    void data() {
        sql("delete from SYS_WFTASKUSER where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID like 'I10%')",
            "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where PROCESSID like 'I10%')",
            "delete from SYS_WFTASK where PROCESSID like 'I10%'",
            "delete from SYS_WFINSTANCESTATE where RECORDID like 'I10%'",
            "delete from SYS_WFINSTANCE where PROCESSID like 'I10%'",
            "delete from SYS_WFNODE where PROCESSID like 'I10%'", "delete from SYS_WFFLOWLINE where PROCESSID like 'I10%'",
            "delete from SYS_WFNODEDEALER where PROCESSID like 'I10%'", "delete from SRV_EVENTDEALER where EVENTSRCID like 'I10%'",
            "delete from SYS_WFPROCESS where PROCESSID like 'I10%'", "delete from SYS_WFPROCESSDEFINITION where PROCESSID like 'I10%'",
            "delete from SYS_WFDELEGATE where DELEGATEID like 'I10%'", "delete from SYS_WFTIMER where PROCESSID like 'I10%'",
            "MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) KEY(ENTITYID) VALUES ('I10_E','I10','I10_BIZ','ID','TITLE','CODE')",
            "CREATE TABLE IF NOT EXISTS I10_BIZ (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(200), AMOUNT int)",
            "MERGE INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) KEY(CALENDARID) VALUES ('I10_CAL','I10','I10',1,8,'" + CAL + "',CURRENT_TIMESTAMP)",
            "MERGE INTO SYS_USERS (USERID, USERNAME, DEPARTID, POSTID) KEY(USERID) VALUES ('i10_a','A','I10_DEP','I10_POST'),('i10_b','B','I10_DEP',NULL),('i10_c','C',NULL,NULL),('i10_d','D',NULL,NULL),('i10_e','E',NULL,NULL)",
            "MERGE INTO SYS_ROLE (ROLEID, ROLENAME, ISACTIVE) KEY(ROLEID) VALUES ('I10_ROLE','R',1)",
            "MERGE INTO SYS_ROLE2POST (ROLEID, POSTID) KEY(ROLEID) VALUES ('I10_ROLE','I10_POST')",
            "MERGE INTO SYS_UNITDEPART (DEPARTID, DEPNAME) KEY(DEPARTID) VALUES ('I10_DEP','Dep')");
    }

    /** Process p (definition p_D) on record p_R with APPROVER/AMOUNT; nodes "act:type", lines "from>to[?sqlId]" in order. */
    static void define(String p, String approver, int amount, String nodes, String lines) {
        sql("INSERT INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) VALUES ('" + p + "','" + p + "','" + p + "','APP1','I10_E','" + p + "_D','" + p + "_D',0)",
            "INSERT INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) VALUES ('" + p + "_D','" + p + "',4,1,1,1,'APP1')",
            "MERGE INTO I10_BIZ KEY(ID) VALUES ('" + p + "_R','" + p + "','Title " + p + "','" + approver + "'," + amount + ")");
        for (String n : nodes.split(" ")) {
            String[] a = n.split(":");
            sql("INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID, SHAPEX, SHAPEY, SHAPEWIDTH, SHAPEHEIGHT) VALUES ('"
                + p + "_N" + a[0] + "','" + p + "','" + p + "_D','" + a[0] + "','Node " + a[0] + "'," + a[1] + ",0,0,0,0,0,0,0,'APP1',0,0,40,40)");
        }
        int order = 0;
        for (String l : lines.split(" ")) {
            String[] a = l.split("[>~?]");
            String cond = (a.length > 2 ? "0,'" + a[2] + "'" : "1,NULL") + (l.contains("~") ? ",1" : ",0");
            sql("INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, LINENAME, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, CANPASSSQLID, NOTNEEDWAIT, ASKLABEL, LINEORDER, APPID) VALUES ('"
                + p + "_L" + order + "','" + p + "','" + p + "_D','L" + order + "','l','" + a[0] + "','" + a[1] + "'," + cond + ",0," + (++order) + ",'APP1')");
        }
    }

    /** Participant of node act: DEALERTYPE type, DEALERIDS ids, DEALMOTHOD method. */
    static void dealer(String p, String act, int type, String ids, int method) {
        sql("INSERT INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERNAME, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) VALUES ('"
            + p + "_ND" + act + type + method + "','" + p + "_N" + act + "','" + p + "','" + act + "','" + p + "_D','d'," + type + ",'" + ids + "'," + method + ",'APP1')");
    }

    static void set(String p, String act, String assignments) {
        sql("update SYS_WFNODE set " + assignments + " where NODEID = '" + p + "_N" + act + "'");
    }

    static void namedSql(String id, String text) {
        sql("MERGE INTO SYS_UISQL (SQLID, SQLSTR) KEY(SQLID) VALUES ('" + id + "','" + text.replace("'", "''") + "')");
    }

    JSONObject start(String p) {
        return post("startworkflow", "{\"flowId\":\"" + p + "\",\"resInsId\":\"" + p + "_R\",\"userId\":\"i10_c\"}");
    }

    /** Open tasks of p as "activity:user" sorted. */
    static String todo(String p) {
        return rows("select t.ACTIVITYID, u.USERID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p
            + "' and t.TASKSTATUS = 0 and u.ISCOPY = 0 order by t.ACTIVITYID, u.USERID").stream().map(r -> r.get("ACTIVITYID") + ":" + r.get("USERID")).collect(Collectors.joining(" "));
    }

    JSONObject submit(String p, String act, String user) {
        Object task = scalar("select top 1 t.TASKID from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p + "' and t.TASKSTATUS = 0 and t.ACTIVITYID = '"
            + act + "' order by case when u.USERID = '" + user + "' then 0 else 1 end");
        return post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"" + p + "\",\"userId\":\"" + user + "\",\"note\":\"ok\"}");
    }

    static int status(String p) {
        return ((Number) scalar("select STATUSID from SYS_WFINSTANCE where PROCESSID = '" + p + "'")).intValue();
    }

    @Test
    void conditionLinesPickTheFirstTrueOneElseTheUnconditional() {
        namedSql("I10_BIG", "AMOUNT > 100");
        for (String p : new String[]{"I10_C1", "I10_C2"}) {
            define(p, "", p.endsWith("1") ? 500 : 50, "1:1 2:2 3:2 4:100", "1>2?I10_BIG 1>3 2>4 3>4");
            dealer(p, "2", 0, "I10_ROLE", 0);
            dealer(p, "3", 1, "I10_DEP", 0);
            assertEquals(1, start(p).getIntValue("status"), p);
        }
        assertEquals("2:I10_ROLE", todo("I10_C1"));
        assertEquals("3:I10_DEP", todo("I10_C2"));
        assertEquals(1, submit("I10_C1", "2", "i10_a").getIntValue("status"));
        assertEquals(4, status("I10_C1"));
    }

    @Test
    void conditionActivityJudgesByNamedSqlAndTheActionAndRuleEngineStandInsGiveNoValue() {
        namedSql("I10_JQ", "select count(*) N from SYS_USERS where DEPARTID = 'I10_DEP'");
        namedSql("I10_JC", "'@@N@@' = '2'");
        int before = actions.getCalls().size();
        for (String p : new String[]{"I10_J0", "I10_J1", "I10_J2", "I10_J3"}) {
            define(p, "i10_d", 0, "1:1 2:10 3:2 4:2 5:100", "1>2 2>3?I10_JC 2>4 3>5 4>5");
            set(p, "2", "JUDGETYPE = " + p.charAt(5) + (p.endsWith("0") ? ", JUDGEID = 'I10_JQ'" : ", JUDGEID = 'I10_RULE', JUDGEOBJID = '@@ID@@'"));
            dealer(p, "3", 5, "APPROVER", 0);
            dealer(p, "4", 5, "APPROVER", 0);
            assertEquals(1, start(p).getIntValue("status"), p);
            assertEquals(p.endsWith("0") ? "3:i10_d" : "4:i10_d", todo(p), p);
        }
        // JudgeType 1 ran the server action with the instance parameters
        List<ActsCallArg> calls = actions.getCalls().subList(before, actions.getCalls().size());
        assertEquals("I10_RULE I10_J1_R", calls.stream().map(c -> c.getActInsId() + " " + c.getParams().get("PAM_WFRECORDID")).collect(Collectors.joining()));
    }

    @Test
    void manualOptionsTitleDueTimeAndCancellingAnotherActivity() {
        define("I10_M", "i10_d", 30, "1:1 2:8 3:2 4:2 5:9 6:100", "1>2 2>3 2>4 3>5 4>5 5>6");
        set("I10_M", "3", "TASKTITLE = 'Pay @@AMOUNT@@ for @@CODE@@', WARNDELAY = 1, TIMELIMITSQLID = 'AMOUNT * 2', CANCELAFTERCOMMIT = 1, CANCELACTIVITYID = '4'");
        dealer("I10_M", "3", 5, "APPROVER", 0);
        dealer("I10_M", "4", 0, "I10_ROLE", 0);
        start("I10_M");
        Map<String, Object> t = rows("select TITLE, ENABLEEXPIRED, DUEDAYTIME from SYS_WFTASK where PROCESSID = 'I10_M' and ACTIVITYID = '3'").get(0);
        assertEquals("Pay 30 for I10_M 1", t.get("TITLE") + " " + t.get("ENABLEEXPIRED"));
        assertNotNull(t.get("DUEDAYTIME"));
        submit("I10_M", "3", "i10_d");
        assertEquals(10, scalar("select TASKSTATUS from SYS_WFTASK where PROCESSID = 'I10_M' and ACTIVITYID = '4'"));
        assertEquals(4, status("I10_M"));
    }

    @Test
    void delayActivityWaitsForItsTimerThenMovesOn() throws InterruptedException {
        define("I10_DY", "i10_d", 0, "1:1 2:15 3:2 4:100", "1>2 2>3 3>4");
        // unit None: at EXECTIME every day, here in 3 seconds
        set("I10_DY", "2", "INTERVALUNIT = 8, EXECTIME = '" + LocalTime.now().plusSeconds(3).withNano(0) + "'");
        dealer("I10_DY", "3", 5, "APPROVER", 0);
        assertEquals(1, start("I10_DY").getIntValue("status"));
        assertEquals("", todo("I10_DY"));
        for (int i = 0; i < 60 && todo("I10_DY").isEmpty(); i++)
            Thread.sleep(200);
        assertEquals("3:i10_d", todo("I10_DY"));
    }

    @Test
    void anActiveDelegationPassesTheNewTaskToTheGrantor() {
        sql("INSERT INTO SYS_WFDELEGATE (DELEGATEID, USERID, GRANTORID, STARTDATE, ENDDATE, TYPEID, PROCESSID, ISACTIVE) VALUES ('I10_DG','i10_e','i10_b',DATEADD('DAY',-1,CURRENT_TIMESTAMP),DATEADD('DAY',1,CURRENT_TIMESTAMP),2,'I10_DL',1)");
        define("I10_DL", "i10_e", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_DL", "2", 5, "APPROVER", 0);
        start("I10_DL");
        assertEquals("2:i10_b", todo("I10_DL"));
    }

    @Test
    void parallelSplitJoinWaitsForEachBranchButNotForCanIgnoreOnes() {
        define("I10_S", "i10_d", 0, "1:1 2:8 3:2 4:2 5:2 6:9 7:100", "1>2 2>3 2>4 2>5 3>6 4>6 5~6 6>7");
        dealer("I10_S", "3", 0, "I10_ROLE", 0);
        dealer("I10_S", "4", 1, "I10_DEP", 0);
        dealer("I10_S", "5", 5, "APPROVER", 0);
        assertEquals(1, start("I10_S").getIntValue("status"));
        assertEquals("3:I10_ROLE 4:I10_DEP 5:i10_d", todo("I10_S"));
        submit("I10_S", "3", "i10_a");
        assertEquals("4:I10_DEP 5:i10_d", todo("I10_S"));
        assertEquals(2, status("I10_S"));
        submit("I10_S", "4", "i10_b");
        // the join and the end ran; the can-ignore branch's task stays open, and its end ends the instance
        assertEquals(1L, scalar("select count(*) from SYS_WFINSTANCESTATE where RECORDID = 'I10_S_R' and STATE like '%\"ActivityId\":\"7\"%'"));
        assertEquals("5:i10_d", todo("I10_S"));
        submit("I10_S", "5", "i10_d");
        assertEquals(4, status("I10_S"));
    }

    @Test
    void countSignNodeEndsWhenItsSignRateIsReached() {
        define("I10_K", "i10_a,i10_b,i10_d", 0, "1:1 2:4 3:100", "1>2 2>3");
        set("I10_K", "2", "NODETYPEID = 2, AIDSIGNRATE = '60%'");
        dealer("I10_K", "2", 5, "APPROVER", 0);
        start("I10_K");
        assertEquals("2:i10_a 2:i10_b 2:i10_d", todo("I10_K"));
        submit("I10_K", "2", "i10_a");
        assertEquals(2, status("I10_K"));
        assertEquals("2:i10_b 2:i10_d", todo("I10_K"));
        submit("I10_K", "2", "i10_b");
        assertEquals(4, status("I10_K"));
        assertEquals("", todo("I10_K"));
    }

    @Test
    void subProcessStartsForTheSameRecordAndTheParentResumesWhenItEnds() {
        define("I10_SUBC", "i10_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_SUBC", "2", 5, "APPROVER", 0);
        define("I10_SUBP", "i10_d", 0, "1:1 2:16 3:100", "1>2 2>3");
        set("I10_SUBP", "2", "SUBPROCESSID = 'I10_SUBC', ENTERACTIVITYID = '1'");
        assertEquals(1, start("I10_SUBP").getIntValue("status"));
        assertEquals("I10_SUBP_R", scalar("select RECORDID from SYS_WFINSTANCE where PROCESSID = 'I10_SUBC'"));
        assertEquals(2, status("I10_SUBP"));
        submit("I10_SUBC", "2", "i10_d");
        assertEquals(4, status("I10_SUBC"));
        assertEquals(4, status("I10_SUBP"));
    }

    @Test
    void participantsBySqlDynamicGroupStarterColumnCopyToAndRange() {
        namedSql("I10_USQL", "select USERID from SYS_USERS where USERID = 'i10_a'");
        namedSql("I10_DYN", "select 'G1' GID, 'Group' GNAME from SYS_USERS where USERID = 'i10_a';select USERID from SYS_USERS where USERID = 'i10_b' and 'G1' = '@@PAM_WFGROUPID@@'");
        define("I10_P", "i10_d", 5, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_P", "2", 2, "I10_USQL", 0);
        dealer("I10_P", "2", 3, "I10_DYN", 0);
        dealer("I10_P", "2", 4, "", 0);
        dealer("I10_P", "2", 5, "APPROVER", 1);
        dealer("I10_P", "2", 0, "I10_ROLE", 0);
        sql("update SYS_WFNODEDEALER set DEALRANGEIFID = 'AMOUNT > 100' where NODEDEALERID = 'I10_P_ND200'");
        assertEquals(1, start("I10_P").getIntValue("status"));
        assertEquals("2:i10_a 2:i10_b 2:i10_c", todo("I10_P"));
        assertEquals(1L, scalar("select count(*) from SYS_WFTASKUSER u join SYS_WFTASK t on t.TASKID = u.TASKID where t.PROCESSID = 'I10_P' and u.ISCOPY = 1 and u.USERID = 'i10_d'"));
        define("I10_PS", "i10_a, i10_b", 5, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_PS", "2", 5, "APPROVER", 0);
        start("I10_PS");
        assertEquals("2:i10_a 2:i10_b", todo("I10_PS"));
        define("I10_P0", "", 5, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_P0", "2", 5, "APPROVER", 0);
        JSONObject nobody = start("I10_P0");
        assertEquals(500, nobody.getIntValue("status"));
        assertEquals(0L, scalar("select count(*) from SYS_WFINSTANCE where PROCESSID = 'I10_P0'"));
    }

    @Test
    void eventDealersFireTheirServerActionUnlessTheirConditionFails() {
        define("I10_EV", "i10_d", 5, "1:1 2:5 5:6 3:2 4:100", "1>2 2>5 5>3 3>4");
        dealer("I10_EV", "5", 0, "I10_ROLE", 0);
        dealer("I10_EV", "3", 5, "APPROVER", 0);
        sql("INSERT INTO SRV_EVENTDEALER (DEALERID, EVENTSRCID, EVENTSRCSUBID, EVENTID, EXEACTINSID, EXEC_IF, EVENTORDER) VALUES "
            + "('I10_EV1','I10_EV_D','I10_EV_N2','TaskStart','I10_AUTO',NULL,1), ('I10_EV2','I10_EV_D','I10_EV_N2','TaskStart','I10_SKIP','AMOUNT > 100',2), "
            + "('I10_EV3','I10_EV_D',NULL,'WorkflowStart','I10_WFSTART',NULL,1), ('I10_EV4','I10_EV_D',NULL,'WorkflowEnd','I10_WFEND','AMOUNT = 5',1)");
        int before = actions.getCalls().size();
        String instance = start("I10_EV").getJSONObject("data").getString("instanceId");
        assertEquals("3:i10_d", todo("I10_EV"));
        submit("I10_EV", "3", "i10_d");
        List<ActsCallArg> calls = actions.getCalls().subList(before, actions.getCalls().size());
        assertEquals("I10_WFSTART I10_AUTO I10_WFEND", calls.stream().map(ActsCallArg::getActInsId).collect(Collectors.joining(" ")));
        for (ActsCallArg c : calls)
            assertEquals(instance + " 5", c.getParams().get("PAM_WFINSTANCEID") + " " + c.getParams().get("AMOUNT"));
    }

    @Test
    void manualOptionsNoRepeatedTaskAndSplitTasksOnCreateAndOnCommit() {
        // the second branch into 5 finds 5's task open and makes none
        define("I10_NR", "i10_d", 0, "1:1 2:8 3:0 4:0 5:2 6:100", "1>2 2>3 2>4 3>5 4>5 5>6");
        set("I10_NR", "5", "NOREPEATTASK = 1");
        dealer("I10_NR", "5", 5, "APPROVER", 0);
        start("I10_NR");
        assertEquals("5:i10_d", todo("I10_NR"));
        submit("I10_NR", "5", "i10_d");
        assertEquals(4, status("I10_NR"));
        // one task per row of the split SQL; the node ends with the last of them
        namedSql("I10_SPL", "select USERID, USERNAME from SYS_USERS where DEPARTID = 'I10_DEP'");
        define("I10_CS", "i10_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        set("I10_CS", "2", "CREATSPLIT = 1, CREATSPLITSQLID = 'I10_SPL'");
        dealer("I10_CS", "2", 5, "APPROVER", 0);
        start("I10_CS");
        assertEquals("[i10_a, i10_b]", rows("select SPLITID from SYS_WFTASK where PROCESSID = 'I10_CS' and TASKSTATUS = 0 order by SPLITID").stream().map(r -> r.get("SPLITID")).collect(Collectors.toList()).toString());
        submit("I10_CS", "2", "i10_d");
        assertEquals(2, status("I10_CS"));
        submit("I10_CS", "2", "i10_d");
        assertEquals(4, status("I10_CS"));
        // split on commit: the submitted part goes on to the end, a copy of the task stays open
        namedSql("I10_YES", "AMOUNT = 0");
        define("I10_CM", "i10_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        set("I10_CM", "2", "COMMITSPLIT = 1, COMMITSPLITIFID = 'I10_YES'");
        dealer("I10_CM", "2", 5, "APPROVER", 0);
        start("I10_CM");
        submit("I10_CM", "2", "i10_d");
        assertEquals(1L, scalar("select count(*) from SYS_WFINSTANCESTATE where RECORDID = 'I10_CM_R' and STATE like '%\"ActivityId\":\"3\"%'"));
        assertEquals("2:i10_d", todo("I10_CM"));
        assertEquals(2, status("I10_CM"));
    }

    /** Open tasks of p as "activity:user:task type" sorted. */
    static String typed(String p) {
        return rows("select t.ACTIVITYID, u.USERID, t.TASKTYPE from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID where t.PROCESSID = '" + p
            + "' and t.TASKSTATUS = 0 order by t.ACTIVITYID, u.USERID").stream().map(r -> r.get("ACTIVITYID") + ":" + r.get("USERID") + ":" + r.get("TASKTYPE")).collect(Collectors.joining(" "));
    }

    @Test
    void countSignPrimaryNormalAndSplitUsersAndTheManualCountSignActivity() {
        define("I10_KP", "i10_d", 0, "1:1 2:2 3:100", "1>2 2>3");
        dealer("I10_KP", "2", 5, "APPROVER", 0);
        dealer("I10_KP", "2", 0, "I10_ROLE", 2);
        dealer("I10_KP", "2", 1, "I10_DEP", 3);
        dealer("I10_KP", "2", 4, "", 4);
        start("I10_KP");
        // split users get a task each; count-sign primary 7, normal 8
        assertEquals("2:I10_DEP:8 2:I10_ROLE:7 2:i10_c:0 2:i10_d:0", typed("I10_KP"));
        submit("I10_KP", "2", "i10_d");
        submit("I10_KP", "2", "i10_c");
        assertEquals(2, status("I10_KP"));
        // the count-sign tasks form dynamic groups: submitting one closes the other, and the node ends
        submit("I10_KP", "2", "i10_a");
        assertEquals(4, status("I10_KP"));
        define("I10_KM", "i10_d", 0, "1:1 2:11 3:100", "1>2 2>3");
        dealer("I10_KM", "2", 5, "APPROVER", 2);
        start("I10_KM");
        assertEquals("2:i10_d:7", typed("I10_KM"));
        submit("I10_KM", "2", "i10_d");
        assertEquals(4, status("I10_KM"));
    }

    @Test
    void anEventDealerWhoseActionIsAsyncRunsOnTheEventPool() throws InterruptedException {
        // the host's flow handler (bean flowService_<flow>) knows the type of the actions it runs
        ActInsInfo async = new ActInsInfo();
        async.setAsync(true);
        List<String> ran = new CopyOnWriteArrayList<>();
        if (!ContextManager.exist("flowService_I10_EVA"))
            ContextManager.put("flowService_I10_EVA", new IActsCallHandler() {
                public Map<String, ?> getEnableActins() {
                    return Map.of("I10_ASYNC", async, "I10_SYNC", new ActInsInfo());
                }

                public Object executeActins(ActsCallArg arg) {
                    return ran.add(arg.getActInsId() + " " + Thread.currentThread().getName().startsWith("flow_event"));
                }
            });
        define("I10_EVA", "i10_d", 0, "1:1 2:100", "1>2");
        sql("INSERT INTO SRV_EVENTDEALER (DEALERID, EVENTSRCID, EVENTSRCSUBID, EVENTID, EXEACTINSID, EXEC_IF, EVENTORDER) VALUES "
            + "('I10_EVA1','I10_EVA_D',NULL,'WorkflowEnd','I10_ASYNC',NULL,1), ('I10_EVA2','I10_EVA_D',NULL,'WorkflowEnd','I10_SYNC',NULL,2)");
        assertEquals(1, start("I10_EVA").getIntValue("status"));
        for (int i = 0; i < 50 && ran.size() < 2; i++)
            Thread.sleep(100);
        assertEquals("[I10_SYNC false, I10_ASYNC true]", ran.toString());
    }
}
