/*
 * Timer info job that adds nothing to the TimerInfoJob base it extends.
 */
package cn.fenrovex.agpflow.engine.jobs;

public class DelayActivityJob extends TimerInfoJob{
}
