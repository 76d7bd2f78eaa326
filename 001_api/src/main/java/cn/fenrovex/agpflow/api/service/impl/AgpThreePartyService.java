/*
 * Supplies the workflow engine with platform context and data. Current user, app, branch and
 * config ids are read from and written to AppContext directly. Setting values are looked up first
 * in the current app's parameters and then in ConfigManager. Data-source saves go to
 * DataSourceService, model data is returned as a base64 string, and resource dictionaries come
 * from ResDataDict. saveDataSource parses its JSON argument, skips requests that carry nothing to
 * save, and rethrows failures with a message from WebHelper. It keeps runtime failures apart from
 * checked ones when it does so.
 */
package cn.fenrovex.agpflow.api.service.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.api.util.WebHelper;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * agp平台的三方服务接口实现
 * </p>
 *
 */
@Service("agpThreePartyService")
public class AgpThreePartyService implements IThreePartyService {

    protected Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds one token per thread, written by setAuthTokens.
     */
    protected ThreadLocal<String> authTokens = new ThreadLocal<String>();

    //获取当前登录用户ID
    public String getCurrentUserId() {

        // Returns null when AppContext has no current user.
        if (AppContext.getCurrentUser() != null) {
            return AppContext.getCurrentUser().getId();
        }
        return null;
    }

    public void setCurrentUserId(String currentUserId) {

    }

    //获取当前应用ID
    public String getCurrentAppId() {
        // Uses the app-id form without branch number, while setCurrentAppId takes the app id and
        // the branch number as separate values.
        return AppContext.getCurrentAppIdNoBrno();
    }

    //获取当前机构号
    public String getCurrentBrhNo() {
        return AppContext.getCurrentBrhNo();
    }

    //设置当前应用ID
    public void setCurrentAppId(String appId, String brhNo) {
        AppContext.setCurrentAppId(appId, brhNo);
    }

    //设置当前配置ID
    public void setCurrentCfigId(String cfgId) {
        AppContext.setCfgId(cfgId);
    }

    //获取当前配置ID
    public String getCurrentCfigId() {
        return AppContext.getCfgId();
    }

    //获取APP设的配置，比如引擎参数等信息
    IAppSetting appData;

    /**
     * Built on the first call and then reused by this service instance.
     */
    public IAppSetting getAppSetting() {
        if (appData == null)
            appData = new AllAppSetting();
        return appData;
    }

    /**
     * Chains setting sources in a fixed order: the current app's parameters (AppData) come before
     * ConfigManager properties (AppSettingProvider).
     */
    public static class AllAppSetting implements IAppSetting {
        List<IAppSetting> subs;

        public AllAppSetting() {
            subs = new java.util.ArrayList<IAppSetting>();
            subs.add(new AppData());
            subs.add(new AppSettingProvider());
        }

        public String getSettingValue(String settingName) {
            // Example: if the app config gives "" for a name and ConfigManager gives "x", the
            // result is "x". Null comes back only when every source yields null or an empty
            // string.
            for (IAppSetting s : subs) {
                String v = s.getSettingValue(settingName);
                if (v != null && !v.equals(""))
                    return v;
            }
            return null;
        }

        public void setSettingValue(String settingName, String settingValue) {
            // Writes go only to the first source, AppData.
            subs.get(0).setSettingValue(settingName, settingValue);
        }
    }

    /**
     * 从ConfigManager获取配置内容
     */
    public static class AppSettingProvider implements IAppSetting {

        public String getSettingValue(String settingName) {
            // Reads come straight from ConfigManager properties, and writes are ignored.
            return ConfigManager.getProperty(settingName);
        }

        @Override
        public void setSettingValue(String settingName, String settingValue) {
            //不支持设置属性
        }
    }

    /**
     * 从当前应用配置获取属性
     */
    public static class AppData implements IAppSetting {

        public SysAppCfg getCurrentAppCfg() {
            // Returns null when no current app id is set; otherwise the app's configuration is
            // fetched with the flag true.
            String appId = AppContext.getCurrentAppId();
            if (appId != null) {
                SysAppCfg app = SysAppCfg.getSysAppCfg(appId, true);
                return app;
            }
            return null;
        }

        public String getSettingValue(String settingName) {
            SysAppCfg app = this.getCurrentAppCfg();
            // With no current app this source yields null, which lets AllAppSetting fall through
            // to ConfigManager.
            if (app == null) {
                return null;
            }
            return app.getParameterValue(settingName);
        }

        public void setSettingValue(String settingName, String settingValue) {
        }
    }

    /**
     * 保存数据源
     *
     */
    @Override
    public Object saveDataSource(String argument) throws Exception {
        try {
            // The argument must be JSON matching DataSourceSaveArg.
            DataSourceSaveArg arg = SerializeFactory.parseJson(argument, DataSourceSaveArg.class);
            // Returns null without touching DataSourceService when the request carries nothing to
            // save.
            if (!this.needSaveData(arg)) {
                return null;
            }
            DataSourceService dss = (DataSourceService) ServiceContext.find(DataSourceService.class);
            return dss.saveDataSource(arg);
        } catch (Exception ee) {
            // Logs the original error, then rethrows only its message text. RuntimeExceptions
            // become AppException, and checked exceptions become a plain Exception.
            log.error(ee);
            if (ee instanceof RuntimeException) {
                throw new AppException(WebHelper.getExceptionMessage(ee));
            } else {
                throw new Exception(WebHelper.getExceptionMessage(ee));
            }
        }
    }

    /**
     * 判断是否有需要保存的数据
     */
    private boolean needSaveData(DataSourceSaveArg arg) {
        // A non-blank policy group name alone is enough to require a save.
        if (arg != null && !StringUtils.isBlank(arg.getPolicyGroupName())) {
            return true;
        }
        // Otherwise a save is required only when some item has a non-empty add, update or delete
        // list. A null items list, or one where all lists are empty, gives false. Example: one
        // item with empty addItems and a single deleteItems entry gives true.
        if ((arg != null) && (arg.getItems() != null)) {
            for (DataSourceItemSaveArg item : arg.getItems()) {
                if ((item.getAddItems() != null) && !item.getAddItems().isEmpty()) {
                    return true;
                }
                if ((item.getUpdateItems() != null) && !item.getUpdateItems().isEmpty()) {
                    return true;
                }
                if ((item.getDeleteItems() != null) && !item.getDeleteItems().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getModelData(String id, String prefix) throws Exception {
        // 取模型数据并以base64返回
        if (!StringUtils.isEmpty(id)) {
            AgpModelService acpModelService = (AgpModelService) ContextManager.find(AgpModelService.class);
            Object obj = acpModelService.fetchModelData(id, prefix);
            // Raw byte arrays are base64-encoded directly. Other objects are first serialized with
            // SerializeFactory.toData, and a null serialized form yields null.
            if (obj instanceof byte[]) {
                return SerializeFactory.base64Encoder((byte[]) obj);
            } else if (obj != null) {
                byte[] appData = SerializeFactory.toData(obj);
                if (appData != null) {
                    return SerializeFactory.base64Encoder(appData);
                }
            }
        }
        return null;
    }

    @Override
    public IResDataDict getResDict(String entityId) {
        return ResDataDict.getResDataDict(entityId, true);
    }

    public void setAuthTokens(String authTokens) {
        // Stores the token for the calling thread only.
        this.authTokens.set(authTokens);
    }

    public String getDbConfig(String db) {
        return null;
    }
}
