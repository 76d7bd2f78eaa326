package cn.fenrovex.agpflow.engine.entity;

public enum OptType {
    Custom, //自定义操作
    Update, //更新操作
    Insert, //插入操作
    Remove, //移除操作
    SaveBussData; //保存业务数据
	
	/**
	 * Returns the ordinal, so inserting or reordering constants shifts every value after that
	 * point.
	 */
	public int getValue() {
		return this.ordinal();
	}
}
