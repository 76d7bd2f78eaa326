package cn.fenrovex.agpflow.engine;

/**
 * 流程引擎异常。Unchecked, so engine code can throw it from methods without a throws clause.
 */
public class WorkflowException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}
}
