/*
 * Checks how flow definitions become model records and how release mode uses them. One test
 * collects what FlowAgpModuleHandler publishes for APP1 through a callback that receives a prefix,
 * a key and a value. The other switches on the agp.release setting, runs HOSTS_P end to end over
 * HTTP, and then shows that a flow defined afterwards only in the database cannot start. Both
 * rebuild the data through HostsMessagesTest.fixture, since this class has no set-up of its own,
 * and the release flag is cleared in finally so other tests run without it.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agpflow.api.service.offline.AllDefinitionDbDataService.OfflineAllNodeInfo;
import cn.fenrovex.agpflow.api.service.offline.FlowAgpModuleHandler;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Model data and release mode, switched on for one test by the setting agp.release (a system property). */
class HostsReleaseTest extends FlowTestSupport {

    @Test
    void handlerPublishesTheAppsDefinitionsAsModelRecords() {
        HostsMessagesTest.fixture();
        Map<String, Object> models = new HashMap<>();
        // Each published record is stored under "prefix|key", for example
        // "WF_ProcessInfo|HOSTS_P".
        ContextManager.find(FlowAgpModuleHandler.class).handleConfigModels("APP1", null, (p, k, v) -> models.put(p + "|" + k, v));
        assertTrue(models.get("WF_ProcessInfo|HOSTS_P") instanceof ProcessInfo);
        // The same process is expected under both its id HOSTS_P and its code HOSTS_PC. Node
        // records are keyed by node id, so HOSTS_P_N2 carries activity "2".
        assertTrue(models.get("WF_ProcessInfo|HOSTS_PC") instanceof ProcessInfo);
        assertEquals("2", ((NodeInfo) models.get("WF_NodeInfo|HOSTS_P_N2")).getActivityId());
        // The list of all node ids is checked for the comma-terminated entry "HOSTS_P_N3," so that
        // a longer id with the same beginning cannot match.
        assertTrue(((OfflineAllNodeInfo) models.get("WF_AllFlowNodeInfoPrefix|WF_AllFlowNodeInfoId")).getAllNodeInfoId().contains("HOSTS_P_N3,"));
    }

    @Test
    void releaseModeRunsAPublishedFlowAndRefusesAFlowWithoutModelData() {
        HostsMessagesTest.fixture();
        // The business record is inserted directly because this start sends no dataSaveArgument;
        // its APPROVER gives the approval task to HOSTS_boss.
        sql("insert into HOSTS_BIZ values ('HOSTS_R1','C1','Leave of HOSTS','HOSTS_boss')");
        System.setProperty(ConfigManager.RELEASE_KEY, "true");
        try {
            assertEquals(1, post("startworkflow", "{\"flowId\":\"HOSTS_P\",\"resInsId\":\"HOSTS_R1\",\"userId\":\"HOSTS_start\"}").getIntValue("status"));
            Object task = scalar("select TASKID from SYS_WFTASK where PROCESSID = 'HOSTS_P' and TASKSTATUS = 0");
            JSONObject r = post("submittask", "{\"taskId\":\"" + task + "\",\"flowId\":\"HOSTS_P\",\"userId\":\"HOSTS_boss\",\"note\":\"ok\"}");
            // Submitting the only open task of HOSTS_P is expected to give resultTypeId 2 and
            // leave the instance at status 4.
            assertEquals(2, r.getJSONObject("data").getIntValue("resultTypeId"), r.toJSONString());
            assertEquals(4, ((Number) scalar("select STATUSID from SYS_WFINSTANCE where PROCESSID = 'HOSTS_P'")).intValue());

            // HOSTS_Q exists only as database rows written after release mode was switched on. The
            // start is expected to be refused, with no instance created.
            HostsMessagesTest.defineFlow("HOSTS_Q");
            assertNotEquals(1, post("startworkflow", "{\"flowId\":\"HOSTS_Q\",\"resInsId\":\"HOSTS_R1\",\"userId\":\"HOSTS_start\"}").getIntValue("status"));
            assertEquals(0, ((Number) scalar("select count(*) from SYS_WFINSTANCE where PROCESSID = 'HOSTS_Q'")).intValue());
        } finally {
            System.clearProperty(ConfigManager.RELEASE_KEY);
        }
    }
}
