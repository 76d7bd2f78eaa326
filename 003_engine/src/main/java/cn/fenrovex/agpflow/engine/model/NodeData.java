/*
 * Tree node for units, departments and users, mapped to JSON with capitalised keys through
 * fastjson. Each node names its parent in ParentId and also holds its children in Childs.
 */
package cn.fenrovex.agpflow.engine.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NodeData {
    /**
     * Codes for NodeType: 1 is a unit, 2 a department, 3 a user.
     */
    public static class NodeType {
        public static final int Unit=1;
        public static final int Deaprtment=2;
        public static final int User=3;
    }

    @JSONField(name = "Id")
    private String Id;
    @JSONField(name = "ParentId")
    private String ParentId;
    @JSONField(name = "Name")
    private String Name;
    @JSONField(name = "NodeType")
    private int NodeType;
    /**
     * Starts as an empty list, so a new leaf can be walked without a null check unless setChilds
     * later passes null.
     */
    @JSONField(name = "Childs")
    private List<NodeData> Childs = new ArrayList<>();

    public String getId() {
        return Id;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getName() {
        return Name;
    }

    public int getNodeType() {
        return NodeType;
    }

    public List<NodeData> getChilds() {
        return Childs;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setParentId(String ParentId) {
        this.ParentId = ParentId;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setNodeType(int NodeType) {
        this.NodeType = NodeType;
    }

    public void setChilds(List<NodeData> Childs) {
        this.Childs = Childs;
    }
}
