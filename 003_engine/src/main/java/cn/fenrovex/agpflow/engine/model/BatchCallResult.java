package cn.fenrovex.agpflow.engine.model;

/**
 * Outcome of a call that may run over several ids. In batch mode it carries the success and
 * failure counts and a summary message; a single call only sets batchMode to false.
 */
public class BatchCallResult {
    private int successCount;
    private int failCount;
    private boolean batchMode;
    private String message;

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
