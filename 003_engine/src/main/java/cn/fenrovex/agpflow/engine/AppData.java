/*
 * Reads settings from the configuration of the application bound to the current context, returning
 * null when no such configuration is available.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

public class AppData implements IThreePartyService.IAppSetting  {

    public SysAppCfg  getCurrentAppCfg(){
        String appId =  AppContext.getCurrentAppId();
        // With no current app id there is no config, and getSettingValue then returns null instead
        // of failing.
        if(appId!=null){
            SysAppCfg app= SysAppCfg.getSysAppCfg(appId, true);
            return app;
        }
        return null;
    }

    @Override
    public String getSettingValue(String settingName) {
        SysAppCfg app=getCurrentAppCfg();
        if(app == null)
            return null;
        // Resolving the name itself is left entirely to SysAppCfg.getParameterValue.
        return  app.getParameterValue(settingName);
    }


    @Override
    public void setSettingValue(String settingName, String settingValue) {

    }
}
