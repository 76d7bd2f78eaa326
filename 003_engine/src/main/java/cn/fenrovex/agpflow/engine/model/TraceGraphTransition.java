/*
 * Represents one transition in a trace graph as the IDs and names of its source and target
 * activities, serialized under capitalized JSON keys. createFrom builds it from a
 * StateTransitionInfo, and the shape ID can only be filled through its setter.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;

import com.alibaba.fastjson.annotation.JSONField;

public class TraceGraphTransition extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    /**
     * 图形ID
     */
    @JSONField(name = "ShapeId")
    private String shapeId;
    /**
     * 来自活动ID
     */
    @JSONField(name = "FromActivityId")
    private String fromActivityId;

    /**
     * 来自活动名称
     */
    @JSONField(name = "FromActivityName")
    private String fromActivityName;
    /**
     * 去往活动ID
     */
    @JSONField(name = "ToActivityId")
    private String toActivityId;
    /**
     * 去往活动名称
     */
    @JSONField(name = "ToActivityName")
    private String toActivityName;



    /**
     * Copies only the four from/to fields from the state transition. shapeId is not set here and
     * stays null until setShapeId is called on the result.
     */
    public static TraceGraphTransition createFrom(StateTransitionInfo s) {
        TraceGraphTransition item = new TraceGraphTransition();
        item.fromActivityId = s.getFromActivityId();
        item.fromActivityName = s.getFromActivityName();
        item.toActivityId = s.getToActivityId();
        item.toActivityName = s.getToActivityName();
        return item;
    }


    //getter
    public String getShapeId() {
        return shapeId;
    }

    public String getFromActivityId() {
        return fromActivityId;
    }

    public String getFromActivityName() {
        return fromActivityName;
    }

    public String getToActivityId() {
        return toActivityId;
    }

    public String getToActivityName() {
        return toActivityName;
    }


    //setter
    public void setShapeId(String shapeId) {
        this.shapeId =shapeId;
    }

    public void setFromActivityId(String fromActivityId) {
        this.fromActivityId =fromActivityId;
    }

    public void setFromActivityName(String fromActivityName) {
        this.fromActivityName =fromActivityName;
    }

    public void setToActivityId(String toActivityId) {
        this.toActivityId =toActivityId;
    }

    public void setToActivityName(String toActivityName) {
        this.toActivityName =toActivityName;
    }

}
