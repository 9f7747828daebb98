/*
 * Carries a VM exception as one message: class name, colon, message.
 */
package jcc3.vm;

public class JccVMException extends Exception {
	public JccVMException(String exceptionClassName, String message) {
		super(exceptionClassName + ":" + message);
	}
}
