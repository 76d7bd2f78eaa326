/*
 * Bridges the engine's third-party hooks to the platform's AppContext: the current user, app id
 * and branch number are read from and written to AppContext. Auth tokens are kept per thread
 * inside this service. Setting a user id installs a placeholder user holding only that id, so a
 * later getCurrentUserId in the same context returns it. The config, data-source, model and
 * dictionary hooks do nothing and return null.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agpflow.engine.IThreePartyService;

import java.util.Map;

public class ThreePartyService implements IThreePartyService {
	
	/**
	 * Created on first use by getAppSetting and then reused by this service instance.
	 */
	private IAppSetting appSetting;
	
	/**
	 * Each thread sees only the token it set itself; other threads get null until they set their
	 * own.
	 */
	protected ThreadLocal<String> authTokens = new ThreadLocal<>();
	
	@Override
	public String getCurrentUserId() {
		// Returns null when AppContext has no current user.
		return AppContext.getCurrentUser()==null ? null : AppContext.getCurrentUser().getId();
	}
	
	/**
	 * Minimal IUser that carries only an id. It always reports itself authenticated and grants no
	 * roles. Every other query returns null, false or zero, and every setter other than setId does
	 * nothing.
	 */
	public static class TempUserInfo extends StructalEntity implements IUser{

		private static final long serialVersionUID = 1L;
		private String id;
		
		public TempUserInfo(String id){
			this.id = id;
		}

		public boolean isAuthenticated() {
			return true;
		}

		public String mapName(String express) {
			return null;
		}

		public String getAuthenTokens() {
			return null;
		}

		public String getName() {
			return null;
		}

		public String getDisplay() {
			return null;
		}

		public String getDepartId() {
			return null;
		}

		public String getDepartDisplay() {
			return null;
		}

		public String getUnitId() {
			return null;
		}

		public String getUnitDisplay() {
			return null;
		}

		public String getUserResId() {
			return null;
		}

		public String getDepartResId() {
			return null;
		}

		public String getUnitResId() {
			return null;
		}

		public String getSessionId() {
			return null;
		}

		public void setSessionId(String sessionId) {
		}

		public boolean hasRole(String roleId) {
			return false;
		}

		public boolean tryGetExtValue(String key, RefObject value) {
			return false;
		}

		public String getLoginPass() {
			return null;
		}

		public MobileDictionary getExtArgument() {
			return null;
		}

		public void setExtArgument(MobileDictionary extArg) {
			
		}

		public Map<String, Object> getRoles() {
			return null;
		}

		public void setAuthenTokens(String authTokens, String authMode, boolean isAuthenticated) {
		}

		public String getAuthenticationType() {
			return null;
		}

		public int getSessionKeepMaxTime() {
			return 0;
		}

		@Override
		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
	}

	@Override
	public void setCurrentUserId(String currentUserId) {
		// Replaces whatever user AppContext held with a TempUserInfo for this id.
		AppContext.setCurrentUser(new TempUserInfo(currentUserId));
	}

	@Override
	public String getCurrentAppId() {
		// Returns the app id without the branch number, which getCurrentBrhNo supplies separately.
		return AppContext.getCurrentAppIdNoBrno();
	}

	@Override
	public void setCurrentAppId(String appId, String brhno) {
		AppContext.setCurrentAppId(appId, brhno);
	}

	@Override
	public String getCurrentBrhNo() {
		return AppContext.getCurrentBrhNo();
	}

	@Override
	public void setAuthTokens(String authTokens) {
		this.authTokens.set(authTokens);
	}

	@Override
	public String getCurrentCfigId() {
		return null;
	}

	@Override
	public void setCurrentCfigId(String cfgId) {
	}

	@Override
	public Object saveDataSource(String argument) throws Exception {
		return null;
	}

	@Override
	public String getModelData(String id, String prefix) throws Exception {
		return null;
	}

	@Override
	public Object getResDict(String entityId) {
		return null;
	}

	@Override
	public String getDbConfig(String db) {
		return null;
	}

	public String getAuthTokens() {
		return authTokens.get();
	}

	@Override
	public IAppSetting getAppSetting() {
		if(appSetting==null){
			appSetting = new AppSettingProvider();
		}
		return appSetting;
	}
}
