/*
 * Adds nothing to PropertyEntity except a fixed serialization version id.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class BaseEntity extends PropertyEntity {
    private static final long serialVersionUID = 1L;
}
