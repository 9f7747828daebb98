package jcc3.vm;

import jcc3.common.MethodDescription;

/**
 * A method in the Virtual Machine.
 */
public class JccVMMethod {
	// The information from the ClassDescription:
	MethodDescription methodDesc;
	
	// Specific VM information:
	Object[] vExceptionHandlers;
	/**
	 * The bytecode run for this method.
	 */
	byte[] code;
	int nLocals; // The amount of local variables
	int nStackDepth; // The maximum stack depth 
}
