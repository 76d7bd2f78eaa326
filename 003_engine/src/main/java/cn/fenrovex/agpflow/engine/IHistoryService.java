/*
 * Declares no members of its own beyond IAgpflowEngine.IWFService.
 */
package cn.fenrovex.agpflow.engine;

public interface IHistoryService extends IAgpflowEngine.IWFService {
}
