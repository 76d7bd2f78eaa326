/*
 * Generates instance codes and locks or unlocks workflow instances, delegating storage to the
 * business data service looked up through ServiceContext on every call. Locking and unlocking
 * share one routine. It sets the lock fields on the in-memory instance and then persists them,
 * returning the store's result.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.service.IUniqueService;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service("defalutIGenerateCodeService")
public class UniqueService implements IUniqueService {

    public  UniqueService() {
    }

    private IBussDataService getBussDataService(){
    	return ServiceContext.find(IBussDataService.class);
    }

    public String generateInstanceCode(String sequenceId, Date now) throws Exception {
        String instanceCode = getBussDataService().instanceData().generateInstanceCode(sequenceId, now);
        return instanceCode;
    }

    public boolean lockInstanceState(InstanceState instance, String user, String contextId) throws Exception {
        return lockOrUnlockInstanceState(instance, user, contextId, true);
    }

    public boolean unLockInstanceState(InstanceState instance, String user, String contextId) throws Exception {
        return this.lockOrUnlockInstanceState(instance, user, contextId, false);
    }

    private boolean lockOrUnlockInstanceState(InstanceState instance, String user, String contextId, boolean lock)
            throws Exception {
    	// Synchronizing on the instance keeps a concurrent lock and unlock on the same object from
    	// interleaving their field updates and save.
    	synchronized(instance){
	        // An instance flagged OperAdded returns true without changing its fields or touching
	        // the store.
	        if (instance.objectFlag().hasFlag(StructalEntity.StructObjectFlag.OperAdded)
	                || instance.objectFlag().hasFlag(StructalEntity.StructObjectFlag.OperAdded)) {
	            return true;
	        }
	        instance.setIsLocked(lock ? 1 : 0);
	        // Unlock sets isLocked to 0 and clears the owner, context id and time. Lock sets
	        // isLocked to 1 and records the user, the context id and the current time.
	        if (!lock) {
	            instance.setLockedBy(null);
	            instance.setLockedContextId(null);
	            instance.setLockedTime(null);
	        } else {
	            instance.setLockedBy(user);
	            instance.setLockedContextId(contextId);
	            instance.setLockedTime(GeneralUtil.Now());
	        }
	        //修改实例状态...
	        return getBussDataService().instanceData().lockOrUnlockInstanceState(instance);
    	}
    }
}
