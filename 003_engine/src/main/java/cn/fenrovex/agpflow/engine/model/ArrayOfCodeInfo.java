/*
 * JAXB root element named ArrayOfCodeInfo that wraps a list of CodeInfo; the list stays null until
 * it is set.
 */
package cn.fenrovex.agpflow.engine.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ArrayOfCodeInfo")
public  class ArrayOfCodeInfo {
    private List<CodeInfo> codeInfo;

    public List<CodeInfo> getCodeInfo(){
        return this.codeInfo;
    }

    public void setCodeInfo(List<CodeInfo> codeInfo){
        this.codeInfo=codeInfo;
    }
}
