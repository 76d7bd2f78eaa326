/*
 * Result entity carrying two strings: a flow trace graph and the related process instance data.
 * Both are plain properties with no processing.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class GetFlowTraceGraphResult extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    private String graph;

    private String instanceData;

    public String getGraph()
    {
        return graph;
    }

    public String getInstanceData()
    {
        return instanceData;
    }

    public void setGraph(String graph)
    {
        this.graph = graph;
    }

    public void setInstanceData(String instanceData)
    {
        this.instanceData = instanceData;
    }
}
