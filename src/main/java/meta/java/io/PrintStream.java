package meta.java.io;

import jcc3.common.ClassDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

/**
 * The meta class for java.io.PrintStream.
 */
public class PrintStream implements JccClassMeta {
	
	/**
	 * The constructor is implicit and holds no state, so this instance is the only one kept here.
	 */
	private static PrintStream singleton = new PrintStream();
	
	/**
	 * The superclass description comes from meta.java.lang.Object, so that class is initialized
	 * first.
	 */
	public static ClassDescription desc = new ClassDescription("PrintStream", "java/io", meta.java.lang.Object.desc);
	private static boolean descriptionFilled = false;
	
	/**
	 * Read once at class load, so it refers to the type object held in desc at that time.
	 */
	public static TypeSpecifier typeSpecifier = desc.type;

	static {
		// Flags are set here in the static initializer, before any caller can reach desc.
		PrintStream.desc.flags = 34;
	}
	
	/**
	 * Returns the full class description.
	 * <p>
	 * The full description includes all method descriptions, each with their respective TypeSpecifier.
	 */
	public ClassDescription getClassDescription() {
		// Lazy initialization: the methods are added on the first call.
		if (descriptionFilled)
			return desc;
		// The check and set around this block are not synchronized, so two first calls at the same
		// time could add every method twice.
		desc.addMethod(new MethodDescription("flush", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {meta.java.lang.String.typeSpecifier}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_CHAR}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_DOUBLE}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_FLOAT}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_INT}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_LONG}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_BOOL}, 2));
		desc.addMethod(new MethodDescription("write", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_INT}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_CHAR_A}, 2));
		desc.addMethod(new MethodDescription("checkError", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] {}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_CHAR_A}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_CHAR}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_DOUBLE}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_FLOAT}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_INT}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_LONG}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_BOOL}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {meta.java.lang.Object.typeSpecifier}, 2));
		desc.addMethod(new MethodDescription("write", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {TypeSpecifier.TYPE_BYTE_A, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT}, 2));
		desc.addMethod(new MethodDescription("print", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {meta.java.lang.Object.typeSpecifier}, 2));
		desc.addMethod(new MethodDescription("close", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {}, 2));
		desc.addMethod(new MethodDescription("println", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] {meta.java.lang.String.typeSpecifier}, 2));
		// Set only after every method is added, so a later call returns the filled description
		// unchanged.
		descriptionFilled = true;
		return desc;
	}
	
	/**
	 * Returns null; no super meta class is given for PrintStream.
	 */
	public JccClassMeta getSuperMeta() {
		return null;
	}
	
	/**
	 * Always returns -1, since PrintStream has no accessible fields.
	 */
	public int getFieldId(int hash) {
		// Every hash gives -1, because no field is exposed.
		switch (hash) {
			default:
				return -1;
		}
	}

	/**
	 * Returns the method ID for the given method hash, or -1 if it is unknown.
	 */
	public int getMethodId(int hash) {
		// The IDs here must match the cases in callMethod and the order of the addMethod calls,
		// for example print(I)V is 5 in all three.
		switch (hash) {
			case -2096868879: return 0; // flush()V (java.io.PrintStream)
			case -1980342926: return 1; // print(Ljava/lang/String;)V (java.io.PrintStream)
			case -1798323243: return 2; // print(C)V (java.io.PrintStream)
			case -1798322282: return 3; // print(D)V (java.io.PrintStream)
			case -1798320360: return 4; // print(F)V (java.io.PrintStream)
			case -1798317477: return 5; // print(I)V (java.io.PrintStream)
			case -1798316516: return 6; // print(J)V (java.io.PrintStream)
			case -1798301140: return 7; // print(Z)V (java.io.PrintStream)
			case -1407674739: return 8; // write(I)V (java.io.PrintStream)
			case -1269596370: return 9; // println([C)V (java.io.PrintStream)
			case -484250215: return 10; // checkError()Z (java.io.PrintStream)
			case 87292976: return 11; // print([C)V (java.io.PrintStream)
			case 150632486: return 12; // println()V (java.io.PrintStream)
			case 374663447: return 13; // println(C)V (java.io.PrintStream)
			case 374664408: return 14; // println(D)V (java.io.PrintStream)
			case 374666330: return 15; // println(F)V (java.io.PrintStream)
			case 374669213: return 16; // println(I)V (java.io.PrintStream)
			case 374670174: return 17; // println(J)V (java.io.PrintStream)
			case 374685550: return 18; // println(Z)V (java.io.PrintStream)
			case 417000066: return 19; // println(Ljava/lang/Object;)V (java.io.PrintStream)
			case 560625565: return 20; // write([BII)V (java.io.PrintStream)
			case 1014309764: return 21; // print(Ljava/lang/Object;)V (java.io.PrintStream)
			case 1092770429: return 22; // close()V (java.io.PrintStream)
			case 1717314672: return 23; // println(Ljava/lang/String;)V (java.io.PrintStream)
			default:
				return -1;
		}
	}
	
	/**
	 * Always throws, since PrintStream has no accessible fields.
	 */
	public Object getField(Object target, int fieldId) throws Exception {
		// Every field ID is rejected, because no field is exposed.
		throw new Exception("unknown field id");
	}
	
	/**
	 * Does nothing, since PrintStream has no accessible fields.
	 */
	public void setField(Object target, int fieldId, Object value) throws Exception {
	}
	
	/**
	 * Calls the method with the given <code>methodId</code> in the target object.
	 */
	public Object callMethod(Object target, int methodId, Object[] args, JccReflectable callback) throws Exception {
		// Primitive arguments arrive boxed in one-element arrays, and char and boolean are both
		// carried in an int[]. For example, print(Z) with {1} prints true.
		switch (methodId) {
			case 0: ((java.io.PrintStream)target).flush();  return null; // flush()V (java.io.PrintStream)
			case 1: ((java.io.PrintStream)target).print((java.lang.String)args[0]);  return null; // print(Ljava/lang/String;)V (java.io.PrintStream)
			// The int is narrowed to char, so only its low 16 bits are kept.
			case 2: ((java.io.PrintStream)target).print((char)(((int[])args[0])[0]));  return null; // print(C)V (java.io.PrintStream)
			case 3: ((java.io.PrintStream)target).print(((double[])args[0])[0]);  return null; // print(D)V (java.io.PrintStream)
			case 4: ((java.io.PrintStream)target).print(((float[])args[0])[0]);  return null; // print(F)V (java.io.PrintStream)
			case 5: ((java.io.PrintStream)target).print(((int[])args[0])[0]);  return null; // print(I)V (java.io.PrintStream)
			case 6: ((java.io.PrintStream)target).print(((long[])args[0])[0]);  return null; // print(J)V (java.io.PrintStream)
			case 7: ((java.io.PrintStream)target).print(((int[])args[0])[0] != 0);  return null; // print(Z)V (java.io.PrintStream)
			case 8: ((java.io.PrintStream)target).write(((int[])args[0])[0]);  return null; // write(I)V (java.io.PrintStream)
			case 9: ((java.io.PrintStream)target).println((char[])args[0]);  return null; // println([C)V (java.io.PrintStream)
			// A primitive result is returned wrapped in a one-element array, the same way
			// arguments arrive.
			case 10: return new int[] { ((java.io.PrintStream)target).checkError() ? 1 : 0 }; // checkError()Z (java.io.PrintStream)
			case 11: ((java.io.PrintStream)target).print((char[])args[0]);  return null; // print([C)V (java.io.PrintStream)
			case 12: ((java.io.PrintStream)target).println();  return null; // println()V (java.io.PrintStream)
			case 13: ((java.io.PrintStream)target).println((char)(((int[])args[0])[0]));  return null; // println(C)V (java.io.PrintStream)
			case 14: ((java.io.PrintStream)target).println(((double[])args[0])[0]);  return null; // println(D)V (java.io.PrintStream)
			case 15: ((java.io.PrintStream)target).println(((float[])args[0])[0]);  return null; // println(F)V (java.io.PrintStream)
			case 16: ((java.io.PrintStream)target).println(((int[])args[0])[0]);  return null; // println(I)V (java.io.PrintStream)
			case 17: ((java.io.PrintStream)target).println(((long[])args[0])[0]);  return null; // println(J)V (java.io.PrintStream)
			case 18: ((java.io.PrintStream)target).println(((int[])args[0])[0] != 0);  return null; // println(Z)V (java.io.PrintStream)
			// A String argument here goes to println(Object), which prints the same text as
			// println(String).
			case 19: ((java.io.PrintStream)target).println(args[0]);  return null; // println(Ljava/lang/Object;)V (java.io.PrintStream)
			case 20: ((java.io.PrintStream)target).write((byte[])args[0], ((int[])args[1])[0], ((int[])args[2])[0]);  return null; // write([BII)V (java.io.PrintStream)
			case 21: ((java.io.PrintStream)target).print(args[0]);  return null; // print(Ljava/lang/Object;)V (java.io.PrintStream)
			case 22: ((java.io.PrintStream)target).close();  return null; // close()V (java.io.PrintStream)
			case 23: ((java.io.PrintStream)target).println((java.lang.String)args[0]);  return null; // println(Ljava/lang/String;)V (java.io.PrintStream)
				
			default:
				throw new Exception("unknown method id");
		}
	}
	
	/**
	 * Creates an array of java.io.PrintStream with the given length.
	 */
	public Object[] createArray(int n) {
		// The array elements start as null; a negative n throws.
		return new java.io.PrintStream[n];
	}
	
	/**
	 * PrintStream has no constructor that can be proxied, so this always throws.
	 */
	public JccClassProxy createProxy(int constructorId, Object[] params, JccVM jccVM, JccVMInstance instance) throws Exception {
		// Every constructor ID is rejected, so no proxy is ever created.
		switch (constructorId) {
			default: throw new Exception("constructor not found");
		}
	}
}
