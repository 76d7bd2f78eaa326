/*
 * Marker type for the server-side workflow actions that queue notifications.
 */
package cn.fenrovex.agpflow.engine.action;

public abstract interface IServerAction
{
}
