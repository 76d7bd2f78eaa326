/*
 * Update list sent as a WFSaveDbData message that keeps only operations on history task, history
 * instance, history instance state, calendar, SMS list and email entities. It is built empty, or
 * filled from another UpdateList through fillFromUpdateList. The overridden checkOpt decides
 * whether each operation qualifies.
 */
package cn.fenrovex.agpflow.engine.db.model;

import cn.fenrovex.agpflow.engine.entity.CalendarInfo;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceState;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.OptType;
import cn.fenrovex.agpflow.engine.entity.SMSListInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.mq.MQMessageTag;
import cn.fenrovex.agpflow.engine.mq.MQMessageType;

/**
 * The tag ties this list to the WFSaveDbData message type, separate from the instance-state list.
 */
@MQMessageTag(type = MQMessageType.WFSaveDbData)
public class SaveHistoryData extends UpdateList {

    public SaveHistoryData() {

    }

    public SaveHistoryData(UpdateList update) {
        this.fillFromUpdateList(update);
    }

    /**
     * equals on Class means an exact match, so a subclass of a listed entity is rejected.
     */
    protected boolean checkClass(Class clazz) {
        return clazz.equals(HistoryTaskInfo.class) ||
                clazz.equals(HistoryInstanceInfo.class) ||
                clazz.equals(HistoryInstanceState.class) ||
                clazz.equals(CalendarInfo.class) ||
                clazz.equals(SMSListInfo.class) ||
                clazz.equals(EmailInfo.class);
    }

    @Override
    protected boolean checkOpt(OptItem opt) {
        Object v = opt.firstParam();
        // Custom operations are refused first, and a null first parameter is refused before
        // getClass is called, so that call cannot throw. For example, an Insert of a CalendarInfo
        // passes, while an Insert of a TaskInfo fails.
        return !opt.getOpt().equals(OptType.Custom) &&
                v != null &&
                (checkClass(v.getClass()));
    }


}
