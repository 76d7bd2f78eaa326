// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's model (designer) service. Models are the released package: in
// release mode (ConfigManager.isRelease), on the first request for an app it publishes that app's
// models once, reading as the designer side does (release mode off on the publishing thread):
// every AgpModuleHandler bean hands over its (prefix, key, model)
// triples, which are kept as serialized bytes (SerializeFactory.toData). Requests are then answered
// from that store, else null. Byte data is what a published model is: readers that want objects
// decode it (IThreePartyService.getModelData), others fall back to their database.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.AgpModuleHandler;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class AgpModelService {
    private static final Logger log = LoggerFactory.getLogger(AgpModelService.class);

    private final Map<String, Map<String, byte[]>> models = new ConcurrentHashMap<>();
    private static final ThreadLocal<Boolean> publishing = new ThreadLocal<>();

    /** True on a thread that is publishing models. */
    public static boolean isPublishing() {
        return Boolean.TRUE.equals(publishing.get());
    }

    /**
     * The published model of the current app stored under (prefix, id), or null (always outside
     * release mode).
     */
    public Object fetchModelData(String id, String prefix) {
        if (id == null || prefix == null || !ConfigManager.isRelease()) {
            return null;
        }
        String appId = AppContext.getCurrentAppIdNoBrno();
        String appKey = appId == null ? "" : appId;
        Map<String, byte[]> appModels = models.get(appKey);
        if (appModels == null) {
            synchronized (this) {
                appModels = models.get(appKey);
                if (appModels == null) {
                    appModels = publish(appId);
                    models.put(appKey, appModels);
                }
            }
        }
        return appModels.get(prefix + "|" + id);
    }

    private Map<String, byte[]> publish(String appId) {
        Map<String, byte[]> appModels = new ConcurrentHashMap<>();
        publishing.set(Boolean.TRUE);
        try {
            for (AgpModuleHandler handler : ContextManager.findList(AgpModuleHandler.class)) {
                handler.handleConfigModels(appId, this, (prefix, key, model) -> {
                    byte[] data = SerializeFactory.toData(model);
                    if (prefix != null && key != null && data != null) {
                        appModels.put(prefix + "|" + key, data);
                    }
                });
            }
            log.info("published {} models of app {}", appModels.size(), appId);
        } catch (Exception e) {
            log.warn("models of app {} could not be published ({} kept): {}", appId, appModels.size(), e.toString());
        } finally {
            publishing.remove();
        }
        return appModels;
    }
}
