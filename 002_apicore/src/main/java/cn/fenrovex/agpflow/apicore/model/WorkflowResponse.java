/*
 * Wraps Result as the workflow reply, mapping a boolean outcome onto status 1 for success and 2
 * for failure. Static Success and Fail factories build instances. Fail(Exception) logs the error,
 * unwraps reflection wrappers and reduces the exception to a message.
 */
package cn.fenrovex.agpflow.apicore.model;

import cn.fenrovex.agp.platform.core.app.Result;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.InvocationTargetException;

public class WorkflowResponse extends Result {
    private static final long serialVersionUID = 1L;
    protected static Logger log = LoggerFactory.getLogger(WorkflowResponse.class);
    public static final int SuccessStatus = 1;
    public static final int FailStatus = 2;

    public WorkflowResponse() {
    }

    @JsonIgnore
    public boolean isSuccess() {
        // Compares against the literal 1, so every other status counts as failure. JsonIgnore
        // keeps this derived flag out of Jackson output, leaving status as the only serialized
        // outcome.
        return getStatus() == 1;
    }

    public void setSuccess(boolean b) {
        status = b ? 1 : 2;
    }

    public WorkflowResponse(boolean b, String message) {
        setSuccess(b);
        msg = message;
    }

    public WorkflowResponse(boolean b, Object data) {
        setSuccess(b);
        this.data = data;
    }

    public WorkflowResponse(boolean b) {
        setSuccess(b);
    }

    public static WorkflowResponse Fail(Exception e) {
        log.error(e);
        // Loops through nested InvocationTargetException wrappers down to the real exception. It
        // stops at a target that is not an Exception, such as an Error, and keeps that wrapper.
        // Example: an InvocationTargetException wrapping another that wraps an
        // IllegalStateException ends at the IllegalStateException.
        while (e instanceof InvocationTargetException
                && ((InvocationTargetException) e).getTargetException() instanceof Exception) {
            e = (Exception) ((InvocationTargetException) e).getTargetException();
        }
        // Uses the cause's message when there is a cause, even if that message is null. A null or
        // empty result then falls to the generic text below.
        String msg = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
        // Checked first, so a NullPointerException always gets the fixed text whatever its own
        // message.
        if (e instanceof NullPointerException) {
            msg = "服务处理异常。空指针。";
        } else if (StringUtils.isEmpty(msg)) {
            msg = "服务处理异常。详情请查看日志。";
        }
        return new WorkflowResponse(false, msg);
    }

    public static WorkflowResponse Success() {
        return new WorkflowResponse(true);
    }

    public static WorkflowResponse Success(Object data) {
        return new WorkflowResponse(true, data);
    }

    /**
     * Overload resolution picks this method only for a String-typed argument, which gets wrapped
     * in MobileString. A String passed as an Object goes to the Object overload unwrapped.
     */
    public static WorkflowResponse Success(String data) {
        return new WorkflowResponse(true, new MobileString(data));
    }

    public static WorkflowResponse Fail(String message) {
        return new WorkflowResponse(false, message);
    }
}
