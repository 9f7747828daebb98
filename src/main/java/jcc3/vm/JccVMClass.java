package jcc3.vm;

import java.util.Hashtable;

import jcc3.common.ClassDescription;

/**
 * A class in the JCC Virtual Machine.
 * <p>
 * Java classes are represented by objects of this JccVMClass type.
 */
public class JccVMClass {
	// Class description:
	public String path;
	/**
	 * Named by the members of JccVMClass that look up methods and fields by their hash.
	 */
	public ClassDescription desc;
	
	// The constants for this class:
	Object[] vConstants;
	
	// All methods included this class:
	JccVMMethod[] vMethods;
	/**
	 * Maps an Integer hash to an Integer method ID.
	 */
	public Hashtable htMethods = new Hashtable(); // hash to method Id association
	
	// Static fields:
	Object[] vStaticFields;
	
	// Instance fields:
	Hashtable htFields = new Hashtable(); // hash to field Id association
	/**
	 * Sets the length of the field array of every instance made by newInstance.
	 */
	int nFields; // amount of fields in instances of this class
	Object[] vFieldInit; // the initial value of each instance field
	
	// The tune, only used for proxy classes:
	public int[] proxyTune;
	
	// Super class:
	Object superClass;
	String[] interfaces; // names of the implemented interfaces

	/**
	 * Returns the constant String on position <code>index</code> within the 
	 * constant pool of this class.
	 */
	String getConstantString(int index) {
		// Throws ClassCastException if the entry at that index is not a String.
		return (String)vConstants[index];
	}
	
	/**
	 * Returns the method ID for the method with the given hash, or -1 if it is unknown.
	 */
	int getMethodId(int hash) {
		// A missing hash gives -1 rather than an exception.
		Integer id = (Integer)htMethods.get(new Integer(hash));
		if (id == null)
			return -1;
		else
			return id;
	}
	
	/**
	 * Returns the field ID for the field with the given hash; the hash must be known.
	 */
	int getFieldId(int hash) {
		// An unknown hash makes get return null and throws NullPointerException on intValue.
		return ((Integer)htFields.get(new Integer(hash))).intValue();		
	}
	
	/**
	 * Returns the static field with the given index.
	 */
	Object getStatic(int fieldId) {
		return vStaticFields[fieldId];
	}

	/**
	 * Sets the static field with the given index.
	 */
	void setStatic(int fieldId, Object value) {
		vStaticFields[fieldId] = value;
	}
	
	/**
	 * Creates a new instance of this class.
	 * <p>
	 * The created instance is not initialized yet.
	 */
	JccVMInstance newInstance() {
		// Fields start as zero, false or null; a compiled superclass gets its own part as
		// superInstance, and the proxy of a meta superclass is set by its constructor call.
		JccVMInstance instance = new JccVMInstance(this, nFields);
		System.arraycopy(vFieldInit, 0, instance.vFields, 0, nFields);
		if (superClass instanceof JccVMClass)
			instance.superInstance = ((JccVMClass)superClass).newInstance();
		return instance;
	}
}
