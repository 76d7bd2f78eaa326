/*
 * Combines two setting sources behind one IAppSetting. Lookups ask the current app's configuration
 * first, then IThreePartyService.AppSettingProvider.
 */
package cn.fenrovex.agpflow.engine;

import java.util.ArrayList;
import java.util.List;

public class AllAppSetting implements IThreePartyService.IAppSetting {
    List<IThreePartyService.IAppSetting> subs = new ArrayList<>();

    public AllAppSetting(){
        // Insertion order sets lookup priority, and index 0 is also the target of setSettingValue.
        subs.add(new AppData());
        subs.add(new IThreePartyService.AppSettingProvider());
    }


    @Override
    public String getSettingValue(String settingName) {
        for(IThreePartyService.IAppSetting s : subs) {
            String v = s.getSettingValue(settingName);
            // An empty string counts as missing, so lookup falls through to the next source; if
            // every source misses, the result is null.
            if(v!=null && !v.equals(""))
                return v;
        }
        return null;
    }

    @Override
    public void setSettingValue(String settingName, String settingValue) {
        subs.get(0).setSettingValue(settingName,settingValue);
    }
}
