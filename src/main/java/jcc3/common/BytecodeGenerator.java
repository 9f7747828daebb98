/*
 * Defines the contract a code-emitting backend fulfils for the compiler. The front end asks it for
 * the class being compiled, then drives it with one call per JVM-style instruction. The last int
 * argument of each call names which code stream the instruction joins. Labels are opaque objects
 * the backend creates and later resolves, so branch emitters, switch emitters and catch ranges
 * refer only to those handles. The expected order is initializer code, then its finalization, then
 * the methods, each bracketed by startMethod and endMethod, and finally finalizeGeneration, which
 * receives the output stream.
 */
package jcc3.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  This interface should be implemented by backend
 */
public interface BytecodeGenerator {
/**
 * The TARGET_ constants say where code is emitted (see the emitters' int argument below);
 * TARGET_NONE is zero.
 */
public static final int TARGET_NONE = 0;
/**
 * The four nonzero TARGET_ values are distinct, so a backend can keep separate code, locals and
 * stack depth for each one.
 */
public static final int TARGET_STATIC = 1;
public static final int TARGET_INITIALIZER = 2;
public static final int TARGET_METHOD = 3;
public static final int TARGET_STATIC_METHOD = 4;

ClassDescription getClassDescription(); // returns a class being compiled

String getFileExtension(); // returns file extension to be used for a file containing compiled class

void finalizeGeneration(OutputStream ostream) throws IOException; // called at the end of code generation (before using the resulting bytecode)
void finalizeInitializerGeneration() throws IOException; // called right before generating methods (after all variables are initialized)
void injectInitializer(int target) throws IOException;// generates initializer code
/**
 * The last argument of every emitter, target, is where the code goes, one
 * of the TARGET_ constants; TARGET_NONE emits nothing. The backend tracks the stack depth itself.
 */
public void line (int line, int target) throws IOException;
/**
 * startMethod and endMethod bracket the body of one method; emitters aimed at a method target
 * between them add to that method's code.
 */
public void startMethod(MethodDescription method) throws IOException;
public void endMethod() throws IOException;
/**
 * The target picks the code whose locals are counted, so getNextLocal hands out that code's next slot.
 */
public void addLocal(TypeSpecifier spec, int target) throws IOException;
public int getNextLocal(int target) throws IOException;
/**
 * Resets the stack depth the backend tracks for the given target.
 */
public void resetStack(int target) throws IOException;

/**
 * newLabel returns a fresh handle whose position is fixed by placeLabel; gotoLabel, the if* branch
 * emitters, switchStatement and addCatch take these handles, and callers never look inside them.
 */
public Object newLabel (int target) throws IOException;
public void placeLabel (Object label, int target) throws IOException;
public void gotoLabel (Object label, int target) throws IOException;

public void newArray(TypeSpecifier type, int target) throws IOException;
/**
 * Pops one size per dimension, outermost first, as the JVM multianewarray instruction does, and
 * pushes the new array.
 */
public void multianewArray(TypeSpecifier type, int dimensions, int target) throws IOException;
public void arraylen(int target) throws IOException;

public void newObject(ClassDescription desc, int target) throws IOException;

/**
 * labels holds one branch handle per case, and defaultLabel holds the handle taken when no case
 * matches.
 */
public void switchStatement(Object[] labels, Object defaultLabel, int target) throws IOException;
public void nop(int target) throws IOException;
/**
 * Records an exception-table entry rather than an instruction and, unlike the emitters, declares
 * no IOException; a clsType thrown between startLabel and endLabel transfers control to
 * handlerLabel.
 */
public void addCatch(TypeSpecifier clsType, Object startLabel, Object endLabel, Object handlerLabel, int target);
public void athrow(int target) throws IOException;
/**
 * Array access comes as one pair per element type: the load pops array and index and pushes the
 * element, and the store pops array, index and value. baload and bastore serve both byte and
 * boolean arrays.
 */
public void iaload(int target) throws IOException;
public void iastore(int target) throws IOException;
public void saload(int target) throws IOException;
public void sastore(int target) throws IOException;
public void caload(int target) throws IOException;
public void castore(int target) throws IOException;
public void laload(int target) throws IOException;
public void lastore(int target) throws IOException;
public void baload(int target) throws IOException;
public void bastore(int target) throws IOException;
public void aaload(int target) throws IOException;
public void aastore(int target) throws IOException;
public void faload(int target) throws IOException;
public void fastore(int target) throws IOException;
public void daload(int target) throws IOException;
public void dastore(int target) throws IOException;
/**
 * The _x variants insert the copy below the next one or two stack words, and the dup2 forms copy
 * two words, which is one long or double value.
 */
public void dup(int target) throws IOException;
public void dup_x1(int target) throws IOException;
public void dup2(int target) throws IOException;
public void dup_x2(int target) throws IOException;
public void dup2_x1(int target) throws IOException;
public void dup2_x2(int target) throws IOException;
public void swap(int target) throws IOException;
public void pop(int target) throws IOException;
public void pop2(int target) throws IOException;
/**
 * vreturn returns from a void method; each typed return first pops a value of its kind.
 */
public void vreturn(int target) throws IOException;
public void areturn(int target) throws IOException;
public void ireturn(int target) throws IOException;
public void lreturn(int target) throws IOException;
public void freturn(int target) throws IOException;
public void dreturn(int target) throws IOException;
/**
 * Each conversion pops one value and pushes its converted form; i2b, i2c and i2s keep an int but
 * truncate it, e.g. i2b of 300 gives 44.
 */
public void i2l(int target) throws IOException;
public void i2f(int target) throws IOException;
public void i2d(int target) throws IOException;
public void l2f(int target) throws IOException;
public void l2d(int target) throws IOException;
public void f2d(int target) throws IOException;
public void i2b(int target) throws IOException;
public void i2c(int target) throws IOException;
public void i2s(int target) throws IOException;
public void l2i(int target) throws IOException;
public void f2i(int target) throws IOException;
public void f2l(int target) throws IOException;
public void d2i(int target) throws IOException;
public void d2l(int target) throws IOException;
public void d2f(int target) throws IOException;
public void iconst(int value, int target) throws IOException;
public void lconst(long value, int target) throws IOException;
public void fconst(float value, int target) throws IOException;
public void dconst(double value, int target) throws IOException;
public void strconst(String value, int target) throws IOException;
/**
 * Pushes the null reference.
 */
public void aload_null(int target) throws IOException;
/**
 * Loads and stores address locals by the slot index handed out by getNextLocal; a long or double
 * occupies two slots, so a long at slot 3 leaves 5 as the next free slot.
 */
public void iload(int idx, int target) throws IOException;
public void aload(int idx, int target) throws IOException;
public void lload(int idx, int target) throws IOException;
public void fload(int idx, int target) throws IOException;
public void dload(int idx, int target) throws IOException;
public void istore(int idx, int target) throws IOException;
public void astore(int idx, int target) throws IOException;
public void lstore(int idx, int target) throws IOException;
public void fstore(int idx, int target) throws IOException;
public void dstore(int idx, int target) throws IOException;
public void instance_of(TypeSpecifier spec, int target) throws IOException;
/**
 * Takes both the static type of the value on the stack and the type to cast to.
 */
public void checkcast(TypeSpecifier from, TypeSpecifier to, int target) throws IOException;
/**
 * isSuper marks a call made through super; owner is the class the method is called on, and method
 * supplies the name, signature and whether the method is static.
 */
public void invoke(boolean isSuper, ClassDescription owner, MethodDescription method, int target) throws IOException;
/**
 * setField pops the value, and for an instance field also the object below it; getField pushes the
 * field's value.
 */
public void setField(ClassDescription owner, FieldDescription field, int target)  throws IOException;
public void getField(ClassDescription owner, FieldDescription field, int target)  throws IOException;
/**
 * The single-operand branches pop an int and jump to label when it compares with zero as named,
 * e.g. iflt jumps on -3.
 */
public void ifeq(Object label, int target) throws IOException;
public void ifne(Object label, int target) throws IOException;
public void iflt(Object label, int target) throws IOException;
public void ifge(Object label, int target) throws IOException;
public void ifle(Object label, int target) throws IOException;
public void ifgt(Object label, int target) throws IOException;
public void ior(int target) throws IOException;
public void iand(int target) throws IOException;
public void ixor(int target) throws IOException;
public void lor(int target) throws IOException;
public void land(int target) throws IOException;
public void lxor(int target) throws IOException;
/**
 * The two-operand branches pop two values and compare the first-pushed one on the left, e.g.
 * if_icmplt jumps when 2 and then 5 were pushed.
 */
public void if_acmpeq(Object label, int target) throws IOException;
public void if_acmpne(Object label, int target) throws IOException;
public void if_icmpeq(Object label, int target) throws IOException;
public void if_icmpne(Object label, int target) throws IOException;
public void if_icmpge(Object label, int target) throws IOException;
public void if_icmple(Object label, int target) throws IOException;
public void if_icmpgt(Object label, int target) throws IOException;
public void if_icmplt(Object label, int target) throws IOException;
/**
 * Pops two longs and pushes -1, 0 or 1, ready for the single-operand branches.
 */
public void lcmp(int target) throws IOException;
/** g: fcmpg/dcmpg, which push 1 for NaN (for < and <=); else fcmpl/dcmpl, which push -1. */
public void fcmp(boolean g, int target) throws IOException;
/**
 * The g flag has the same meaning here as for fcmp.
 */
public void dcmp(boolean g, int target) throws IOException;
/**
 * iinc adds 1 to the int local idx, idec subtracts 1; the second argument is the target.
 */
public void iinc(int idx, int target) throws IOException;
public void idec(int idx, int target) throws IOException;
public void iadd(int target) throws IOException;
public void isub(int target) throws IOException;
/**
 * idiv, irem, ldiv and lrem raise ArithmeticException at run time for a zero divisor, while the
 * float and double forms yield infinity or NaN.
 */
public void idiv(int target) throws IOException;
public void imul(int target) throws IOException;
public void irem(int target) throws IOException;
public void ladd(int target) throws IOException;
public void lsub(int target) throws IOException;
public void ldiv(int target) throws IOException;
public void lmul(int target) throws IOException;
public void lrem(int target) throws IOException;
public void fadd(int target) throws IOException;
public void fsub(int target) throws IOException;
public void fdiv(int target) throws IOException;
public void fmul(int target) throws IOException;
public void frem(int target) throws IOException;
public void dadd(int target) throws IOException;
public void dsub(int target) throws IOException;
public void ddiv(int target) throws IOException;
public void dmul(int target) throws IOException;
public void drem(int target) throws IOException;
public void ineg(int target) throws IOException;
public void lneg(int target) throws IOException;
public void fneg(int target) throws IOException;
public void dneg(int target) throws IOException;
/**
 * Shifts pop the count as an int and use only its low 5 bits for int shifts and its low 6 bits for
 * long shifts, so ishl of 1 by 33 gives 2; the ushr forms fill with zeros.
 */
public void ishl(int target) throws IOException;
public void ishr(int target) throws IOException;
public void iushr(int target) throws IOException;
public void lshl(int target) throws IOException;
public void lshr(int target) throws IOException;
public void lushr(int target) throws IOException;
}
