/*
 * Maps each activity type to the class that runs it and hands out a new activity object for each
 * request. The static block fills the map once, when the class loads, before any getActivity call
 * can read it. Registration is private, so the map is not written after that. A type without an
 * entry falls back to GenericActivity, which runs the base sequence of initialize, complete and
 * advance.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;

import java.util.HashMap;
import java.util.Map;

public class ActivityFactory {
    static Logger log = LoggerFactory.getLogger(ActivityFactory.class);

    //region 私有字段
    /**
     * 所有活动的映射
     */
    private static final Map<Integer, Class<?>> dicMock = new HashMap<>();
    // 静态构造函数
    static {
        registerAllActivity();
    }
    //endregion

    //region 公共方法
    /**
     * 获取一个活动
     *
     * @param activityType 活动类型
     * @return 活动实例
     */
    public static IActivity getActivity(ActivityType activityType) {
        // 如果已经注册了活动，就返回
        // 否则返回一个默认的活动
        int key = activityType.getValue();
        IActivity activity = null;
        // The map is keyed by ActivityType.getValue(). A new instance is built on every call, so
        // state held in one activity object, such as the resolved delegate in CustomActivity, is
        // not shared between calls. Any reflection failure is rethrown wrapped in
        // WorkflowException.
        if (dicMock.containsKey(key)) {
            try {
                activity = (IActivity) ReflectUtils.newInstance(dicMock.get(key));
            } catch (Exception e) {
                throw new WorkflowException(e);
            }

        } else {
            activity = new GenericActivity();
        }
        return activity;
    }

    //endregion
    //region 私有方法
    /**
     * 注册所有活动
     */
    private static void registerAllActivity() {
        // Twelve types are registered here. A type added to ActivityType but not listed here makes
        // getActivity return a GenericActivity for it.
        ActivityFactory.registerActivity(ActivityType.ManualActivity, ManualActivity.class);
        ActivityFactory.registerActivity(ActivityType.CountSignActivity, CountSignActivity.class);
        ActivityFactory.registerActivity(ActivityType.ManualCountSignActivity, ManualCountSignActivity.class);
        ActivityFactory.registerActivity(ActivityType.AutoActivity, AutoActivity.class);
        ActivityFactory.registerActivity(ActivityType.NotificationActivity, NotificationActivity.class);
        ActivityFactory.registerActivity(ActivityType.DelayActivity, DelayActivity.class);
        ActivityFactory.registerActivity(ActivityType.SplitActivity, SplitActivity.class);
        ActivityFactory.registerActivity(ActivityType.JoinActivity, JoinActivity.class);
        ActivityFactory.registerActivity(ActivityType.SubProcessActivity, SubProcessActivity.class);
        ActivityFactory.registerActivity(ActivityType.EndActivity, EndActivity.class);
        ActivityFactory.registerActivity(ActivityType.CustomActivity, CustomActivity.class);
        ActivityFactory.registerActivity(ActivityType.ConditionActivity, ConditionActivity.class);
    }

    /**
     * 注册活动
     *
     * @param type         类型
     * @param activityType 活动类型
     */
    private static void registerActivity(ActivityType type, Class<?> activityType) {
        int key = type.getValue();
        // A repeated key is logged as a warning wrapped in an Exception, so the log carries a
        // stack trace. The later class then replaces the earlier one.
        if (dicMock.containsKey(key)) {
            log.warn(new Exception(String.format("activity type for [%s] is exists.", type)));
        }
        dicMock.put(key, activityType);
    }
    //endregion
}
