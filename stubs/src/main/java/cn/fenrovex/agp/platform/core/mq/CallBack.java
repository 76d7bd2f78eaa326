// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
// Host: the message-queue broker, which is not rebuilt. The project only passes a CallBack on to
// MQManager.send and calls none of its members, so the stand-in declares none.
package cn.fenrovex.agp.platform.core.mq;

public interface CallBack {
}
