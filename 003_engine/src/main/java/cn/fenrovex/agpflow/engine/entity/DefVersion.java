package cn.fenrovex.agpflow.engine.entity;

/**
 * 流程定义版本
 */
public class DefVersion {

}
