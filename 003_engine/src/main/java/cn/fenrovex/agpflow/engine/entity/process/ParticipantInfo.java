/*
 * Describes who takes part in a task: the selection type, a record id, a user role stored as text,
 * condition and group SQL ids, display texts, and a code reference with arguments. getUserType
 * turns the text role into ParticipantUserType. Clone and CopyInfoToNewParticipant copy every
 * public field and give the target fresh Argument objects; only Clone also carries ParticipantId.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParticipantInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	public String ParticipantId;
	public ParticipantType participantType;

	/**
	 * Returns Category, not the name of participantType.
	 */
	public String getParticipantTypeText() {
		return Category;
	}

	public String RecordId;

	/**
	 * Convert.toInteger parses the stored text, then ParticipantUserType.valueOf resolves it,
	 * passing Participant as the default. The field's initial "0" is the starting input.
	 */
	public ParticipantUserType getUserType() {
		int userTypeId = Convert.toInteger(UserTypeId);
		return ParticipantUserType.valueOf(Integer.valueOf(userTypeId));
	}

	public String UserTypeId = "0";
	public String ConditionSql;
	public String ParticipantGroup;

	public String DisplayName;// 物理意义：对应参与者显示名称。如：参与者选择的XX用户
	public String Description;// 物理意义：对应参与者描述。如：参与者选择的部门ID_XX部门
	public String Category;

	public int CodeId;
	public String CodeCode;
	public String ClassName; // 代码类名

	public List<Argument> Args = new ArrayList<Argument>();
	public boolean IsCanRead;

	/// <summary>
	/// 构造函数
	/// </summary>
	public ParticipantInfo() {
		super();
	}

	/**
	 * Gathers the two SQL ids into a Set, so identical ids collapse into one.
	 */
	public Set<String> allSqlIds() {
		String[] sqls = { ConditionSql, ParticipantGroup };
		return CollectionUtil.toSet(sqls);

	}

	/**
	 * Only ByCode participants count as editable.
	 */
	public boolean IsCanEdit() {
		return participantType == ParticipantType.ByCode;
	}

	/**
	 * Same checks as ConditionInfo.FindArgumentByName, but a missing argument raises the unchecked
	 * AppException, so no throws clause is needed.
	 */
	public Argument findArgumentByName(String argumentName) {
		if (argumentName == null) {
			throw new ArgumentNullException("argumentName");
		}
		if (argumentName.isEmpty()) {
			throw new AppException("argumentName can not be empty.");
		}
		Argument arg = (Argument) CollectionUtil.findOne(Args, t -> t.Name.equals(argumentName));
		if (arg == null) {
			throw new AppException(String.format("can not find argument [%s] from participant.", argumentName));
		}
		return arg;
	}

	public ParticipantInfo Clone() {
		ParticipantInfo participant = new ParticipantInfo();
		CopyInfoToNewParticipant(participant, true);
		return participant;
	}

	/**
	 * Copies the definition without ParticipantId, leaving the target's id as it was.
	 */
	public void CopyInfoToNewParticipant(ParticipantInfo participant) {
		CopyInfoToNewParticipant(participant, false);
	}

	/**
	 * Overwrites the target's fields in place. Args must be non-null on this instance.
	 */
	public void CopyInfoToNewParticipant(ParticipantInfo participant, boolean copyId) {
		if (copyId) {
			participant.ParticipantId = this.ParticipantId;
		}
		participant.participantType = this.participantType;
		participant.RecordId = this.RecordId;
		participant.ConditionSql = this.ConditionSql;
		participant.UserTypeId = this.UserTypeId;
		participant.ParticipantGroup = this.ParticipantGroup;
		participant.DisplayName = this.DisplayName;
		participant.Category = this.Category;
		participant.Description = this.Description;
		participant.CodeId = this.CodeId;
		participant.CodeCode = this.CodeCode;
		participant.ClassName = this.ClassName;
		participant.IsCanRead = this.IsCanRead;

		// Each argument is rebuilt from Name and Value, so editing the copy's arguments does not
		// touch the original's.
		participant.Args = new ArrayList<Argument>();
		for (Argument arg : this.Args) {
			participant.Args.add(new Argument(arg.Name, arg.Value));
		}
	}

}
