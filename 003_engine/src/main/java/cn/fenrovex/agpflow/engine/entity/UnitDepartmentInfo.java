/*
 * Department record mapped to SYS_UNITDEPART. It is a plain field holder with accessors plus one
 * lookup, allDeptUserInfos, which asks the engine's business-data service for the department's
 * users. There is no constructor logic, so every field, the key included, is null until set.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.Date;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "SYS_UNITDEPART")
public class UnitDepartmentInfo extends PropertyEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Key passed by allDeptUserInfos to the user lookup, so it has to be set before that call.
     */
    @Id
    private String departId;

    private String unitId;

    private String depName;

    private Integer depOrder;

    private String depCode;

    private String pDepartId;

    private String defPostId;

    private Date recDate;

    private String recUserId;

    private String appId;

    private String remark;

    private String contactWay;

    private String editUser;

    private Date editDate;

    private String userId;
    public static final String TableName = "SYS_UNITDEPART";

    public static final String key = "departId";

    /**
     * Reaches the service through ServiceContext.getEngine() on every call and keeps nothing, so
     * each call asks again with the current departId.
     */
    public List<UserInfo> allDeptUserInfos() {
        return ServiceContext.getEngine().bussDataService().managerData().getUsersByDepartment(this.getDepartId());
    }

    public String getDepartId() {
        return departId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getDepName() {
        return depName;
    }

    public Integer getDepOrder() {
        return depOrder;
    }

    public String getDepCode() {
        return depCode;
    }

    /**
     * Under the JavaBeans naming rule this getter yields the property name PDepartId, not the
     * field name pDepartId, because the first two letters after "get" are upper case.
     */
    public String getPDepartId() {
        return pDepartId;
    }

    public String getDefPostId() {
        return defPostId;
    }

    public Date getRecDate() {
        return recDate;
    }

    public String getRecUserId() {
        return recUserId;
    }

    public String getAppId() {
        return appId;
    }

    public String getRemark() {
        return remark;
    }

    public String getContactWay() {
        return contactWay;
    }

    public String getEditUser() {
        return editUser;
    }

    public Date getEditDate() {
        return editDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setDepOrder(Integer depOrder) {
        this.depOrder = depOrder;
    }

    public void setDepCode(String depCode) {
        this.depCode = depCode;
    }

    public void setPDepartId(String pDepartId) {
        this.pDepartId = pDepartId;
    }

    public void setDefPostId(String defPostId) {
        this.defPostId = defPostId;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setRecUserId(String recUserId) {
        this.recUserId = recUserId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public void setEditUser(String editUser) {
        this.editUser = editUser;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
