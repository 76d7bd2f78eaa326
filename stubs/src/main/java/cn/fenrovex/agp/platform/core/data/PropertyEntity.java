// Stand-in for the maker's platform (cn.fenrovex.agp): base of the mapped entities and DTOs. Its
// own state (table override, key) is hidden from fastjson, Jackson, JAXB and the row mapping.
package cn.fenrovex.agp.platform.core.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Id;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@XmlTransient
public class PropertyEntity extends StructalEntity {
    private static final long serialVersionUID = 1L;

    @Transient
    private String _TableName;

    public PropertyEntity() {
    }

    /** The table the next insert/update of this object uses instead of its @Table name. */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    public void set_TableName(String tableName) {
        this._TableName = tableName;
    }

    /** The @Table name of an entity class, or null. */
    public static String getTableName(Class<?> clazz) {
        javax.persistence.Table t = clazz.getAnnotation(javax.persistence.Table.class);
        return t == null ? null : t.name();
    }

    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    @XmlTransient
    public String get_TableName() {
        return _TableName;
    }

    /** The value of the field annotated @Id (searched up the class hierarchy), or null. */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    @XmlTransient
    public Object get_KeyId() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(Id.class)) {
                    try {
                        f.setAccessible(true);
                        return f.get(this);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    /** Cache keys of this object; null means the key id alone. */
    public Object[] _cacheKeys() {
        return null;
    }
}
