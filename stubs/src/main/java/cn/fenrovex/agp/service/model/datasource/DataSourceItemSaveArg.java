// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.datasource;

import java.util.List;
import java.util.Map;

/**
 * The rows to save for one business entity: resId names the entity (an ENTITYID of WFENTITY, read
 * through ResDataDict), addItems and updateItems are rows (column to value), deleteItems are rows
 * or bare key values.
 */
public class DataSourceItemSaveArg {
    private String resId;
    private List<Map<String, Object>> addItems;
    private List<Map<String, Object>> updateItems;
    private List<Object> deleteItems;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public List<Map<String, Object>> getAddItems() {
        return addItems;
    }

    public void setAddItems(List<Map<String, Object>> addItems) {
        this.addItems = addItems;
    }

    public List<Map<String, Object>> getUpdateItems() {
        return updateItems;
    }

    public void setUpdateItems(List<Map<String, Object>> updateItems) {
        this.updateItems = updateItems;
    }

    public List<Object> getDeleteItems() {
        return deleteItems;
    }

    public void setDeleteItems(List<Object> deleteItems) {
        this.deleteItems = deleteItems;
    }
}
