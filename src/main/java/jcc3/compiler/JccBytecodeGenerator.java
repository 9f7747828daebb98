/*
 * Generates code for one class into three in-memory byte streams, one each for the static
 * initializer, the instance initializer and the current method, and assembles them into a class
 * file. Every emit call takes a target that picks the stream, and each stream keeps its own byte
 * position, local-slot count, stack depth with its high-water mark, and queue of forward jumps. A
 * jump to a label not yet placed gets a zero placeholder, which is patched once that stream's code
 * is complete. Constants from all streams go into one shared pool, indexed in first-use order and
 * written once by finalizeGeneration. Each method runs from startMethod to endMethod;
 * finalizeInitializerGeneration must precede injectInitializer, and finalizeGeneration comes last.
 */
package jcc3.compiler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jcc3.common.BytecodeGenerator;
import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVMConstants;

/**
 * The JccBytecodeGenerator class generates the class file (with the
 * "jclass" extension) for a given class description. It is an
 * implementation of the <code>BytecodeGenerator</code> interface.
 * <p>
 * The generated code is written to separate streams for the static
 * initializer, the instance initializer and the current method.
 * <p>
 * <code>finalizeGeneration</code> writes the finished class.
 * <code>finalizeInitializerGeneration</code> finishes the initializer code
 * and resolves its jumps; <code>injectInitializer</code> then copies that
 * code into the current method.
 */
public class JccBytecodeGenerator implements BytecodeGenerator, JccVMConstants {
	// constants
	public static final int MAGIC = 0x1cccff;
	/**
	 * MAGIC and VERSION are the first two 4-byte ints that finalizeGeneration writes to every
	 * output.
	 */
	public static final int VERSION = 0x10000;

	// general helpers
	ClassDescription desc;
	MethodDescription curMethod; // the currently added method
	Hashtable htConstants; // constant -> Object[2] { Object. constant entry, Integer. index }
	/**
	 * nextConstant is the next free pool index, and therefore also the number of constants
	 * interned so far. labelNum numbers labels across all three streams and is never reset, so
	 * label numbers stay unique for the whole class.
	 */
	int nextConstant, labelNum;
	/**
	 * Null until finalizeInitializerGeneration runs; it then holds the initializer code with its
	 * jumps already patched, ready for injectInitializer to copy.
	 */
	byte[] initializerCode; // the generated initializer code
	/**
	 * Filled by endMethod and endStatic, then written and emptied by finalizeGeneration; the order
	 * of this list is the order the methods appear in the output.
	 */
	Vector vCodeMethods; // <Object[3] { MethodDescription. method, byte[]. desc, byte[]. code }

	// methods' code helpers
	ByteArrayOutputStream osCurMethod; // stream for the currently writing MethodDescription
	DataOutputStream dosCurMethod; // ... and this one is just for fast writes
	/**
	 * In each record the second entry is the position the offset is measured from, and the third
	 * is where the two placeholder offset bytes sit in the code.
	 */
	Vector vMethodLabelsQueue; // <Object[3] { label, jump base, offset position }
	Vector vMethodExceptionHandlers; // <Object[4] { exception type, start, end, handler }
	/**
	 * methodLocals is the next free slot; startMethod sets it to 1 for instance methods, so slot 0
	 * holds the receiver.
	 */
	int curPosMethod, methodLocals; // current position for label computations, and local variables includes other locals apart from arguments
	/**
	 * The depth is a running count of stack words, with long and double counting two; the max is
	 * the high-water mark that endMethod writes as the method's maximum stack.
	 */
	int methodStackDepth, methodMaxStackDepth; // stack-depth related variables

	// initializer helpers
	ByteArrayOutputStream osInitializer; // stream for the initializer code
	DataOutputStream dosInitializer; // ... and this one is just for fast writes
	Vector vInitializerLabelsQueue; // <Object[3] { label, jump base, offset position }
	/**
	 * initializerLocals starts at 1 in the constructor, which leaves slot 0 for the receiver as in
	 * an instance method.
	 */
	int curPosInitializer, initializerLocals; // current position for label computations
	int initializerStackDepth, initializerMaxStackDepth; // stack-depth related variables

	// static helpers
	ByteArrayOutputStream osStatic; // stream for the static initializer code
	DataOutputStream dosStatic; // ... and this one is just for fast writes
	Vector vStaticLabelsQueue; // <Object[3] { label, jump base, offset position }
	Vector vStaticExceptionHandlers; // <Object[4] { exception type, start, end, handler }
	/**
	 * curPosStatic also serves as the test in finalizeGeneration for whether any static code
	 * exists; staticLocals starts at 0 because there is no receiver.
	 */
	int curPosStatic, staticLocals; // current position for label computations
	int staticStackDepth, staticMaxStackDepth; // stack-depth related variables

	/**
	 * Creates a new bytecode generator with given ClassDescription.
	 * The initial structures are initialized here.
	 */
	public JccBytecodeGenerator(ClassDescription desc) {
		// The initializer and static streams last for the whole class, while the method stream and
		// its lists are created anew by startMethod.
		this.desc = desc;

		labelNum = 0;
		htConstants = new Hashtable();
		nextConstant = 0;
		vCodeMethods = new Vector();

		dosInitializer = new DataOutputStream(osInitializer = new ByteArrayOutputStream());
		vInitializerLabelsQueue = new Vector();
		curPosInitializer = 0;
		initializerLocals = 1;
		initializerStackDepth = 0; initializerMaxStackDepth = 0;

		dosStatic = new DataOutputStream(osStatic = new ByteArrayOutputStream());
		vStaticLabelsQueue = new Vector();
		vStaticExceptionHandlers = new Vector();
		curPosStatic = 0;
		staticLocals = 0;
		staticStackDepth = 0; staticMaxStackDepth = 0;
	}

	/**
	 * returns the descrption of the class that this bytecode
	 * is being generated for
	 */
	public ClassDescription getClassDescription() { return desc; }

	/**
	 * returns the extension of the produced file
	 */
	public String getFileExtension() { return "jclass"; }

	/**
	 * just returning an index into the internal structures (putting the
	 * constant into a hashtable and so on) for a future access
	 */
	private int getConstantIndex(Object constant) {
		// The lookup uses the constant's equals and hashCode, so Integer 5 and Long 5 become
		// separate entries while two equal strings share one. For example, interning "a", then 7,
		// then "a" again returns 0, 1 and 0, and leaves nextConstant at 2.
		Object obj = htConstants.get(constant);
		if(obj == null) {
			int index = nextConstant++;

			htConstants.put(constant, new Object[] { constant, new Integer(index) });

			return index;
		} else {
			// The stored pair keeps the constant itself so that finalizeGeneration can rebuild the
			// pool in index order.
			int index = ((Integer) ((Object[]) obj)[1]).intValue();
			return index;
		}
	}

	/**
	 * write the correct opcode, according to <code>target</code>
	 */
	private void opcode(int n, int target) throws IOException {
		// The single-byte write keeps the low eight bits, so 0xa7 (167) reaches the stream as 0xa7.
		// The target picks the stream: 1 is the static initializer, 2 the instance initializer,
		// and 3 or 4 the current method. Any other target writes nothing and leaves every position
		// unchanged.
		switch(target) {
		case TARGET_STATIC:
			dosStatic.write(n);
			curPosStatic ++;
			break;
		case TARGET_INITIALIZER:
			dosInitializer.write(n);
			curPosInitializer ++;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			dosCurMethod.write(n);
			curPosMethod ++;
			break;
		}
	}

	/**
	 * write the correct byte to the current output
	 */
	private void dataByte(int n, int target) throws IOException {
		// Like opcode, only the low eight bits are written, so -1 reaches the stream as 0xff; the
		// position advances by one.
		switch(target) {
		case TARGET_STATIC:
			dosStatic.write(n);
			curPosStatic ++;
			break;
		case TARGET_INITIALIZER:
			dosInitializer.write(n);
			curPosInitializer ++;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			dosCurMethod.write(n);
			curPosMethod ++;
			break;
		}
	}

	/**
	 * write the correct short number to the current output
	 */
	private void dataShort(int n, int target) throws IOException {
		// Writes the low 16 bits big-endian, so -6 becomes 0xff 0xfa. The position advances by
		// two, which insertGotoLabel relies on when it records where its placeholder sits.
		switch(target) {
		case TARGET_STATIC:
			dosStatic.writeShort(n);
			curPosStatic += 2;
			break;
		case TARGET_INITIALIZER:
			dosInitializer.writeShort(n);
			curPosInitializer += 2;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			dosCurMethod.writeShort(n);
			curPosMethod += 2;
			break;
		}
	}

	/**
	 * write the correct integer number to the current output
	 */
	private void dataInt(int n, int target) throws IOException {
		// Writes four bytes big-endian and advances the position by four.
		switch(target) {
		case TARGET_STATIC:
			dosStatic.writeInt(n);
			curPosStatic += 4;
			break;
		case TARGET_INITIALIZER:
			dosInitializer.writeInt(n);
			curPosInitializer += 4;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			dosCurMethod.writeInt(n);
			curPosMethod += 4;
			break;
		}
	}

	/**
	 * Adds the change in stack words to the target's running depth and raises its maximum when the
	 * depth exceeds it; the maximum never drops. For example, at depth 2 with max 2, dup gives 3
	 * and 3, then pop2 gives 1 and 3.
	 */
	private void stackChange(int target, int change) {
		switch(target) {
		case TARGET_STATIC:
			staticStackDepth += change;
			if(staticStackDepth > staticMaxStackDepth) staticMaxStackDepth = staticStackDepth;
			break;
		case TARGET_INITIALIZER:
			initializerStackDepth += change;
			if(initializerStackDepth > initializerMaxStackDepth) initializerMaxStackDepth = initializerStackDepth;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			methodStackDepth += change;
			if(methodStackDepth > methodMaxStackDepth) methodMaxStackDepth = methodStackDepth;
			break;
		}
	}

	/**
	 * finalizes the generation of the class file and writes it
	 * to the given stream.
	 * <p>
	 * The part of method <code>finalizeGeneration</code> where we write
	 * the field definitions into the stream, are a bit tricky. We
	 * should do the <code>getConstantIndex</code> calls (for type-specifiers
	 * and values of the field) before writing the constants themselves.
	 * So, we first do the <code>getConstantIndex</code> calls and put
	 * the constants into an array, and then actually write the array.
	 */
	public void finalizeGeneration(OutputStream os) throws IOException {
		// Static code exists only once something was emitted to the static stream; it gets a
		// closing void return and becomes the <clinit> entry. A class with no static code writes
		// no such entry.
		if(curPosStatic != 0) {
			vreturn(TARGET_STATIC);
			endStatic();
		}

		DataOutputStream dos = new DataOutputStream(os);

		dos.writeInt(MAGIC);
		dos.writeInt(VERSION);

		dos.writeUTF(desc.fullName);
		// Class kind bits are abstract 1, final 2 and interface 8, so an abstract interface writes
		// 9.
		int flags = (desc.isInterface() ? 8 : 0) | (desc.isAbstract() ? 1 : 0) | (desc.isFinal() ? 2 : 0);
		dos.write(flags);
		// The access byte uses public 1 and private 2.
		int acc_flags = (desc.isPublic() ? 1 : 0) | (desc.isPrivate() ? 2 : 0);
		dos.write(acc_flags);

		dos.writeUTF(desc.superClass.fullName);
		// A null interface array is written as a count of 0 with no names.
		if(desc.superInterfaces == null) { dos.writeInt(0); } else {
			dos.writeInt(desc.superInterfaces.length);
			for(int i = 0; i < desc.superInterfaces.length; i ++) { dos.writeUTF(desc.superInterfaces[i].fullName); }
		}

		// The pool is written once as a count followed by its entries, so every constant the
		// fields need must be interned before that count. Method and code constants are already in
		// the pool, because endMethod and each emit call interned them.
		Enumeration fieldElements = desc.htFields.elements();
		while(fieldElements.hasMoreElements()) { // register the field constants

			FieldDescription field = (FieldDescription) fieldElements.nextElement();

			getConstantIndex(TypeSpecifier.getSpecifier(field.type));
			if(field.isConstant()) getConstantIndex(field.constant);

		} // while - field constants

		// Static handler types are interned here for the same reason: before the pool count is
		// written.
		Enumeration handlerElements = vStaticExceptionHandlers.elements();
		while(handlerElements.hasMoreElements()) { // exception handlers for static
			Object[] record = (Object[]) handlerElements.nextElement();
			// Object[4] { exception type, start, end, handler }

			getConstantIndex(TypeSpecifier.getSpecifier((TypeSpecifier) record[0]));
		} // while - static exception handlers

		dos.writeInt(htConstants.size()); // write the constants

		// Hashtable order is arbitrary, so entries go back into an array by their stored index.
		// The indices run from 0 to size-1 with no gaps, since each new key took the next value of
		// nextConstant.
		Object[] vConstants = new Object[htConstants.size()];
		Enumeration constantElements = htConstants.elements();
		while(constantElements.hasMoreElements()) {
			Object[] obj = (Object[]) constantElements.nextElement();
			// Object[2] { Object. constant entry, Integer. index }

			vConstants[((Integer) obj[1]).intValue()] = obj[0];
		}

		// Each entry is a one-byte tag (1 String, 2 Integer, 3 Float, 4 Double, 5 Long) followed
		// by its value in DataOutputStream form; a string is modified UTF-8 with a 2-byte length.
		for(int i = 0; i < vConstants.length; i ++) {
			if(vConstants[i] instanceof String) { dos.write(1); dos.writeUTF((String) vConstants[i]); }
			else if(vConstants[i] instanceof Integer) { dos.write(2); dos.writeInt(((Integer) vConstants[i]).intValue()); }
			else if(vConstants[i] instanceof Float) { dos.write(3); dos.writeFloat(((Float) vConstants[i]).floatValue()); }
			else if(vConstants[i] instanceof Double) { dos.write(4); dos.writeDouble(((Double) vConstants[i]).doubleValue()); }
			else if(vConstants[i] instanceof Long) { dos.write(5); dos.writeLong(((Long) vConstants[i]).longValue()); }
		} // end of constants

		dos.writeInt(desc.htFields.size());
		Enumeration fieldWriteElements = desc.htFields.elements();
		while(fieldWriteElements.hasMoreElements()) { // write field definitions

			FieldDescription field = (FieldDescription) fieldWriteElements.nextElement();

			// The getConstantIndex calls in this loop only look up indexes interned by the earlier
			// pass. None adds a constant, so the pool count already written stays correct.
			dos.writeUTF(field.name);
			dos.writeShort(getConstantIndex(TypeSpecifier.getSpecifier(field.type)));
			// Field access bits are public 1, private 2 and protected 4; flag bits are final 2,
			// static 4 and constant 16. The constant's pool index follows only when bit 16 is set,
			// so a public static final constant writes 1, then 22, then the index.
			int fld_acc = (field.isPublic() ? 1 : 0) | (field.isPrivate() ? 2 : 0) | (field.isProtected() ? 4 : 0);
			dos.write(fld_acc);
			int fld_flags = (field.isFinal() ? 2 : 0) | (field.isStatic() ? 4 : 0) | (field.isConstant() ? 16 : 0);
			dos.write(fld_flags);
			if(field.isConstant()) dos.writeShort(getConstantIndex(field.constant));

		} // while - field definitions

		// Only methods already closed by endMethod, plus the <clinit> from endStatic, are in this
		// list.
		dos.writeInt(vCodeMethods.size());
		Enumeration codeElements = vCodeMethods.elements();
		while(codeElements.hasMoreElements()) { // record the code
			// Each entry is a method header followed by its raw code bytes. The header ends with
			// the code length, so a reader knows where the code stops.
			Object[] code = (Object[]) codeElements.nextElement();
			// Object[3] { MethodDescription. method, byte[]. desc, byte[]. code }

			dos.write((byte[]) code[1]); // record the method definition
			dos.write((byte[]) code[2]); // record the method code
		} // while - code

		// Once the list is cleared, a later call writes a method count of 0.
		vCodeMethods.removeAllElements();
	}

	/**
	 * Takes a copy of the initializer stream and patches its pending forward jumps in that copy,
	 * using the same big-endian 16-bit layout as endMethod. It must run before injectInitializer,
	 * which otherwise reads a null array.
	 */
	public void finalizeInitializerGeneration() throws IOException {
		dosInitializer.close();
		initializerCode = osInitializer.toByteArray();

		Enumeration jumpElements = vInitializerLabelsQueue.elements();
		while(jumpElements.hasMoreElements()) {
			Object[] jump = (Object[]) jumpElements.nextElement();
			// { Object[2] { Integer. labelNum, Integer. labelPosition }, Integer. jumpFrom, Integer. position }

			Object[] label = (Object[]) jump[0];
			// { Integer. labelNum, Integer. labelPosition }

			int offset = ((Integer) label[1]).intValue() - ((Integer) jump[1]).intValue();
			// For example, a label at 30 and a jump base at 10 give an offset of 20, stored as
			// 0x00 0x14 at the placeholder.
			int position = ((Integer) jump[2]).intValue();
			initializerCode[position + 0] = (byte)(0xff & (offset >> 8));
			initializerCode[position + 1] = (byte)(0xff & offset);
		}
	}

	public void injectInitializer(int target) throws IOException {
		// The target argument is not consulted: the bytes always go to the current method's stream
		// at its current position, so startMethod must already have run. Jump offsets are
		// relative, so the same patched bytes stay correct in every constructor they are copied
		// into.
		dosCurMethod.write(initializerCode);
		curPosMethod += initializerCode.length;

		// The initializer's locals lie above the constructor's parameters (the caller reserves
		// them), so the method keeps at least as many locals.
		if(methodMaxStackDepth < initializerMaxStackDepth) methodMaxStackDepth = initializerMaxStackDepth;
		if(methodLocals < initializerLocals) methodLocals = initializerLocals;
	}

	/**
	 * Writes a 5-byte record, opcode 199 followed by the 4-byte line number, with no stack effect;
	 * later label positions include these bytes.
	 */
	public void line(int linenum, int target) throws IOException {
		opcode(199, target);
		dataInt(linenum, target);
	}

	/**
	 * Resets all per-method state, giving a fresh stream, an empty jump queue, an empty handler
	 * list, position 0 and zero depth. Instance methods reserve slot 0 for the receiver.
	 */
	public void startMethod(MethodDescription method) throws IOException {
		curMethod = method;
		dosCurMethod = new DataOutputStream(osCurMethod = new ByteArrayOutputStream());
		vMethodLabelsQueue = new Vector();
		vMethodExceptionHandlers = new Vector();
		curPosMethod = 0;
		methodLocals = method.isStatic() ? 0 : 1;
		methodStackDepth = 0; methodMaxStackDepth = 0;
	}

	/**
	 * Patches the queued forward jumps in a copy of the code, then builds the header record. Every
	 * label that a queued jump or handler refers to must be placed by now, because a null position
	 * throws a NullPointerException when it is unboxed.
	 */
	public void endMethod() throws IOException {
		// prepare the code
		dosCurMethod.close();
		byte[] code = osCurMethod.toByteArray();

		// fix the jumps
		Enumeration jumpElements = vMethodLabelsQueue.elements();
		while(jumpElements.hasMoreElements()) {
			Object[] jump = (Object[]) jumpElements.nextElement();
			// { Object[2] { Integer. labelNum, Integer. labelPosition }, Integer. jumpFrom, Integer. position }

			Object[] label = (Object[]) jump[0];
			// { Integer. labelNum, Integer. labelPosition }

			int offset = ((Integer) label[1]).intValue() - ((Integer) jump[1]).intValue();
			int position = ((Integer) jump[2]).intValue();
			// Stored big-endian in 16 bits; an offset of -6 writes 0xff then 0xfa.
			code[position + 0] = (byte)(0xff & (offset >> 8));
			code[position + 1] = (byte)(0xff & offset);
		}

		// prepare the method description
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bos);

		os.writeUTF(curMethod.fullSpecifier());
		// Method flag bits are abstract 1, final 2 and static 4; access bits are public 1, private
		// 2 and protected 4.
		int flags = (curMethod.isAbstract() ? 1 : 0) |
			(curMethod.isStatic() ? 4 : 0) |
			(curMethod.isFinal() ? 2 : 0);
		os.write(flags);
		int acc_flags = (curMethod.isPublic() ? 1 : 0) | (curMethod.isPrivate() ? 2 : 0) | (curMethod.isProtected() ? 4 : 0);
		os.write(acc_flags);

		// Thrown types are written as pool indexes of their class names. They are interned here,
		// which is before finalizeGeneration writes the pool.
		os.writeShort(curMethod.thrownTypes.length);
		for(int i = 0; i < curMethod.thrownTypes.length; i ++) { // declared thrown types
			os.writeShort(getConstantIndex(curMethod.thrownTypes[i].classType.fullName));
		}

		os.writeShort(vMethodExceptionHandlers.size());
		Enumeration handlerElements = vMethodExceptionHandlers.elements();
		while(handlerElements.hasMoreElements()) { // exception handlers
			Object[] record = (Object[]) handlerElements.nextElement();
			// Object[4] { exception type, start, end, handler }

			// A catch-all handler (null type) is recorded as java/lang/Object.
			os.writeShort(getConstantIndex(record[0] == null ? "java/lang/Object" : ((TypeSpecifier) record[0]).classType.fullName));
			// Start, end and handler are the positions of the labels given to addCatch.
			os.writeInt(((Integer) ((Object[]) record[1])[1]).intValue());
			// These positions are byte offsets from the start of this method's code, because label
			// positions come from curPosMethod, which startMethod set to 0.
			os.writeInt(((Integer) ((Object[]) record[2])[1]).intValue());
			os.writeInt(((Integer) ((Object[]) record[3])[1]).intValue());
		} // while - exception handlers

		// methodLocals covers the receiver, the added locals and any locals raised by
		// injectInitializer; the max stack is the high-water mark kept by stackChange.
		os.writeInt(methodLocals);
		os.writeInt(methodMaxStackDepth);

		// Only the length goes into the header; the code bytes are stored separately and written
		// right after the header by finalizeGeneration.
		os.writeInt(code.length);

		os.close();
		vCodeMethods.addElement(new Object[] { curMethod, bos.toByteArray(), code });

		// startMethod replaces both lists for the next method anyway.
		vMethodLabelsQueue.removeAllElements();
		vMethodExceptionHandlers.removeAllElements();
	}

	/**
	 * Uses the same layout as endMethod, with the fixed specifier "<clinit>()V", flag 4 (the
	 * static bit), access 1 (the public bit) and no thrown types. The static stream is not
	 * replaced, so this is meant to run once per class.
	 */
	public void endStatic() throws IOException {
		// prepare the code
		dosStatic.close();
		byte[] code = osStatic.toByteArray();

		// fix the jumps
		Enumeration jumpElements = vStaticLabelsQueue.elements();
		while(jumpElements.hasMoreElements()) {
			Object[] jump = (Object[]) jumpElements.nextElement();
			// { Object[2] { Integer. labelNum, Integer. labelPosition }, Integer. jumpFrom, Integer. position }

			Object[] label = (Object[]) jump[0];
			// { Integer. labelNum, Integer. labelPosition }

			int offset = ((Integer) label[1]).intValue() - ((Integer) jump[1]).intValue();
			int position = ((Integer) jump[2]).intValue();
			code[position + 0] = (byte)(0xff & (offset >> 8));
			code[position + 1] = (byte)(0xff & offset);
		}

		// prepare the method description
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bos);

		os.writeUTF("<clinit>()V");
		int flags = 4;
		os.write(flags);
		int acc_flags = 1;
		os.write(acc_flags);

		os.writeShort(0); // no thrown types

		os.writeShort(vStaticExceptionHandlers.size());
		Enumeration handlerElements = vStaticExceptionHandlers.elements();
		while(handlerElements.hasMoreElements()) { // extra exception handlers
			Object[] record = (Object[]) handlerElements.nextElement();
			// Object[4] { exception type, start, end, handler }

			os.writeShort(getConstantIndex(record[0] == null ? "java/lang/Object" : ((TypeSpecifier) record[0]).classType.fullName));
			// As in endMethod, a null handler type becomes java/lang/Object, and the positions are
			// offsets from the start of the static code.
			os.writeInt(((Integer) ((Object[]) record[1])[1]).intValue());
			os.writeInt(((Integer) ((Object[]) record[2])[1]).intValue());
			os.writeInt(((Integer) ((Object[]) record[3])[1]).intValue());
		} // while - exception handlers

		os.writeInt(staticLocals);
		os.writeInt(staticMaxStackDepth);
		os.writeInt(code.length);

		os.close();
		// A MethodDescription is built only to fill the same three-slot record; finalizeGeneration
		// writes just the two byte arrays.
		vCodeMethods.addElement(new Object[] { new MethodDescription("<clinit>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[0]), bos.toByteArray(), code });

		vStaticLabelsQueue.removeAllElements();
		vStaticExceptionHandlers.removeAllElements();
	}

	/**
	 * Reserves slots for one new local, two for long or double and one otherwise. Read the slot
	 * with getNextLocal first, then reserve it: in an instance method with count 1, a long gets
	 * slot 1, and the count becomes 3.
	 */
	public void addLocal(TypeSpecifier type, int target) throws IOException {
		int size = 1;
		if(type.equals(TypeSpecifier.TYPE_LONG) || type.equals(TypeSpecifier.TYPE_DOUBLE)) size = 2;
		switch(target) {
		case TARGET_STATIC:
			staticLocals += size;
			break;
		case TARGET_INITIALIZER:
			initializerLocals += size;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			methodLocals += size;
			break;
		}
	}

	/**
	 * Returns the next free slot for the target, or -1 for any other target value.
	 */
	public int getNextLocal(int target) throws IOException {
		switch(target) {
		case TARGET_STATIC:
			return staticLocals;
		case TARGET_INITIALIZER:
			return initializerLocals;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			return methodLocals;
		default:
			return -1;
		}
	}

	/**
	 * Only the running depth is cleared; the maximum is kept, so a reset between statements never
	 * lowers the recorded maximum stack.
	 */
	public void resetStack(int target) throws IOException {
		switch(target) {
		case TARGET_STATIC:
			staticStackDepth = 0;
			break;
		case TARGET_INITIALIZER:
			initializerStackDepth = 0;
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			methodStackDepth = 0;
			break;
		}
	}

	/**
	 * A label is a two-slot array holding its number and its position, and the position stays null
	 * until placeLabel. The target argument is unused, so a label is bound to a stream only when
	 * it is placed.
	 */
	public Object newLabel(int target) throws IOException {
		Object[] label = new Object[] {
			new Integer(labelNum ++),
			null // filled in by placeLabel
		};
		return label;
	}

	/**
	 * Records the current byte position of the chosen target's stream, so the position means
	 * something only within that target's code. Jumps emitted earlier are patched at the end, and
	 * later ones compute their offset at once.
	 */
	public void placeLabel(Object label, int target) throws IOException {
		// Object[2] { Integer. labelNum, Integer. labelPosition }
		switch(target) {
		case TARGET_STATIC:
			((Object[]) label)[1] = new Integer(curPosStatic);
			break;
		case TARGET_INITIALIZER:
			((Object[]) label)[1] = new Integer(curPosInitializer);
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			((Object[]) label)[1] = new Integer(curPosMethod);
			break;
		}
	}

	/**
	 * Returns -1 for any target other than the three streams.
	 */
	private int getCurPosition(int target) {
		switch(target) {
		case TARGET_STATIC:
			return curPosStatic;
		case TARGET_INITIALIZER:
			return curPosInitializer;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			return curPosMethod;
		}
		return -1;
	}

	/**
	 * The offset is the label position minus basePos, in 16 bits. For a label already placed (a
	 * backward jump) it is computed now. Otherwise a zero placeholder is written and a record is
	 * queued, with the position taken before dataShort so it points at those two placeholder
	 * bytes.
	 */
	private void insertGotoLabel(Object label, int basePos, int target) throws IOException {
		int offset = 0;
		// labels not placed yet are queued and patched when the code is finished
		switch(target) {
		case TARGET_STATIC:
			if(((Object[]) label)[1] != null) offset = ((Integer) ((Object[]) label)[1]).intValue() - basePos;
			else vStaticLabelsQueue.addElement(new Object[] { label, new Integer(basePos), new Integer(curPosStatic) });
			break;
		case TARGET_INITIALIZER:
			if(((Object[]) label)[1] != null) offset = ((Integer) ((Object[]) label)[1]).intValue() - basePos;
			else vInitializerLabelsQueue.addElement(new Object[] { label, new Integer(basePos), new Integer(curPosInitializer) });
			break;
		case TARGET_METHOD:
		case TARGET_STATIC_METHOD:
			if(((Object[]) label)[1] != null) offset = ((Integer) ((Object[]) label)[1]).intValue() - basePos;
			else vMethodLabelsQueue.addElement(new Object[] { label, new Integer(basePos), new Integer(curPosMethod) });
			break;
		}

		dataShort(offset, target);
	}

	/**
	 * The base is the opcode's own position. For example, with the opcode at 10, the offset goes
	 * at 11 and 12, and a label at 4 gives 4-10 = -6.
	 */
	public void gotoLabel(Object label, int target) throws IOException {
		opcode(167, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	/**
	 * Atom element types write opcode 188 and one element-code byte. Other types write 189 and
	 * then a layout byte of 0, 1 or 2. There is no stack change, because the count on the stack is
	 * replaced by the new array reference.
	 */
	public void newArray(TypeSpecifier type, int target) throws IOException {
		if(type.kind == TypeSpecifier.ATOM) {
			opcode(188, target);
			// element type code
			switch(type.atomType) {
			case TypeSpecifier.BOOL: dataByte(4, target); break;
			case TypeSpecifier.CHAR: dataByte(5, target); break;
			case TypeSpecifier.BYTE: dataByte(8, target); break;
			case TypeSpecifier.SHORT: dataByte(9, target); break;
			case TypeSpecifier.INT: dataByte(10, target); break;
			case TypeSpecifier.LONG: dataByte(11, target); break;
			case TypeSpecifier.FLOAT: dataByte(6, target); break;
			case TypeSpecifier.DOUBLE: dataByte(7, target); break;
			// An unknown atom type throws after the opcode byte has already been written to the
			// stream.
			default: throw new IOException("invalid type");
			}

		} else {

			opcode(189, target);

			// There are three layouts: class elements (0, class index, a -1 byte), nested
			// primitive arrays (1, depth, element code) and nested class arrays (2, depth, class
			// index, a -1 byte).
			if(type.arrayDepth == 0) {
				dataByte(0, target);
				dataShort(getConstantIndex(type.classType.fullName), target);
				dataByte(-1, target);
			} else if(type.subkind == TypeSpecifier.ATOM) {
				dataByte(1, target);
				dataByte(type.arrayDepth, target);

				// element type code
				switch(type.atomType) {
				case TypeSpecifier.BOOL: dataByte(4, target); break;
				case TypeSpecifier.CHAR: dataByte(5, target); break;
				case TypeSpecifier.BYTE: dataByte(8, target); break;
				case TypeSpecifier.SHORT: dataByte(9, target); break;
				case TypeSpecifier.INT: dataByte(10, target); break;
				case TypeSpecifier.LONG: dataByte(11, target); break;
				case TypeSpecifier.FLOAT: dataByte(6, target); break;
				case TypeSpecifier.DOUBLE: dataByte(7, target); break;
				default: throw new IOException("invalid type");
				}

			} else {
				dataByte(2, target);
				dataByte(type.arrayDepth, target);
				dataShort(getConstantIndex(type.classType.fullName), target);
				dataByte(-1, target);
			}

		}
	}

	/**
	 * Pops dimNum counts and pushes one reference, so three dimensions change the depth by -2.
	 */
	public void multianewArray(TypeSpecifier type, int dimNum, int target) throws IOException {
		stackChange(target, -dimNum + 1);
		opcode(197, target);
		dataShort(getConstantIndex(TypeSpecifier.getSpecifier(type)), target);
		dataByte(dimNum, target);
	}

	/**
	 * No stack change: the array reference is replaced by its int length.
	 */
	public void arraylen(int target) throws IOException {
		opcode(190, target);
	}

	/**
	 * Writes the class-name index and a -1 byte, then pushes the new reference.
	 */
	public void newObject(ClassDescription classDesc, int target) throws IOException {
		opcode(187, target);
		dataShort(getConstantIndex(classDesc.fullName), target);
		dataByte(-1, target);
		stackChange(target, +1);
	}

	/**
	 * Each case is an Object[] holding an Integer value and a label. The caller's array is
	 * reordered in place, and the default label gets the first offset slot in both the table and
	 * pair forms.
	 */
	public void switchStatement(Object[] cases, Object defaultLabel, int target) throws IOException {
		if(target == TARGET_NONE) return;

		// sort the labels
		{
			// Bubble sort into ascending order by value; it stops after a pass that makes no swap.
			boolean flag = true;
			while(flag) {
				flag = false;
				for(int i = 0; i < cases.length - 1; i ++) {
					Integer val1 = (Integer) ((Object[]) cases[i])[0];
					Integer val2 = (Integer) ((Object[]) cases[i + 1])[0];
					if(val1.intValue() > val2.intValue()) {
						Object tmp = cases[i + 1];
						cases[i + 1] = cases[i];
						cases[i] = tmp;
						flag = true;
					}
				}
			}
		}

		// find the maximum distance
		int maxd = 0;
		// maxd is the largest gap between neighbouring values after sorting; values 1, 3 and 4
		// give 2.
		for(int i = 0; i < cases.length - 1; i ++) {
			int curd = Math.abs(((Integer) ((Object[]) cases[i])[0]).intValue()
				- ((Integer) ((Object[]) cases[i + 1])[0]).intValue());
			if(curd > maxd) maxd = curd;
		}

		// When no gap exceeds 5, the dense table form is used. With no cases maxd stays 0, so this
		// branch is taken and nothing is written, yet the depth below still drops by one.
		if(maxd <= 5) { // it's not too much difference
			if(cases.length != 0) {
				opcode(170, target);
				// Unlike gotoLabel, the base here is the position just after the opcode byte.
				int basePos = getCurPosition(target);
				insertGotoLabel(defaultLabel, basePos, target);
				dataInt(((Integer) ((Object[]) cases[0])[0]).intValue(), target);
				dataInt(((Integer) ((Object[]) cases[cases.length - 1])[0]).intValue(), target);
				// filled is the last value that already has an entry; every value skipped in
				// between gets the default label. For 1, 3 and 4 the entries are 1 to its case, 2
				// to the default, and 3 and 4 to their cases, with low 1 and high 4.
				int filled = ((Integer) ((Object[]) cases[0])[0]).intValue();
				for(int i = 0; i < cases.length; i ++) {
					int label = ((Integer) ((Object[]) cases[i])[0]).intValue();
					for(int j = filled + 1; j < label; j ++) { // fill the gap
						insertGotoLabel(defaultLabel, basePos, target);
					}

					insertGotoLabel(((Object[]) cases[i])[1], basePos, target);
					filled = label;
				}
			}

		} else { // sparse cases: emit value/label pairs
			// Sparse form: opcode 171, the default offset, a 4-byte pair count, then value and
			// offset pairs in ascending order. Cases 1 and 100 have a gap of 99 and end up here.
			opcode(171, target);
			int basePos = getCurPosition(target);
			insertGotoLabel(defaultLabel, basePos, target);
			dataInt(cases.length, target);
			for(int i = 0; i < cases.length; i ++) {
				dataInt(((Integer) ((Object[]) cases[i])[0]).intValue(), target);
				insertGotoLabel(((Object[]) cases[i])[1], basePos, target);
			}
		}
		// Pops the switch key.
		stackChange(target, -1);
	}

	public void nop(int target) throws IOException {
		opcode(0, target);
	}

	/**
	 * The labels are stored unresolved, and endMethod or endStatic reads their positions, so they
	 * may still be placed after this call.
	 */
	public void addCatch(TypeSpecifier exceptionType, Object start, Object end, Object handler, int target) {
		// Handlers are kept for method and static targets. Initializer catches are dropped (the
		// language has no instance initializer block, so no try reaches target 2).
		if(target == TARGET_METHOD || target == TARGET_STATIC_METHOD)
			vMethodExceptionHandlers.addElement(new Object[] { exceptionType, start, end, handler });
		else if(target == TARGET_STATIC)
			vStaticExceptionHandlers.addElement(new Object[] { exceptionType, start, end, handler });
	}

	public void athrow(int target) throws IOException {
		throw new Error("Not supported yet.");
	}

	/**
	 * The array reference and index go in and one int comes out, so the depth changes by -1.
	 */
	public void iaload(int target) throws IOException {
		stackChange(target, -1);
		opcode(46, target);
	}

	/**
	 * Pops the array reference, the index and a one-word value, for -3.
	 */
	public void iastore(int target) throws IOException {
		stackChange(target, -3);
		opcode(79, target);
	}

	public void saload(int target) throws IOException {
		stackChange(target, -1);
		opcode(53, target);
	}

	public void sastore(int target) throws IOException {
		stackChange(target, -3);
		opcode(86, target);
	}

	public void caload(int target) throws IOException {
		stackChange(target, -1);
		opcode(52, target);
	}

	public void castore(int target) throws IOException {
		stackChange(target, -3);
		opcode(85, target);
	}

	public void laload(int target) throws IOException {
		opcode(47, target);
	}

	/**
	 * Pops the reference, the index and a two-word long, for -4.
	 */
	public void lastore(int target) throws IOException {
		stackChange(target, -4);
		opcode(80, target);
	}

	public void baload(int target) throws IOException {
		stackChange(target, -1);
		opcode(51, target);
	}

	public void bastore(int target) throws IOException {
		stackChange(target, -3);
		opcode(84, target);
	}

	public void aaload(int target) throws IOException {
		stackChange(target, -1);
		opcode(50, target);
	}

	public void aastore(int target) throws IOException {
		stackChange(target, -3);
		opcode(83, target);
	}

	public void faload(int target) throws IOException {
		stackChange(target, -1);
		opcode(48, target);
	}

	public void fastore(int target) throws IOException {
		stackChange(target, -3);
		opcode(81, target);
	}

	public void daload(int target) throws IOException {
		opcode(49, target);
	}

	public void dastore(int target) throws IOException {
		stackChange(target, -4);
		opcode(82, target);
	}

	/**
	 * Pushes a copy of the one-word top, for +1; dup_x1 and dup_x2 also add one word.
	 */
	public void dup(int target) throws IOException {
		stackChange(target, +1);
		opcode(89, target);
	}

	public void dup_x1(int target) throws IOException {
		stackChange(target, +1);
		opcode(90, target);
	}

	/**
	 * Copies the top two words, for +2; the _x1 and _x2 forms add the same two words.
	 */
	public void dup2(int target) throws IOException {
		stackChange(target, +2);
		opcode(92, target);
	}

	public void dup_x2(int target) throws IOException {
		stackChange(target, +1);
		opcode(91, target);
	}

	public void dup2_x1(int target) throws IOException {
		stackChange(target, +2);
		opcode(93, target);
	}

	public void dup2_x2(int target) throws IOException {
		stackChange(target, +2);
		opcode(94, target);
	}

	/**
	 * Exchanges the top two words, so the depth does not change.
	 */
	public void swap(int target) throws IOException {
		opcode(95, target);
	}

	public void pop(int target) throws IOException {
		stackChange(target, -1);
		opcode(87, target);
	}

	public void pop2(int target) throws IOException {
		stackChange(target, -2);
		opcode(88, target);
	}

	/**
	 * No stack change; finalizeGeneration also uses this to close the static code.
	 */
	public void vreturn(int target) throws IOException {
		opcode(177, target);
	}

	/**
	 * Each typed return pops its value: one word for reference, int and float, and two for long
	 * and double.
	 */
	public void areturn(int target) throws IOException {
		stackChange(target, -1);
		opcode(176, target);
	}

	public void ireturn(int target) throws IOException {
		stackChange(target, -1);
		opcode(172, target);
	}

	public void lreturn(int target) throws IOException {
		stackChange(target, -2);
		opcode(173, target);
	}

	public void freturn(int target) throws IOException {
		stackChange(target, -1);
		opcode(174, target);
	}

	public void dreturn(int target) throws IOException {
		stackChange(target, -2);
		opcode(175, target);
	}

	/**
	 * One word becomes two, for +1; i2d and f2d do the same.
	 */
	public void i2l(int target) throws IOException {
		stackChange(target, +1);
		opcode(133, target);
	}

	public void i2f(int target) throws IOException {
		opcode(134, target);
	}

	public void i2d(int target) throws IOException {
		stackChange(target, +1);
		opcode(135, target);
	}

	/**
	 * Two words become one, for -1; l2i, d2i and d2f do the same.
	 */
	public void l2f(int target) throws IOException {
		stackChange(target, -1);
		opcode(137, target);
	}

	public void l2d(int target) throws IOException {
		opcode(138, target);
	}

	public void f2d(int target) throws IOException {
		stackChange(target, +1);
		opcode(141, target);
	}

	public void i2b(int target) throws IOException {
		opcode(145, target);
	}

	public void i2c(int target) throws IOException {
		opcode(146, target);
	}

	public void i2s(int target) throws IOException {
		opcode(147, target);
	}

	public void l2i(int target) throws IOException {
		stackChange(target, -1);
		opcode(136, target);
	}

	public void f2i(int target) throws IOException {
		opcode(139, target);
	}

	public void f2l(int target) throws IOException {
		stackChange(target, +1);
		opcode(140, target);
	}

	public void d2i(int target) throws IOException {
		stackChange(target, -1);
		opcode(142, target);
	}

	public void d2l(int target) throws IOException {
		opcode(143, target);
	}

	public void d2f(int target) throws IOException {
		stackChange(target, -1);
		opcode(144, target);
	}

	/**
	 * -1 to 5 each have a one-byte opcode; other values in byte range write 16 and one byte,
	 * values in short range write 17 and two bytes, and the rest go through the pool. For example,
	 * 200 writes 17, 0x00, 0xC8.
	 */
	public void iconst(int n, int target) throws IOException {
		stackChange(target, +1);
		switch(n) {
		case -1: opcode(2, target); break;
		case 0: opcode(3, target); break;
		case 1: opcode(4, target); break;
		case 2: opcode(5, target); break;
		case 3: opcode(6, target); break;
		case 4: opcode(7, target); break;
		case 5: opcode(8, target); break;
		default:
			if(n >= -128 && n <= 127) {
				opcode(16, target);
				dataByte(n, target);
			} else if(n >= -32768 && n <= 32767) {
				opcode(17, target);
				dataShort(n, target);
			} else {
				// Large ints always use the two-byte index form (opcode 19), even when the index
				// fits in one byte.
				int index = getConstantIndex(new Integer(n));
				opcode(19, target);
				dataShort(index, target);
			}
		}
	}

	/**
	 * Pushes two words. 0 and 1 have their own opcodes, and other values go through the pool:
	 * index 127 or below uses opcode 18 with one byte, and larger indexes use 19 with two. The
	 * first pooled constant, index 0, writes 18, 0x00.
	 */
	public void lconst(long n, int target) throws IOException {
		stackChange(target, +2);
		if(n == 0L) opcode(9, target);
		else if(n == 1L) opcode(10, target);
		else {
			int index = getConstantIndex(new Long(n));
			if(index <= 127) { opcode(18, target); dataByte(index, target); }
			else { opcode(19, target); dataShort(index, target); }
		}
	}

	public void fconst(float f, int target) throws IOException {
		stackChange(target, +1);
		// -0.0f has bits 0x80000000, so it goes through the pool. Float keys compare by bits, so
		// 0.0f and -0.0f never share an entry, while NaN finds its earlier entry.
		if(Float.floatToIntBits(f) == 0) opcode(11, target); // not -0.0f
		else if(f == 1.0f) opcode(12, target);
		else {
			int index = getConstantIndex(new Float(f));
			if(index <= 127) { opcode(18, target); dataByte(index, target); }
			else { opcode(19, target); dataShort(index, target); }
		}
	}

	public void dconst(double d, int target) throws IOException {
		stackChange(target, +2);
		// The same bit test keeps -0.0 apart from 0.0 here, and Double keys also compare by bits.
		if(Double.doubleToLongBits(d) == 0L) opcode(14, target); // not -0.0
		else if(d == 1.0) opcode(15, target);
		else {
			int index = getConstantIndex(new Double(d));
			if(index <= 127) { opcode(18, target); dataByte(index, target); }
			else { opcode(19, target); dataShort(index, target); }
		}
	}

	/**
	 * Equal strings share one pool entry, so a repeated literal reuses its index.
	 */
	public void strconst(String str, int target) throws IOException {
		stackChange(target, +1);
		int index = getConstantIndex(str);
		if(index <= 127) { opcode(18, target); dataByte(index, target); }
		else { opcode(19, target); dataShort(index, target); }
	}

	/**
	 * Pushes one null reference.
	 */
	public void aload_null(int target) throws IOException {
		stackChange(target, +1);
		opcode(1, target);
	}

	/**
	 * Slots 0 to 3 use single-byte opcodes; other slots write the opcode and a 2-byte index, so
	 * iload(5) writes 21, 0x00, 0x05. The other typed loads and stores follow the same pattern.
	 */
	public void iload(int local, int target) throws IOException {
		stackChange(target, +1);
		switch(local) {
		case 0: opcode(26, target); break;
		case 1: opcode(27, target); break;
		case 2: opcode(28, target); break;
		case 3: opcode(29, target); break;
		default:
			opcode(21, target);
			dataShort(local, target);
			break;
		}
	}

	public void aload(int local, int target) throws IOException {
		stackChange(target, +1);
		switch(local) {
		case 0: opcode(42, target); break;
		case 1: opcode(43, target); break;
		case 2: opcode(44, target); break;
		case 3: opcode(45, target); break;
		default:
			opcode(25, target);
			dataShort(local, target);
			break;
		}
	}

	/**
	 * Pushes two words; dload does the same.
	 */
	public void lload(int local, int target) throws IOException {
		stackChange(target, +2);
		switch(local) {
		case 0: opcode(30, target); break;
		case 1: opcode(31, target); break;
		case 2: opcode(32, target); break;
		case 3: opcode(33, target); break;
		default:
			opcode(22, target);
			dataShort(local, target);
			break;
		}
	}

	public void fload(int local, int target) throws IOException {
		stackChange(target, +1);
		switch(local) {
		case 0: opcode(34, target); break;
		case 1: opcode(35, target); break;
		case 2: opcode(36, target); break;
		case 3: opcode(37, target); break;
		default:
			opcode(23, target);
			dataShort(local, target);
			break;
		}
	}

	public void dload(int local, int target) throws IOException {
		stackChange(target, +2);
		switch(local) {
		case 0: opcode(38, target); break;
		case 1: opcode(39, target); break;
		case 2: opcode(40, target); break;
		case 3: opcode(41, target); break;
		default:
			opcode(24, target);
			dataShort(local, target);
			break;
		}
	}

	public void istore(int local, int target) throws IOException {
		stackChange(target, -1);
		switch(local) {
		case 0: opcode(59, target); break;
		case 1: opcode(60, target); break;
		case 2: opcode(61, target); break;
		case 3: opcode(62, target); break;
		default:
			opcode(54, target);
			dataShort(local, target);
			break;
		}
	}

	/**
	 * Always uses the general form, so astore(0) writes 58, 0x00, 0x00.
	 */
	public void astore(int local, int target) throws IOException {
		stackChange(target, -1);
		opcode(58, target);
		dataShort(local, target);
	}

	public void lstore(int local, int target) throws IOException {
		stackChange(target, -2);
		switch(local) {
		case 0: opcode(63, target); break;
		case 1: opcode(64, target); break;
		case 2: opcode(65, target); break;
		case 3: opcode(66, target); break;
		default:
			opcode(55, target);
			dataShort(local, target);
			break;
		}
	}

	public void fstore(int local, int target) throws IOException {
		stackChange(target, -1);
		switch(local) {
		case 0: opcode(67, target); break;
		case 1: opcode(68, target); break;
		case 2: opcode(69, target); break;
		case 3: opcode(70, target); break;
		default:
			opcode(56, target);
			dataShort(local, target);
			break;
		}
	}

	public void dstore(int local, int target) throws IOException {
		stackChange(target, -2);
		switch(local) {
		case 0: opcode(71, target); break;
		case 1: opcode(72, target); break;
		case 2: opcode(73, target); break;
		case 3: opcode(74, target); break;
		default:
			opcode(57, target);
			dataShort(local, target);
			break;
		}
	}

	/**
	 * The reference is replaced by an int result, so there is no stack change.
	 */
	public void instance_of(TypeSpecifier type, int target) throws IOException {
		opcode(193, target);
		dataShort(getConstantIndex(TypeSpecifier.getSpecifier(type)), target);
	}

	/**
	 * Only typeTo is interned; the reference stays on the stack, so there is no stack change.
	 */
	public void checkcast(TypeSpecifier typeFrom, TypeSpecifier typeTo, int target) throws IOException {
		opcode(192, target);
		dataShort(getConstantIndex(TypeSpecifier.getSpecifier(typeTo)), target);
	}

	/**
	 * Constructors and super calls use 183, static methods 184, methods of an interface owner 185,
	 * and any other method 182.
	 */
	public void invoke(boolean bSuper, ClassDescription owner, MethodDescription method, int target) throws IOException {
		if(method.methodName.equals("<init>") || bSuper) opcode(183, target);
		else if(method.isStatic()) opcode(184, target);
		else if(method.owner.isInterface()) opcode(185, target);
		else opcode(182, target);

		// The member reference is the pool index of owner name, "/", method specifier and return
		// specifier, followed by a 2-byte -1 and a 4-byte hash of the full specifier.
		dataShort(getConstantIndex(method.owner.fullName + "/" + MethodDescription.getSpecifier(method) + TypeSpecifier.getSpecifier(method.returnType)), target);
		dataShort(-1, target);
		dataInt(method.fullSpecifier().hashCode(), target);

		// Only the 183 form carries this extra byte: 1 for a constructor and 0 for a super call.
		if(method.methodName.equals("<init>") || bSuper) dataByte(method.methodName.equals("<init>") ? 1 : 0, target);

		// Counts argument words, two for long or double, so (long, int) gives 3.
		int len = 0;
		for(int i = 0; i < method.argumentTypes.length; i ++) {
			if(method.argumentTypes[i].equals(TypeSpecifier.TYPE_LONG) || method.argumentTypes[i].equals(TypeSpecifier.TYPE_DOUBLE)) {
				len += 2;
			} else len ++;
		}
		dataByte(len, target);

		// mark the two-word arguments, last one first
		for(int i = method.argumentTypes.length - 1; i >= 0; i --) {
			dataByte(method.argumentTypes[i].kind == 1 &&
				(method.argumentTypes[i].atomType == 8 || method.argumentTypes[i].atomType == 6) ? 1 : 0, target);
		}

		dataByte(method.returnType.equals(TypeSpecifier.TYPE_VOID) ? 0 :
			method.returnType.equals(TypeSpecifier.TYPE_LONG) || method.returnType.equals(TypeSpecifier.TYPE_DOUBLE) ? 2 : 1, target);

		// Pops the receiver for instance methods and each argument's words, then pushes the
		// result. An instance method taking (long, int) and returning int changes the depth by
		// -1-2-1+1 = -3.
		int stackChange = method.isStatic() ? 0 : -1;
		for(int i = 0; i < method.argumentTypes.length; i ++) {
			if(method.argumentTypes[i].kind == 1 &&
				(method.argumentTypes[i].atomType == 8 || method.argumentTypes[i].atomType == 6))
				stackChange -= 2;
			else stackChange --;
		}
		if(!method.returnType.equals(TypeSpecifier.TYPE_VOID)) {
			if(method.returnType.kind == TypeSpecifier.ATOM &&
				(method.returnType.atomType == TypeSpecifier.DOUBLE || method.returnType.atomType == TypeSpecifier.LONG))
				stackChange += 2;
			else stackChange ++;
		}
		stackChange(target, stackChange);
	}

	/**
	 * Static stores use 179; instance stores use 181 and also pop the receiver. The first data
	 * byte is 1 for long or double fields and 0 otherwise.
	 */
	public void setField(ClassDescription owner, FieldDescription field, int target) throws IOException {
		int stackChange = -1;
		if(field.isStatic()) { opcode(179, target); stackChange = 0; }
		else opcode(181, target);

		if(field.type.kind == TypeSpecifier.ATOM && (field.type.atomType == TypeSpecifier.DOUBLE || field.type.atomType == TypeSpecifier.LONG)) dataByte(1, target);
		else dataByte(0, target);
		dataShort(getConstantIndex(owner.fullName + "/" + field.name), target);
		dataShort(-1, target);
		dataInt(field.name.hashCode(), target);

		// An instance int field changes the depth by -2, a static long by -2, and an instance
		// double by -3.
		if(field.type.kind == TypeSpecifier.ATOM && (field.type.atomType == TypeSpecifier.DOUBLE || field.type.atomType == TypeSpecifier.LONG)) stackChange -= 2;
		else stackChange --;
		stackChange(target, stackChange);
	}

	/**
	 * An instance int field leaves the depth unchanged, since the receiver is replaced by the
	 * value; a static double adds 2.
	 */
	public void getField(ClassDescription owner, FieldDescription field, int target) throws IOException {
		int stackChange = -1;
		if(field.isStatic()) { opcode(178, target); stackChange = 0; }
		else opcode(180, target);
		if(field.type.kind == TypeSpecifier.ATOM && (field.type.atomType == TypeSpecifier.DOUBLE || field.type.atomType == TypeSpecifier.LONG)) dataByte(1, target);
		else dataByte(0, target);
		dataShort(getConstantIndex(owner.fullName + "/" + field.name), target);
		dataShort(-1, target);
		dataInt(field.name.hashCode(), target);

		if(field.type.kind == TypeSpecifier.ATOM && (field.type.atomType == TypeSpecifier.DOUBLE || field.type.atomType == TypeSpecifier.LONG)) stackChange += 2;
		else stackChange ++;
		stackChange(target, stackChange);
	}

	/**
	 * Pops one int. As in gotoLabel, the offset base is the opcode's own position; ifne through
	 * ifgt work the same way.
	 */
	public void ifeq(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(153, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void ifne(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(154, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void iflt(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(155, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void ifge(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(156, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void ifle(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(158, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void ifgt(Object label, int target) throws IOException {
		stackChange(target, -1);
		opcode(157, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void ior(int target) throws IOException {
		stackChange(target, -1);
		opcode(128, target);
	}

	public void iand(int target) throws IOException {
		stackChange(target, -1);
		opcode(126, target);
	}

	public void ixor(int target) throws IOException {
		stackChange(target, -1);
		opcode(130, target);
	}

	public void lor(int target) throws IOException {
		stackChange(target, -2);
		opcode(129, target);
	}

	public void land(int target) throws IOException {
		stackChange(target, -2);
		opcode(127, target);
	}

	public void lxor(int target) throws IOException {
		stackChange(target, -2);
		opcode(131, target);
	}

	/**
	 * Pops two references; the int compare forms likewise pop two words.
	 */
	public void if_acmpeq(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(165, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_acmpne(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(166, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmpeq(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(159, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmpne(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(160, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmpge(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(162, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmple(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(164, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmpgt(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(163, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	public void if_icmplt(Object label, int target) throws IOException {
		stackChange(target, -2);
		opcode(161, target);
		insertGotoLabel(label, getCurPosition(target) - 1, target);
	}

	/**
	 * Two longs (four words) become one int, for -3; dcmp does the same.
	 */
	public void lcmp(int target) throws IOException {
		stackChange(target, -3);
		opcode(148, target);
	}

	/**
	 * g selects opcode 150 instead of 149; two floats become one int, for -1.
	 */
	public void fcmp(boolean g, int target) throws IOException {
		stackChange(target, -1);
		opcode(g ? 150 : 149, target);
	}

	public void dcmp(boolean g, int target) throws IOException {
		stackChange(target, -3);
		opcode(g ? 152 : 151, target);
	}

	/**
	 * Writes opcode 132, a 2-byte slot and a signed byte of +1; idec writes -1 (0xff). The local
	 * changes in place, so the stack does not.
	 */
	public void iinc(int local, int target) throws IOException {
		opcode(132, target);
		dataShort(local, target);
		dataByte(+1, target);
	}

	public void idec(int local, int target) throws IOException {
		opcode(132, target);
		dataShort(local, target);
		dataByte(-1, target);
	}

	/**
	 * Int binary operations pop two words and push one, for -1.
	 */
	public void iadd(int target) throws IOException {
		stackChange(target, -1);
		opcode(96, target);
	}

	public void isub(int target) throws IOException {
		stackChange(target, -1);
		opcode(100, target);
	}

	public void idiv(int target) throws IOException {
		stackChange(target, -1);
		opcode(108, target);
	}

	public void imul(int target) throws IOException {
		stackChange(target, -1);
		opcode(104, target);
	}

	public void irem(int target) throws IOException {
		stackChange(target, -1);
		opcode(112, target);
	}

	/**
	 * Long and double binary operations pop four words and push two, for -2.
	 */
	public void ladd(int target) throws IOException {
		stackChange(target, -2);
		opcode(97, target);
	}

	public void lsub(int target) throws IOException {
		stackChange(target, -2);
		opcode(101, target);
	}

	public void ldiv(int target) throws IOException {
		stackChange(target, -2);
		opcode(109, target);
	}

	public void lmul(int target) throws IOException {
		stackChange(target, -2);
		opcode(105, target);
	}

	public void lrem(int target) throws IOException {
		stackChange(target, -2);
		opcode(113, target);
	}

	public void fadd(int target) throws IOException {
		stackChange(target, -1);
		opcode(98, target);
	}

	public void fsub(int target) throws IOException {
		stackChange(target, -1);
		opcode(102, target);
	}

	public void fdiv(int target) throws IOException {
		stackChange(target, -1);
		opcode(110, target);
	}

	public void fmul(int target) throws IOException {
		stackChange(target, -1);
		opcode(106, target);
	}

	public void frem(int target) throws IOException {
		stackChange(target, -1);
		opcode(114, target);
	}

	public void dadd(int target) throws IOException {
		stackChange(target, -2);
		opcode(99, target);
	}

	public void dsub(int target) throws IOException {
		stackChange(target, -2);
		opcode(103, target);
	}

	public void ddiv(int target) throws IOException {
		stackChange(target, -2);
		opcode(111, target);
	}

	public void dmul(int target) throws IOException {
		stackChange(target, -2);
		opcode(107, target);
	}

	public void drem(int target) throws IOException {
		stackChange(target, -2);
		opcode(115, target);
	}

	/**
	 * Negation replaces the value in place, so there is no stack change.
	 */
	public void ineg(int target) throws IOException {
		opcode(116, target);
	}

	public void lneg(int target) throws IOException {
		opcode(117, target);
	}

	public void fneg(int target) throws IOException {
		opcode(118, target);
	}

	public void dneg(int target) throws IOException {
		opcode(119, target);
	}

	public void ishl(int target) throws IOException {
		stackChange(target, -1);
		opcode(120, target);
	}

	public void ishr(int target) throws IOException {
		stackChange(target, -1);
		opcode(122, target);
	}

	public void iushr(int target) throws IOException {
		stackChange(target, -1);
		opcode(124, target);
	}

	/**
	 * The shift count is a one-word int, so a long and an int becoming a long changes the depth by
	 * -1.
	 */
	public void lshl(int target) throws IOException {
		stackChange(target, -1);
		opcode(121, target);
	}

	public void lshr(int target) throws IOException {
		stackChange(target, -1);
		opcode(123, target);
	}

	public void lushr(int target) throws IOException {
		stackChange(target, -1);
		opcode(125, target);
	}
}
