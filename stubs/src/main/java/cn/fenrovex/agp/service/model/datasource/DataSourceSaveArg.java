// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.datasource;

import java.util.List;

/**
 * Business form data to save, bound from JSON: {policyGroupName, url, items:[...]}.
 */
public class DataSourceSaveArg {
    private String policyGroupName;
    private String url;
    private List<DataSourceItemSaveArg> items;

    public String getPolicyGroupName() {
        return policyGroupName;
    }

    public void setPolicyGroupName(String policyGroupName) {
        this.policyGroupName = policyGroupName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<DataSourceItemSaveArg> getItems() {
        return items;
    }

    public void setItems(List<DataSourceItemSaveArg> items) {
        this.items = items;
    }
}
