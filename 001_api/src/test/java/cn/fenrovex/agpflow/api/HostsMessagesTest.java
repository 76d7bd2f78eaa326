/*
 * Covers e-mail, short messages, the client push and the named-SQL gate. Each test starts from the
 * fixture, which redefines flow HOSTS_P, clears every runtime and outbox row of entity HOSTS_E,
 * and sets up three users: one with a mail address and mobile number, and two without. The tests
 * drive the program either through the startworkflow route or by calling engine actions and
 * services directly. They then read the outbox tables SYS_WFEMAIL and SYS_WFSMSLIST, a local
 * GreenMail SMTP server, or the MQService record of posted messages. Mail tests point APP1's SMTP
 * port at that server through a system property and clear it in finally, so later tests do not
 * inherit the port.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.MQService;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.action.SendEmailAction;
import cn.fenrovex.agpflow.engine.action.SendShortMsgAction;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageContentType;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Messages and outside hosts: e-mail, SMS, the client push, business data, entity dictionary, named SQL. */
class HostsMessagesTest extends FlowTestSupport {
    /**
     * A business calendar of 8 hours a day, Monday to Friday, 9:00–12:00 and 13:00–18:00. The
     * fixture inserts it only when no system calendar exists yet.
     */
    static final String CAL = "<business-calendar hoursperday=\"8\">"
            + "<monday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><tuesday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><wednesday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/>"
            + "<thursday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/><friday hours=\"9:00 - 12:00 and 13:00 - 18:00\"/></business-calendar>";

    /** A flow start -> approval (user in the record's APPROVER column) -> end; line 1->2 passes by named SQL HOSTS_PASS. */
    static void defineFlow(String p) {
        // All the rows below are plain INSERTs with fixed keys, so the old definition is dropped
        // first; otherwise a second call for the same id would hit duplicate keys.
        dropFlow(p);
        // Process, definition, the three nodes, two lines and the approval's dealer all share the
        // prefix p. Line L1 (1→2) may pass only when named SQL HOSTS_PASS allows it, and L2 (2→3)
        // is marked as the otherwise line. The dealer is of type 5 with DEALERIDS 'APPROVER',
        // which the class comment gives as the record's approver column.
        sql("INSERT INTO SYS_WFPROCESS (PROCESSID, PROCESSCODE, PROCESSNAME, APPID, ENTITYID, MAINDEFINITIONID, LATESTDEFINITIONID, ISENABLEVERSION) "
                        + "VALUES ('" + p + "','" + p + "C','HOSTS flow','APP1','HOSTS_E','" + p + "_D','" + p + "_D',0)",
                "INSERT INTO SYS_WFPROCESSDEFINITION (PROCESSDEFINITIONID, PROCESSID, ENGINEVERSION, ISDEPLOYED, VERSIONNUMBER, INNERVERSION, APPID) "
                        + "VALUES ('" + p + "_D','" + p + "',4,1,1,1,'APP1')",
                "INSERT INTO SYS_WFNODE (NODEID, PROCESSID, DEFINITIONID, ACTIVITYID, ACTIVITYNAME, TYPEID, NODETYPEID, AUTOCOMMIT, WARNDELAY, CREATSPLIT, COMMITSPLIT, CANCELAFTERCOMMIT, NOREPEATTASK, APPID) VALUES "
                        + "('" + p + "_N1','" + p + "','" + p + "_D','1','Start',1,0,0,0,0,0,0,0,'APP1'),"
                        + "('" + p + "_N2','" + p + "','" + p + "_D','2','Approve',2,0,0,0,0,0,0,0,'APP1'),"
                        + "('" + p + "_N3','" + p + "','" + p + "_D','3','End',100,0,0,0,0,0,0,0,'APP1')",
                "INSERT INTO SYS_WFFLOWLINE (FLOWLINEID, PROCESSID, DEFINITIONID, LINEID, FROMACTIVITYID, TOACTIVITYID, ISOTHERWISE, NOTNEEDWAIT, ASKLABEL, LINEORDER, CANPASSSQLID, APPID) VALUES "
                        + "('" + p + "_L1','" + p + "','" + p + "_D','L1','1','2',0,0,0,1,'HOSTS_PASS','APP1'),"
                        + "('" + p + "_L2','" + p + "','" + p + "_D','L2','2','3',1,0,0,1,NULL,'APP1')",
                "INSERT INTO SYS_WFNODEDEALER (NODEDEALERID, NODEID, PROCESSID, ACTIVITYID, DEFINITIONID, DEALERTYPE, DEALERIDS, DEALMOTHOD, APPID) "
                        + "VALUES ('" + p + "_ND','" + p + "_N2','" + p + "','2','" + p + "_D',5,'APPROVER',0,'APP1')");
    }

    static void dropFlow(String p) {
        // Every one of the five definition tables is cleared by PROCESSID. This is how the fixture
        // makes sure HOSTS_Q does not exist until HostsReleaseTest defines it.
        for (String t : new String[]{"SYS_WFPROCESS", "SYS_WFPROCESSDEFINITION", "SYS_WFNODE", "SYS_WFFLOWLINE", "SYS_WFNODEDEALER"})
            sql("delete from " + t + " where PROCESSID = '" + p + "'");
    }

    /** Flow HOSTS_P (HOSTS_Q absent), entity HOSTS_E over table HOSTS_BIZ, named SQL, users, a calendar; no runtime rows of HOSTS_E. */
    @BeforeEach
    void data() {
        fixture();
    }

    static void fixture() {
        // HOSTS_Q is dropped here so that the release test can define it only after release mode
        // is on.
        defineFlow("HOSTS_P");
        dropFlow("HOSTS_Q");
        // The named SQL HOSTS_PASS ('APPROVER is not null;') gates line L1. Only HOSTS_boss has a
        // mail address and a mobile number, which the message tests rely on to show receivers
        // being skipped.
        sql("MERGE INTO WFENTITY (ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME) KEY(ENTITYID) "
                        + "VALUES ('HOSTS_E','HOSTS entity','HOSTS_BIZ','ID','TITLE','CODE')",
                "MERGE INTO SYS_UISQL (SQLID, SQLSTR) KEY(SQLID) VALUES ('HOSTS_PASS','APPROVER is not null;')",
                "MERGE INTO SYS_USERS (USERID, USERNAME, EMAIL, MOBILE) KEY(USERID) VALUES ('HOSTS_start','Starter',NULL,NULL),"
                        + "('HOSTS_boss','Boss','boss@hosts.test','13800000011'),('HOSTS_nomail','No mail',NULL,NULL)",
                "INSERT INTO SYS_WFCALENDAR (CALENDARID, CALENDARCODE, CALENDARNAME, ISSYSTEM, HOURSPERDAY, CALENDARXML, CREATEDON) "
                        + "SELECT 'HOSTS_CAL','SystemCalendar','System',1,8,'" + CAL + "',CURRENT_TIMESTAMP WHERE NOT EXISTS (SELECT 1 FROM SYS_WFCALENDAR WHERE ISSYSTEM = 1)",
                "CREATE TABLE IF NOT EXISTS HOSTS_BIZ (ID varchar(50) primary key, CODE varchar(50), TITLE varchar(200), APPROVER varchar(50))",
                "delete from HOSTS_BIZ",
                "delete from SYS_WFTASKUSER where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where ENTITYID = 'HOSTS_E')",
                "delete from SYS_WFACTIVITYINSTANCE where INSTANCEID in (select INSTANCEID from SYS_WFINSTANCE where ENTITYID = 'HOSTS_E')",
                "delete from SYS_WFTASK where ENTITYID = 'HOSTS_E'",
                "delete from SYS_WFINSTANCESTATE where ENTITYID = 'HOSTS_E'",
                "delete from SYS_WFINSTANCE where ENTITYID = 'HOSTS_E'",
                "delete from SYS_WFEMAIL where RESID = 'HOSTS_E'",
                "delete from SYS_WFSMSLIST where RESID = 'HOSTS_E'");
    }

    static Map<String, String> params() {
        Map<String, String> p = new HashMap<>();
        p.put("PAM_WFENTITYID", "HOSTS_E");
        p.put("RECORDID", "HOSTS_R1");
        p.put("@@TITLE@@", "Leave");
        return p;
    }

    @Test
    void startSavesBusinessDataFirstAndPushesTaskNumChanged() {
        // The record HOSTS_R1 exists only inside dataSaveArgument. The approver comes from its
        // APPROVER column, and the task's title is later read from its TITLE, so a task for
        // HOSTS_boss titled "Leave of HOSTS" shows the data was saved before the flow started.
        JSONObject r = post("startworkflow", "{\"flowId\":\"HOSTS_P\",\"resInsId\":\"HOSTS_R1\",\"userId\":\"HOSTS_start\",\"dataSaveArgument\":"
                + "{\"items\":[{\"resId\":\"HOSTS_E\",\"addItems\":[{\"ID\":\"HOSTS_R1\",\"CODE\":\"C1\",\"TITLE\":\"Leave of HOSTS\",\"APPROVER\":\"HOSTS_boss\"}]}]}}");
        assertEquals(1, r.getIntValue("status"), r.toJSONString());
        String instanceId = r.getJSONObject("data").getString("instanceId");
        assertEquals("Leave of HOSTS", scalar("select TITLE from HOSTS_BIZ where ID = 'HOSTS_R1'"));
        assertEquals("Leave of HOSTS", scalar("select t.TITLE from SYS_WFTASK t join SYS_WFTASKUSER u on u.TASKID = t.TASKID "
                + "where t.INSTANCEID = '" + instanceId + "' and u.USERID = 'HOSTS_boss'"));
        // Only the last posted message is checked: after a start, the final push is expected to be
        // TaskNumChanged on AGPClientMQ naming the new approver.
        List<PostMessageArgument> posted = MQService.instance().getPostedMessages();
        PostMessageArgument last = posted.get(posted.size() - 1);
        assertEquals("AGPClientMQ", last.getQueueName());
        assertEquals("TaskNumChanged", last.getTopic());
        assertTrue(last.getRecieverIds().contains("HOSTS_boss"), last.getRecieverIds());
    }

    @Test
    void queuedMailIsSentThroughSmtpAndSkipsReceiversWithoutAddress() throws Exception {
        // GreenMail listens on a free port chosen at start; the property below passes that port to
        // APP1's SMTP settings.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            System.setProperty("app.APP1.smtp.smtpPort", String.valueOf(smtp.getSmtp().getPort()));
            ContextManager.find(SendEmailAction.class).execute("HOSTS_boss,HOSTS_nomail,other@hosts.test", "Please approve @@TITLE@@", params());
            assertEquals("boss@hosts.test;other@hosts.test", scalar("select TOUSERS from SYS_WFEMAIL where RESID = 'HOSTS_E'"));
            // autoSendEmail sends the queued row. The test expects status 3 afterwards and one
            // received message per address, two in all, with the placeholder already replaced in
            // the body.
            ServiceContext.getEngine().executeService().autoSendEmail();
            assertEquals(3, ((Number) scalar("select STATUSID from SYS_WFEMAIL where RESID = 'HOSTS_E'")).intValue());
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(2, got.length);
            assertTrue(String.valueOf(got[0].getContent()).contains("Please approve Leave"));
        } finally {
            System.clearProperty("app.APP1.smtp.smtpPort");
            smtp.stop();
        }
    }

    @Test
    void unreachableSmtpServerMarksTheMailFailed() throws Exception {
        int closed;
        // Binding port 0 gets a free port from the system. Closing the socket right away leaves a
        // port where nothing listens, so the SMTP connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("app.APP1.smtp.smtpPort", String.valueOf(closed));
        try {
            ContextManager.find(SendEmailAction.class).execute("other@hosts.test", "x", params());
            ServiceContext.getEngine().executeService().autoSendEmail();
            // After the refused connection the row is expected to have status 4, with a NOTE
            // holding the connection error text, which must contain "Connect".
            Map<String, Object> row = rows("select STATUSID, NOTE from SYS_WFEMAIL where RESID = 'HOSTS_E'").get(0);
            assertEquals(4, ((Number) row.get("STATUSID")).intValue());
            assertTrue(String.valueOf(row.get("NOTE")).contains("Connect"), String.valueOf(row.get("NOTE")));
        } finally {
            System.clearProperty("app.APP1.smtp.smtpPort");
        }
    }

    @Test
    void notificationServicesQueueMailAndShortMessageOnlyForUsersWithAddresses() throws Exception {
        IAgpflowEngine engine = ServiceContext.getEngine();
        // A bare workflow context with only an instance set gives sendMessage the entity and
        // record ids it files the outbox rows under. HOSTS_I is never written as an instance row.
        WorkflowContext context = engine.executeService().buildWorkflowContext();
        InstanceInfo instance = new InstanceInfo();
        instance.setInstanceId("HOSTS_I");
        instance.setEntityId("HOSTS_E");
        instance.setRecordId("HOSTS_R1");
        context.setInstance(instance);
        MessageInfo message = new MessageInfo();
        message.SendEmail = message.SendShortMessage = true;
        message.ContentType = MessageContentType.Html;
        message.Subject = message.Content = "Task";
        List<UserInfo> users = engine.bussDataService().managerData().getUserByIds(Arrays.asList("HOSTS_boss", "HOSTS_nomail"));
        // sendMessage queues its outbox rows on the context's update list, and the next line
        // writes them. Without the update call both queries below would find nothing.
        engine.messageService().sendMessage(users, null, message, new MessageContext(context, null));
        engine.bussDataService().update(context.getUpdateList());
        // The mail row is expected in the form "name<address>" and with status 1, meaning queued
        // and not yet sent.
        assertEquals("Boss<boss@hosts.test>", scalar("select TOUSERS from SYS_WFEMAIL where RESID = 'HOSTS_E' and STATUSID = 1"));
        assertEquals("13800000011", scalar("select MOBILE from SYS_WFSMSLIST where RESID = 'HOSTS_E'"));
    }

    @Test
    void shortMessageWritesOneOutboxRowPerNumber() {
        // The receivers mix a literal number, a user with a mobile and a user without one, so two
        // rows are expected. Ordering by MOBILE puts 13800000011 (the boss) before 13900000011.
        ContextManager.find(SendShortMsgAction.class).execute("13900000011,HOSTS_boss,HOSTS_nomail", "Please approve @@TITLE@@", params());
        List<Map<String, Object>> sms = rows("select MOBILE, CONTENTS, RESINSTID from SYS_WFSMSLIST where RESID = 'HOSTS_E' order by MOBILE");
        assertEquals(2, sms.size());
        assertEquals("13800000011", sms.get(0).get("MOBILE"));
        assertEquals("13900000011", sms.get(1).get("MOBILE"));
        assertEquals("Please approve Leave", String.valueOf(sms.get(1).get("CONTENTS")));
    }
}
