/*
 * Result entity carrying a single string of delegation data.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class InitialDelegateResult extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    private String DelegateData;

    public String getDelegateData()
    {
        return DelegateData;
    }

    public void setDelegateData(String delegateData)
    {
        DelegateData = delegateData;
    }

}
