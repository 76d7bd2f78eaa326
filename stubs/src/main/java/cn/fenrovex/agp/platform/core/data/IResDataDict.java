// Stand-in for the maker's platform (cn.fenrovex.agp): a business-entity dictionary entry.
package cn.fenrovex.agp.platform.core.data;

public interface IResDataDict {
    String getResId();

    String getDisplay();

    /** The business table. */
    String getStorageName();

    /** The primary-key column of the business table. */
    String getKeyColumnName();

    String getDisplayColumnName();

    String getCodeColumnField();
}
