// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.mq;

/**
 * Whom the receiver ids of a client message name.
 */
public enum MessageReceiverType {
    User,
    Role
}
