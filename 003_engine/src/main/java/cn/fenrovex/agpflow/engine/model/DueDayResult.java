/*
 * Carries an expiry time with an expired count and a warning count. The counts are boxed Integers,
 * so they stay null rather than 0 until set, and callers must check for null before unboxing.
 */
package cn.fenrovex.agpflow.engine.model;

import java.util.Date;

public class DueDayResult {
    private Date expireTime;
    private Integer expireCount;
    private Integer warnCount;

    public Date getExpireTime() {
        return expireTime;
    }

    public Integer getExpireCount() {
        return expireCount;
    }

    public Integer getWarnCount() {
        return warnCount;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public void setExpireCount(Integer expireCount) {
        this.expireCount = expireCount;
    }

    public void setWarnCount(Integer warnCount) {
        this.warnCount = warnCount;
    }
}
