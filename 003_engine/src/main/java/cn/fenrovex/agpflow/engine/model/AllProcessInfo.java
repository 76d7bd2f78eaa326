/*
 * Holds three lists of strings, for configuration sequences, process definitions and processes,
 * each starting as an empty ArrayList. The getters return the held list itself, so callers can add
 * to it in place. The setters replace the reference, so passing null leaves that list null.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.ArrayList;
import java.util.List;

public class AllProcessInfo extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    List<String> configSequenceInfos =new ArrayList<>();
    List<String> processDefinitionInfos=new ArrayList<>();
    List<String> processInfos=new ArrayList<>();
    public List<String> getConfigSequenceInfos() {
        return configSequenceInfos;
    }
    public List<String> getProcessDefinitionInfos() {
        return processDefinitionInfos;
    }
    public List<String> getProcessInfos() {
        return processInfos;
    }
    public void setConfigSequenceInfos(List<String> configSequenceInfos) {
        this.configSequenceInfos=configSequenceInfos;
    }
    public void setProcessDefinitionInfos(List<String> processDefinitionInfos) {
        this.processDefinitionInfos=processDefinitionInfos ;
    }
    public void setProcessInfos(List<String> processInfos) {
        this.processInfos=processInfos;
    }
}
