/*
 * Defines one notification template. It holds subject, content and format, SQL ids for tokens and
 * attachments, delivery channels (system message, email, short message), a switch per send moment,
 * sender settings and the recipient participant. CanSend maps a MessageSendMoment to its switch,
 * and CopyToNewMessage duplicates the definition. The participant condition SQL is kept in step
 * with ToParticipant.ConditionSql whenever a participant is attached.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Every instance starts with its own UUID. CopyToNewMessage(false) relies on this to give the
	 * copy a new id.
	 */
	public String MessageId = GeneralUtil.UUID();
	public String Subject;
	public String Content;
	public MessageContentType ContentType;
	public String TokenSql;
	public String AttachmentSql;
	public String SendTimeSpan;
	public boolean SendSystemMessage;
	public boolean SendEmail;
	public boolean SendShortMessage;
	public boolean WhenTaskCreate;
	public boolean WhenTaskSubmit;
	public boolean WhenTaskRollback;
	public boolean WhenTaskBeRollbacked;
	public boolean WhenTaskWithdraw;
	public boolean WhenTaskExpired;
	public boolean WhenAutoRemind;
	public boolean WhenTaskReassign; // 任务重签后是否发消息
	public java.util.List<Attachment> Attachments = new ArrayList<Attachment>();
	public String AdditionEmail;
	public String CcAdditionEmail;
	public String FromEmail;
	public String FromAccount;
	public String FromPassword;

	public ParticipantInfo ToParticipant;
	private String ParticipantConditionSql;

	/**
	 * When a participant is attached, its ConditionSql wins and overwrites the cached field.
	 * Otherwise the last value that was set is returned.
	 */
	public String getParticipantConditionSql() {
		if (ToParticipant != null)
			ParticipantConditionSql = ToParticipant.ConditionSql;
		return ParticipantConditionSql;
	}

	/**
	 * Writes both places so the getter and the participant agree.
	 */
	public void setParticipantConditionSql(String v) {
		if (ToParticipant != null)
			ToParticipant.ConditionSql = v;
		ParticipantConditionSql = v;
	}

	public MessageInfo() {
	}

	public MessageInfo CopyToNewMessage() {
		return CopyToNewMessage(false);// 不复制MessageID
	}

	/**
	 * 
	 * @param includeId
	 *            false：只是定义复制 true：同时复制MessageId
	 */
	public MessageInfo CopyToNewMessage(boolean includeId) {
		// Clone keeps the participant's own ParticipantId even when the message id is new.
		MessageInfo message = new MessageInfo();
		if (includeId) {
			message.MessageId = this.MessageId;
		}
		message.ToParticipant = this.ToParticipant == null ? null : this.ToParticipant.Clone();
		message.Subject = this.Subject;
		message.Content = this.Content;
		message.ContentType = this.ContentType;
		message.TokenSql = this.TokenSql;
		message.AttachmentSql = this.AttachmentSql;
		message.SendTimeSpan = this.SendTimeSpan;

		message.SendEmail = this.SendEmail;
		message.SendShortMessage = this.SendShortMessage;
		message.SendSystemMessage = this.SendSystemMessage;
		message.WhenTaskCreate = this.WhenTaskCreate;
		message.WhenTaskSubmit = this.WhenTaskSubmit;
		message.WhenTaskRollback = this.WhenTaskRollback;
		message.WhenTaskBeRollbacked = this.WhenTaskBeRollbacked;
		message.WhenTaskWithdraw = this.WhenTaskWithdraw;
		message.WhenTaskExpired = this.WhenTaskExpired;
		message.WhenAutoRemind = this.WhenAutoRemind;
		message.WhenTaskReassign = this.WhenTaskReassign;
		// Makes a new list holding the same Attachment objects, so the attachments themselves are
		// shared. Attachments must be non-null.
		message.Attachments = new ArrayList<Attachment>(this.Attachments);
		message.AdditionEmail = this.AdditionEmail;
		message.CcAdditionEmail = this.CcAdditionEmail;
		message.FromEmail = this.FromEmail;
		message.FromAccount = this.FromAccount;
		message.FromPassword = this.FromPassword;
		// Copies the cached field directly. On the copy, the getter still prefers the cloned
		// participant's ConditionSql.
		message.ParticipantConditionSql = this.ParticipantConditionSql;
		return message;
	}

	/**
	 * Each moment except Empty maps to one When... flag. Empty, or any constant without a case,
	 * falls through to false. A null moment throws NullPointerException at the switch.
	 */
	public boolean CanSend(MessageSendMoment sendMoment) {
		switch (sendMoment) {
		case TaskCreate:
			return WhenTaskCreate;
		case TaskSubmit:
			return WhenTaskSubmit;
		case TaskRollback:
			return WhenTaskRollback;
		case TaskWithdraw:
			return WhenTaskWithdraw;
		case TaskBeRollbacked:
			return WhenTaskBeRollbacked;
		case TaskExpired:
			return WhenTaskExpired;
		case AutoRemind:
			return WhenAutoRemind;
		case TaskReassign:
			return WhenTaskReassign;
		}
		return false;
	}

}
