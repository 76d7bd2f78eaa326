package cn.fenrovex.agpflow.engine.entity;

/**
 * 邮件发送状态
 */
public enum EmailStatus {
	/**
	 * 未发送，等待发送
	 */
	NotSend,

	/**
	 * 准备发送状态，但邮箱当前服务器可能在忙
	 */
	NeedSend,

	/**
	 * 正在发送，等待回执刷新
	 */
	Sending,

	/**
	 * 发送成功
	 */
	SendSuccess,

	/**
	 * 发送失败
	 */
	SendFail;

	/**
	 * This returns the ordinal, NotSend 0 through SendFail 4. Reordering the constants changes
	 * these values.
	 */
	public int getValue() {
		return this.ordinal();
	}
}
