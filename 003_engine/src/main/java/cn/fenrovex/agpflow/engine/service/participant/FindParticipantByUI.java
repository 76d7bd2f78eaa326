/*
 * Declares an empty class that has no members or behaviour.
 */
package cn.fenrovex.agpflow.engine.service.participant;

public class FindParticipantByUI
{
}
