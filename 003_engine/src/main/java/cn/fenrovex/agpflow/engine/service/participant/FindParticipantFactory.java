/*
 * Maps a participant type to a new finder instance, creating a fresh object on every call.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agpflow.engine.entity.process.ParticipantType;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;

public class FindParticipantFactory {
    public static IFindParticipant getFindParticipant(ParticipantType type) {
        IFindParticipant findParticipant = null;
        // Types without a case here return null. A null type makes the switch throw a
        // NullPointerException.
        switch (type) {
            case ByUser:
                findParticipant = new FindParticipantByUser();
                break;
            case ByRole:
                findParticipant = new FindParticipantByRole();
                break;
            case ByGroup:
                findParticipant = new FindParticipantByGroup();
                break;
            case ByOrganization:
                findParticipant = new FindParticipantByDepartment();
                break;
            case ByCode:
                findParticipant = new FindParticipantByCode();
                break;
            case ByWorkOrder:
                findParticipant = new FindParticipantByWorkOrder();
                break;
        }
        return findParticipant;
    }
}
