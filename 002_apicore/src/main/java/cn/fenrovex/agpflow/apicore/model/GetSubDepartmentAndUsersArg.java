/*
 * Carries one departId string as the getSubDepartmentAndUsers argument, without the WorkflowArg
 * base.
 */
package cn.fenrovex.agpflow.apicore.model;

public class GetSubDepartmentAndUsersArg {
    private String departId;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }
}
