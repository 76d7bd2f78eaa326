// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

/** The signed-in user bound to a thread through AppContext. */
public interface IUser {
    String getId();
}
