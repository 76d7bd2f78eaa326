// Stand-in for the maker's platform (cn.fenrovex.agp): base of structured entities, carrying a
// per-object state flag that is never serialized (JSON, XML) and is unset on loaded objects.
package cn.fenrovex.agp.platform.core.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;
import java.io.Serializable;
import java.util.EnumSet;

@XmlTransient
public class StructalEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** State flags of an object held in memory. */
    public enum StructObjectFlag {
        /** The object was created by the current operation and has no row yet. */
        OperAdded
    }

    /** The flags of one object. */
    public static class ObjectFlags implements Serializable {
        private static final long serialVersionUID = 1L;
        private final EnumSet<StructObjectFlag> flags = EnumSet.noneOf(StructObjectFlag.class);

        public boolean hasFlag(StructObjectFlag flag) {
            return flags.contains(flag);
        }
    }

    @Transient
    private transient ObjectFlags objectFlags;

    public StructalEntity() {
    }

    /** The object's flags; none are set on a new, parsed or loaded object. */
    public ObjectFlags objectFlag() {
        if (objectFlags == null)
            objectFlags = new ObjectFlags();
        return objectFlags;
    }

    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    public void setObjectFlag(StructObjectFlag flag) {
        objectFlag().flags.clear();
        objectFlag().flags.add(flag);
    }
}
