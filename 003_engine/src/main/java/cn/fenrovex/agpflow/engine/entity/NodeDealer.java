/*
 * Maps one row of SYS_WFNODEDEALER, which ties a node, process, activity, definition and app to a
 * dealer name, DealerType, DealerIds, DealMothod and DealRangeIfId. Apart from allSqlIds, the
 * members are plain accessors. allSqlIds gathers the two id-holding strings, DealRangeIfId and
 * DealerIds, into one set.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.Date;
import java.util.Set;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(
        name = "SYS_WFNODEDEALER"
)
public class NodeDealer extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    @Id
    private String NodeDealerId;
    private String NodeId;
    private String ProcessId;
    private String ActivityId;
    private String DealerName;
    private Integer DealerType;
    private String DealerIds;
    private Integer DealMothod;
    private String DealRangeIfId;
    private String DefinitionId;
    private String AppId;
    private Date MarkDay;
    public static final String _OwnerStorageView = "SYS_WFNODEDEALER";
    /**
     * Upper-case column names for queries against this table.
     */
    public static final String _NodeDealerId = "NODEDEALERID";
    public static final String _NodeId = "NODEID";
    public static final String _AppId = "APPID";

    /**
     * Returns the two strings as a set, so equal values collapse. For example, DealRangeIfId "q1"
     * and DealerIds "q1" give the one-element set {"q1"}, while different values give two
     * elements.
     */
    public Set<String> allSqlIds() {
        return CollectionUtil.toSet(new String[]{this.DealRangeIfId, this.DealerIds});
    }

    public String getNodeDealerId() {
        return this.NodeDealerId;
    }

    public String getNodeId() {
        return this.NodeId;
    }

    public String getProcessId() {
        return this.ProcessId;
    }

    public String getActivityId() {
        return this.ActivityId;
    }

    public String getDealerName() {
        return this.DealerName;
    }

    public Integer getDealerType() {
        return this.DealerType;
    }

    public String getDealerIds() {
        return this.DealerIds;
    }

    public Integer getDealMothod() {
        return this.DealMothod;
    }

    public String getDealRangeIfId() {
        return this.DealRangeIfId;
    }

    public String getDefinitionId() {
        return this.DefinitionId;
    }

    public String getAppId() {
        return this.AppId;
    }

    public Date getMarkDay() {
        return this.MarkDay;
    }

    /**
     * Fields start with a capital letter and each setter's parameter has the same name, so the
     * this. prefix is what makes the assignment reach the field.
     */
    public void setNodeDealerId(String NodeDealerId) {
        this.NodeDealerId = NodeDealerId;
    }

    public void setNodeId(String NodeId) {
        this.NodeId = NodeId;
    }

    public void setProcessId(String ProcessId) {
        this.ProcessId = ProcessId;
    }

    public void setActivityId(String ActivityId) {
        this.ActivityId = ActivityId;
    }

    public void setDealerName(String DealerName) {
        this.DealerName = DealerName;
    }

    public void setDealerType(Integer DealerType) {
        this.DealerType = DealerType;
    }

    public void setDealerIds(String DealerIds) {
        this.DealerIds = DealerIds;
    }

    public void setDealMothod(Integer DealMothod) {
        this.DealMothod = DealMothod;
    }

    public void setDealRangeIfId(String DealRangeIfId) {
        this.DealRangeIfId = DealRangeIfId;
    }

    public void setDefinitionId(String DefinitionId) {
        this.DefinitionId = DefinitionId;
    }

    public void setAppId(String AppId) {
        this.AppId = AppId;
    }

    public void setMarkDay(Date MarkDay) {
        this.MarkDay = MarkDay;
    }
}
