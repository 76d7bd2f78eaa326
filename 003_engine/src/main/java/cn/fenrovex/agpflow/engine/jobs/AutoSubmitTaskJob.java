package cn.fenrovex.agpflow.engine.jobs;

/**
 * 自动提交任务
 */
public class AutoSubmitTaskJob extends TimerInfoJob {

}
