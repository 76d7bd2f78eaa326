/*
 * Holds a list of ParticipantInfo and parses JSON of the form {list:[...]} into it through
 * SerializeFactory. It returns the list, or null when parsing produces no object.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;

import java.util.List;

public class ParticipantList {
    private List<ParticipantInfo> list;

    public List<ParticipantInfo> getParticipants() {
        return list;
    }

   public static List<ParticipantInfo> parseParticipants(String json) {
       ParticipantList participantList = (ParticipantList) SerializeFactory.parseJson(json, ParticipantList.class);
       if (participantList != null) {
           return participantList.getParticipants();
       }
       return null;
   }
}
