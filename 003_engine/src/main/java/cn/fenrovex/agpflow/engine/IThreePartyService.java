/*
 * Bridges the workflow engine to the host platform. Most members are default or static methods
 * that read or set the current user, app, branch and config id through AppContext, so
 * saveDataSource is the only method an implementation must supply. instance() finds the
 * implementation by bean name, and getModelData turns platform model data into Base64 text. A
 * nested IAppSetting abstracts setting reads and writes, and AppSettingProvider backs it with
 * ConfigManager properties.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface IThreePartyService {

    interface IAppSetting {
        String getSettingValue(String settingName);

        void setSettingValue(String settingName, String settingValue);
    }

    /**
     * Returns null when AppContext has no current user, so callers must handle a null id.
     */
    default String getCurrentUserId() {
        if (AppContext.getCurrentUser() != null) {
            return AppContext.getCurrentUser().getId();
        }
        return null;
    }

    default void setCurrentUserId(String userId) {

    }

    default String getCurrentAppId() {
        return AppContext.getCurrentAppIdNoBrno();
    }

    default String getCurrentBrhNo() {
        return AppContext.getCurrentBrhNo();
    }

    default String getCurrentCfigId() {
        return AppContext.getCfgId();
    }

    default void setCurrentCfigId(String cfgId) {
        AppContext.setCfgId(cfgId);
    }

    default void setCurrentAppId(String appId, String brhNo) {
        AppContext.setCurrentAppId(appId, brhNo);
    }

    /**
     * Interface fields are implicitly public static final, so this one ThreadLocal is shared by
     * every implementation and holds a separate value per thread. A value set on a thread stays
     * there until it is replaced.
     */
    ThreadLocal<String> authTokens = new ThreadLocal<>();

    default void setAuthTokens(String authTokens) {
        IThreePartyService.authTokens.set(authTokens);
    }

    /**
     * This is also a single shared instance for all implementations, and getAppSetting returns it
     * unless an implementation overrides that method.
     */
    IAppSetting appData = new AllAppSetting();

    default IAppSetting getAppSetting() {
        return appData;
    }

    /**
     * An empty id returns null without looking up AgpModelService. A byte[] result is
     * Base64-encoded as it is, and any other non-null object is first serialized with
     * SerializeFactory.toData. A null from the fetch or from serialization gives null, and the
     * local appData hides the interface field of the same name.
     */
    default String getModelData(String id, String typeName) throws Exception {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        AgpModelService baseModelService = (AgpModelService)ContextManager.find(AgpModelService.class);
        Object obj = baseModelService.fetchModelData(id, typeName);

        if (obj instanceof byte[]) {
            return SerializeFactory.base64Encoder((byte[])obj);
        } else if (obj != null) {
            byte[] appData = SerializeFactory.toData(obj);
            if (appData != null) {
                return SerializeFactory.base64Encoder(appData);
            }
        }

        return null;
    }

    /**
     * This is the only abstract method and the only one mapped as a request endpoint, and it
     * receives its input as the request parameter named argument.
     */
    @RequestMapping("/saveDataSource")
    Object saveDataSource(@RequestParam("argument") String argument) throws Exception;

    default Object getResDict(String id) {
        return ResDataDict.getResDataDict(id, true);
    }

    ;

    default String getDbConfig(String name) {
        return null;
    }

    ;

    /**
     * Reads the bean name from the service.flowThreePartService property and uses
     * agpThreePartyService when that value is blank. The implementation is then looked up through
     * ServiceContext.find by that name and this interface type.
     */
    static IThreePartyService instance() {
        String beanName = ConfigManager.getProperty("service.flowThreePartService");
        if (StringUtils.isBlank(beanName)) {
            beanName = "agpThreePartyService";
        }
        return (IThreePartyService)ServiceContext.find(beanName, IThreePartyService.class);
    }

    /**
     * These static forms of the default getters can be called without an instance. UserId mirrors
     * getCurrentUserId, including its null result.
     */
    static String UserId() {
        if (AppContext.getCurrentUser() != null) {
            return AppContext.getCurrentUser().getId();
        }
        return null;
    }

    static String AppId() {
        return AppContext.getCurrentAppIdNoBrno();
    }

    static String BrhNo() {
        return AppContext.getCurrentBrhNo();
    }

    static String CfigId() {
        return AppContext.getCfgId();
    }

    /**
     * Reads settings from ConfigManager properties. setSettingValue has an empty body, so writes
     * through this provider have no effect.
     */
    class AppSettingProvider implements IAppSetting {

        @Override
        public String getSettingValue(String settingName) {
            return ConfigManager.getProperty(settingName);
        }

        @Override
        public void setSettingValue(String settingName, String settingValue) {}
    }
}
