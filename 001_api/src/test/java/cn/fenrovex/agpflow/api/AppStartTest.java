/*
 * Checks that once the FlowTestSupport application is up, ServiceContext holds an engine and
 * IThreePartyService reports the app id APP1.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.IThreePartyService;

import org.junit.jupiter.api.Test;

class AppStartTest extends FlowTestSupport {
    @Test
    void startBuildsTheEngineWithItsAppId() {
        assertNotNull(ServiceContext.getEngine());
        assertEquals("APP1", IThreePartyService.AppId());
    }
}
