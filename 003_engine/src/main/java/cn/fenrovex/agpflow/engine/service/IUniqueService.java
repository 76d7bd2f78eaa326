package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agpflow.engine.entity.InstanceState;

import java.util.Date;

public interface IUniqueService {
    /**
     * 获取生成实例的标识
     * @param id_ 实例id
     * @param now 当前时间值
     */
    String generateInstanceCode(String id_, Date now) throws Exception;


    /**
     * 锁定实例状态
     *
     * @param instance              实例
     * @param instanceId_           实例id
     * @param lockId_               锁id
     * @return 是否成功锁定
     */
    boolean lockInstanceState(InstanceState instance, String instanceId_, String lockId_) throws Exception;

    /**
     * 解除锁
     */
    boolean unLockInstanceState(InstanceState instance, String instanceId_, String lockId_) throws Exception;
}
