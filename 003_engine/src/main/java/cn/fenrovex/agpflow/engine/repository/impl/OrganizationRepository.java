/*
 * Typed BaseRepository for OrganizationInfo entities; it only binds the base class to the given
 * database and adds no methods.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.OrganizationInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

public class OrganizationRepository extends BaseRepository<OrganizationInfo> {
    public OrganizationRepository(IDB db) {
        super(db);
    }
}
