package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.IThreePartyService;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.jupiter.api.Test;

class AppStartTest extends FlowTestSupport {
    @Test
    void startBuildsTheEngineOnItsOwnDatabase() {
        assertNotNull(ServiceContext.getEngine());
        for (String name : new String[]{"Default", "ConfigDatabase", "HistoryDatabase"})
            assertNotNull(IDBFactory.instance().getConnectStringElement(name), name);
        assertEquals("APP1", IThreePartyService.AppId());
        assertEquals(0, ((Number) scalar("select count(*) from SYS_WFPROCESS where PROCESSID = 'none'")).intValue());
        assertTrue(new File("data").isDirectory());
        JSONObject r = post("getbusinesscalendar", "{}");
        assertEquals(1, r.getIntValue("status"));
    }
}
