/*
 * Request body for exeServerActIns, holding actinsId and a string-to-string param map. Unlike most
 * arguments it does not extend WorkflowArg, and both fields have package access.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.Map;

public class ExeServerActArg {
    String actinsId;
    Map<String,String> param;

    public String getActinsId() {
        return actinsId;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setActinsId(String actinsId) {
        this.actinsId = actinsId;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
