package jcc3.vm;

/**
 * An instance of a Java class in the Virtual Machine.
 */
public class JccVMInstance {
	// Class reference:
	public JccVMClass vmClass;
	// Field values:
	Object[] vFields;
	// Super class instance:
	Object superInstance;
	
	/**
	 * nFields must be zero or more, or the array allocation throws.
	 */
	public JccVMInstance(JccVMClass vmClass, int nFields) {
		this.vmClass = vmClass;
		this.vFields = new Object[nFields];
	}
}
