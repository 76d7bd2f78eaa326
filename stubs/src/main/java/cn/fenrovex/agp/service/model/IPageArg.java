// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model;

import java.util.Map;

/**
 * A request argument that receives the page parameters (_PAGEURL, _VERSION) of the calling page.
 */
public interface IPageArg {
    void setPageParams(Map<String, Object> params);
}
