// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running app. The app id and branch set at start hold for every thread (request, job and
 * pool threads); the user, the configuration id and the per-thread data belong to the thread
 * that set them. Current() hands that per-thread part to a pool thread, which installs it with
 * setCurrent().
 */
public class AppContext {
    private static volatile String appId;
    private static volatile String brhNo;
    private static final ThreadLocal<AppContext> CURRENT = ThreadLocal.withInitial(AppContext::new);

    private IUser user;
    private String cfgId;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public static AppContext Current() {
        return CURRENT.get();
    }

    /** Installs a copy of the given context on the calling thread; null resets the thread. */
    public static void setCurrent(AppContext ctx) {
        AppContext own = new AppContext();
        if (ctx != null) {
            own.user = ctx.user;
            own.cfgId = ctx.cfgId;
            own.data.putAll(ctx.data);
        }
        CURRENT.set(own);
    }

    public static IUser getCurrentUser() {
        return CURRENT.get().user;
    }

    public static void setCurrentUser(IUser user) {
        CURRENT.get().user = user;
    }

    public static String getCurrentAppIdNoBrno() {
        return appId;
    }

    /** The app id, qualified as appId_BRH&lt;brhNo&gt; when a branch is set. */
    public static String getCurrentAppId() {
        String id = appId;
        String brh = brhNo;
        if (id != null && !StringUtils.isBlank(brh)) {
            return id + "_BRH" + brh;
        }
        return id;
    }

    public static String getCurrentBrhNo() {
        return brhNo;
    }

    public static void setCurrentAppId(String appId, String brhNo) {
        AppContext.appId = appId;
        AppContext.brhNo = brhNo;
    }

    public static String getCfgId() {
        return CURRENT.get().cfgId;
    }

    public static void setCfgId(String cfgId) {
        CURRENT.get().cfgId = cfgId;
    }

    public static Object getCurrentData(String key) {
        return key == null ? null : CURRENT.get().data.get(key);
    }

    /** The multi-branch feature is off while no branch is set. */
    public static boolean unEnabledBrhNo() {
        return StringUtils.isBlank(brhNo);
    }
}
