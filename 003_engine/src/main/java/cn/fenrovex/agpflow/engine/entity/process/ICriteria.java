/*
 * Contract for condition-tree nodes: a display order plus serialization hooks.
 */
package cn.fenrovex.agpflow.engine.entity.process;

public interface ICriteria {
	public Integer getDisplayOrder();

	public void setDisplayOrder(Integer DisplayOrder);

	public void beforeSerialize();

	public void afterDeserialize();
}
