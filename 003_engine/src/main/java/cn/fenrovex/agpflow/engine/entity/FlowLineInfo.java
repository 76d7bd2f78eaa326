/*
 * Persistent connection line of a workflow definition, mapped to SYS_WFFLOWLINE, that links a
 * from-activity to a to-activity by id. Apart from allSqlIds, which reports the line's
 * pass-condition SQL id, every method is a plain getter or setter with no validation or
 * conversion. The fields are capitalized and carry no Column annotations, so their stored names
 * follow the field names under the default mapping. The underscore constants spell out upper-case
 * column names for only four of the fields.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.Date;
import java.util.Set;

/**
 * 工作流的连接线实体定义
 */
@javax.persistence.Table(name = "SYS_WFFLOWLINE")
public class FlowLineInfo extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    public static final String _OwnerStorageView = "SYS_WFFLOWLINE";

    /**
     * 流程连接线ID
     */
    @javax.persistence.Id
    private java.lang.String FlowLineId;

    /**
     * 流程运行ID
     */
    private java.lang.String ProcessId;

    /**
     * 连接线ID
     */
    private java.lang.String LineId;

    /**
     * 连接线名称
     */
    private java.lang.String LineName;

    /**
     * 邻接发送方式
     */
    private java.lang.Integer AskLabel;

    /**
     * 是否是决策后的另一条路
     */
    private java.lang.Integer IsOtherwise;

    /**
     * 是否事件连线
     */
    private java.lang.Integer NotNeedWait;

    /**
     * 此路是否可达
     */
    private java.lang.String CanPassSqlId;

    /**
     * 布局ID
     */
    private java.lang.String DefinitionId;

    /**
     * 起始节点ID
     */
    private java.lang.String FromActivityId;

    /**
     * 目标节点ID
     */
    private java.lang.String ToActivityId;

    /**
     * Boxed Integer, so a line without an order yields null. Code that compares orders must guard
     * against unboxing null.
     */
    private java.lang.Integer LineOrder;

    private java.lang.String AppId;

    /**
     * The Date is held by reference, so getMarkDay and setMarkDay share the same mutable object
     * with the caller.
     */
    private Date MarkDay;

    /**
     * The three Shape fields are free strings with no checks here. They are stored with the line
     * but take no part in allSqlIds.
     */
    private java.lang.String ShapeFromPort;

    private java.lang.String ShapeToPort;

    private java.lang.String ShapeColor;

    /**
     * 流程连接线
     */
    public static final String DbTableName = "SYS_WFFLOWLINE";
    /**
     * 流程连接线ID
     */
    public static final String _FlowLineId = "FLOWLINEID";
    /**
     * 流程运行ID
     */
    public static final String _ProcessId = "PROCESSID";
    /**
     * 布局ID
     */
    public static final String _DefinitionId = "DEFINITIONID";
    /**
     * Column name for the AppId field. Together with _FlowLineId, _ProcessId and _DefinitionId,
     * these are the only column names this class spells out.
     */
    public static final String _AppId = "APPID";

    /**
     * Wraps CanPassSqlId in a set through CollectionUtil.toSet, the same single-id pattern
     * EventDealer uses for execIf.
     */
    public Set<String> allSqlIds()
    {
        return CollectionUtil.toSet(new String[]{CanPassSqlId});
    }

    /**
     * 流程连接线ID
     */
    public java.lang.String getFlowLineId()
    {
        return this.FlowLineId;
    }

    /**
     * 流程运行ID
     */
    public java.lang.String getProcessId()
    {
        return this.ProcessId;
    }

    /**
     * 连接线ID
     */
    public java.lang.String getLineId()
    {
        return this.LineId;
    }

    /**
     * 连接线名称
     */
    public java.lang.String getLineName()
    {
        return this.LineName;
    }

    /**
     * 邻接发送方式
     */
    public java.lang.Integer getAskLabel()
    {
        // The Integer code is returned as stored; this class gives its values no meaning and may
        // return null.
        return this.AskLabel;
    }

    /**
     * 是否是决策后的另一条路
     */
    public java.lang.Integer getIsOtherwise()
    {
        // An Integer flag rather than a boolean, so null, 0 and any other number are all possible,
        // and callers decide which values count as set.
        return this.IsOtherwise;
    }

    /**
     * 是否事件连线
     */
    public java.lang.Integer getNotNeedWait()
    {
        // Same Integer-flag form as IsOtherwise; null is returned when no value was set.
        return this.NotNeedWait;
    }

    /**
     * 此路是否可达
     */
    public java.lang.String getCanPassSqlId()
    {
        return this.CanPassSqlId;
    }

    /**
     * 布局ID
     */
    public java.lang.String getDefinitionId()
    {
        return this.DefinitionId;
    }

    /**
     * 起始节点ID
     */
    public java.lang.String getFromActivityId()
    {
        return this.FromActivityId;
    }

    /**
     * 目标节点ID
     */
    public java.lang.String getToActivityId()
    {
        return this.ToActivityId;
    }

    public java.lang.Integer getLineOrder()
    {
        return this.LineOrder;
    }

    public java.lang.String getAppId()
    {
        return this.AppId;
    }

    public Date getMarkDay()
    {
        return this.MarkDay;
    }

    public java.lang.String getShapeFromPort()
    {
        return this.ShapeFromPort;
    }

    public java.lang.String getShapeToPort()
    {
        return this.ShapeToPort;
    }

    public java.lang.String getShapeColor()
    {
        return this.ShapeColor;
    }

    /**
     * 流程连接线ID
     */
    public void setFlowLineId(java.lang.String FlowLineId)
    {
        this.FlowLineId = FlowLineId;
    }

    /**
     * 流程运行ID
     */
    public void setProcessId(java.lang.String ProcessId)
    {
        this.ProcessId = ProcessId;
    }

    /**
     * 连接线ID
     */
    public void setLineId(java.lang.String LineId)
    {
        this.LineId = LineId;
    }

    /**
     * 连接线名称
     */
    public void setLineName(java.lang.String LineName)
    {
        this.LineName = LineName;
    }

    /**
     * 邻接发送方式
     */
    public void setAskLabel(java.lang.Integer AskLabel)
    {
        this.AskLabel = AskLabel;
    }

    /**
     * 是否是决策后的另一条路
     */
    public void setIsOtherwise(java.lang.Integer IsOtherwise)
    {
        this.IsOtherwise = IsOtherwise;
    }

    /**
     * 是否事件连线
     */
    public void setNotNeedWait(java.lang.Integer NotNeedWait)
    {
        this.NotNeedWait = NotNeedWait;
    }

    /**
     * 此路是否可达
     */
    public void setCanPassSqlId(java.lang.String CanPassSqlId)
    {
        this.CanPassSqlId = CanPassSqlId;
    }

    /**
     * 布局ID
     */
    public void setDefinitionId(java.lang.String DefinitionId)
    {
        this.DefinitionId = DefinitionId;
    }

    /**
     * 起始节点ID
     */
    public void setFromActivityId(java.lang.String FromActivityId)
    {
        this.FromActivityId = FromActivityId;
    }

    /**
     * 目标节点ID
     */
    public void setToActivityId(java.lang.String ToActivityId)
    {
        this.ToActivityId = ToActivityId;
    }

    /**
     * Accepts null, which getLineOrder then returns unchanged.
     */
    public void setLineOrder(java.lang.Integer LineOrder)
    {
        this.LineOrder = LineOrder;
    }

    public void setAppId(java.lang.String AppId)
    {
        this.AppId = AppId;
    }

    public void setMarkDay(Date MarkDay)
    {
        this.MarkDay = MarkDay;
    }

    public void setShapeFromPort(java.lang.String ShapeFromPort)
    {
        this.ShapeFromPort = ShapeFromPort;
    }

    public void setShapeToPort(java.lang.String ShapeToPort)
    {
        this.ShapeToPort = ShapeToPort;
    }

    public void setShapeColor(java.lang.String ShapeColor)
    {
        this.ShapeColor = ShapeColor;
    }
}
