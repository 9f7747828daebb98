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
public static final int TARGET_STATIC = 1;
public static final int TARGET_INITIALIZER = 2;
public static final int TARGET_METHOD = 3;
public static final int TARGET_STATIC_METHOD = 4;

ClassDescription getClassDescription(); // returns a class being compiled

String getFileExtension(); // returns file extension to be used for a file containing compiled class

/**
 * Must run last; the bytecode written to the stream is only complete after this call.
 */
void finalizeGeneration(OutputStream ostream) throws IOException; // called at the end of code generation (before using the resulting bytecode)
/**
 * Call order is initializers first, then this, then startMethod for each method, so variable
 * initialization is finished before any method body is emitted.
 */
void finalizeInitializerGeneration() throws IOException; // called right before generating methods (after all variables are initialized)
void injectInitializer(int target) throws IOException;// generates initializer code
/**
 * The int argument of every emitter (the last one, named stack) is the target the code goes to, one
 * of the TARGET_ constants; TARGET_NONE emits nothing. The backend tracks the stack depth itself.
 */
public void line (int line, int stack) throws IOException;
public void startMethod(MethodDescription method) throws IOException;
public void endMethod() throws IOException;
/**
 * Scope ties a local to a block so getNextLocal can hand out slot indexes relative to that scope.
 */
public void addLocal(TypeSpecifier spec, int scope) throws IOException;
public int getNextLocal(int scope) throws IOException;
/**
 * Sets the tracked stack depth directly, for points such as branch targets where the depth cannot
 * be carried over from the previous instruction.
 */
public void resetStack(int stack) throws IOException;

/**
 * Labels are opaque to callers; only objects returned by newLabel should be passed to placeLabel,
 * gotoLabel, the if* branches, switchStatement and addCatch.
 */
public Object newLabel (int stack) throws IOException;
public void placeLabel (Object label, int stack) throws IOException;
public void gotoLabel (Object label, int stack) throws IOException;

public void newArray(TypeSpecifier type, int stack) throws IOException;
public void multianewArray(TypeSpecifier type, int dimensions, int stack) throws IOException;
public void arraylen(int stack) throws IOException;

public void newObject(ClassDescription desc, int stack) throws IOException;

/**
 * Each entry in labels is a jump target from newLabel; defaultLabel is used when no case matches.
 */
public void switchStatement(Object[] labels, Object defaultLabel, int stack) throws IOException;
public void nop(int stack) throws IOException;
/**
 * This is the one emitter that declares no IOException, so it only records a handler range between
 * existing labels.
 */
public void addCatch(TypeSpecifier clsType, Object startLabel, Object endLabel, Object handlerLabel, int stack);
public void athrow(int stack) throws IOException;
public void iaload(int stack) throws IOException;
public void iastore(int stack) throws IOException;
public void saload(int stack) throws IOException;
public void sastore(int stack) throws IOException;
public void caload(int stack) throws IOException;
public void castore(int stack) throws IOException;
public void laload(int stack) throws IOException;
public void lastore(int stack) throws IOException;
public void baload(int stack) throws IOException;
public void bastore(int stack) throws IOException;
public void aaload(int stack) throws IOException;
public void aastore(int stack) throws IOException;
public void faload(int stack) throws IOException;
public void fastore(int stack) throws IOException;
public void daload(int stack) throws IOException;
public void dastore(int stack) throws IOException;
public void dup(int stack) throws IOException;
public void dup_x1(int stack) throws IOException;
public void dup2(int stack) throws IOException;
public void dup_x2(int stack) throws IOException;
public void dup2_x1(int stack) throws IOException;
public void dup2_x2(int stack) throws IOException;
public void swap(int stack) throws IOException;
public void pop(int stack) throws IOException;
public void pop2(int stack) throws IOException;
public void vreturn(int stack) throws IOException;
public void areturn(int stack) throws IOException;
public void ireturn(int stack) throws IOException;
public void lreturn(int stack) throws IOException;
public void freturn(int stack) throws IOException;
public void dreturn(int stack) throws IOException;
public void i2l(int stack) throws IOException;
public void i2f(int stack) throws IOException;
public void i2d(int stack) throws IOException;
public void l2f(int stack) throws IOException;
public void l2d(int stack) throws IOException;
public void f2d(int stack) throws IOException;
public void i2b(int stack) throws IOException;
public void i2c(int stack) throws IOException;
public void i2s(int stack) throws IOException;
public void l2i(int stack) throws IOException;
public void f2i(int stack) throws IOException;
public void f2l(int stack) throws IOException;
public void d2i(int stack) throws IOException;
public void d2l(int stack) throws IOException;
public void d2f(int stack) throws IOException;
public void iconst(int value, int stack) throws IOException;
public void lconst(long value, int stack) throws IOException;
public void fconst(float value, int stack) throws IOException;
public void dconst(double value, int stack) throws IOException;
public void strconst(String value, int stack) throws IOException;
public void aload_null(int stack) throws IOException;
public void iload(int idx, int stack) throws IOException;
public void aload(int idx, int stack) throws IOException;
public void lload(int idx, int stack) throws IOException;
public void fload(int idx, int stack) throws IOException;
public void dload(int idx, int stack) throws IOException;
public void istore(int idx, int stack) throws IOException;
public void astore(int idx, int stack) throws IOException;
public void lstore(int idx, int stack) throws IOException;
public void fstore(int idx, int stack) throws IOException;
public void dstore(int idx, int stack) throws IOException;
public void instance_of(TypeSpecifier spec, int stack) throws IOException;
/**
 * Both source and target types are given so the backend can choose the conversion, or skip it when
 * none is needed.
 */
public void checkcast(TypeSpecifier from, TypeSpecifier to, int stack) throws IOException;
/**
 * isSuper asks for a non-virtual call to the owner's implementation, as needed for super calls and
 * constructors.
 */
public void invoke(boolean isSuper, ClassDescription owner, MethodDescription method, int stack) throws IOException;
public void setField(ClassDescription owner, FieldDescription field, int stack)  throws IOException;
public void getField(ClassDescription owner, FieldDescription field, int stack)  throws IOException;
public void ifeq(Object label, int stack) throws IOException;
public void ifne(Object label, int stack) throws IOException;
public void iflt(Object label, int stack) throws IOException;
public void ifge(Object label, int stack) throws IOException;
public void ifle(Object label, int stack) throws IOException;
public void ifgt(Object label, int stack) throws IOException;
public void ior(int stack) throws IOException;
public void iand(int stack) throws IOException;
public void ixor(int stack) throws IOException;
public void lor(int stack) throws IOException;
public void land(int stack) throws IOException;
public void lxor(int stack) throws IOException;
public void if_acmpeq(Object label, int stack) throws IOException;
public void if_acmpne(Object label, int stack) throws IOException;
public void if_icmpeq(Object label, int stack) throws IOException;
public void if_icmpne(Object label, int stack) throws IOException;
public void if_icmpge(Object label, int stack) throws IOException;
public void if_icmple(Object label, int stack) throws IOException;
public void if_icmpgt(Object label, int stack) throws IOException;
public void if_icmplt(Object label, int stack) throws IOException;
public void lcmp(int stack) throws IOException;
/** g: fcmpg/dcmpg, which push 1 for NaN (for < and <=); else fcmpl/dcmpl, which push -1. */
public void fcmp(boolean g, int stack) throws IOException;
public void dcmp(boolean g, int stack) throws IOException;
/**
 * iinc adds 1 to the int local idx, idec subtracts 1; the second argument is the target.
 */
public void iinc(int idx, int target) throws IOException;
public void idec(int idx, int target) throws IOException;
public void iadd(int stack) throws IOException;
public void isub(int stack) throws IOException;
public void idiv(int stack) throws IOException;
public void imul(int stack) throws IOException;
public void irem(int stack) throws IOException;
public void ladd(int stack) throws IOException;
public void lsub(int stack) throws IOException;
public void ldiv(int stack) throws IOException;
public void lmul(int stack) throws IOException;
public void lrem(int stack) throws IOException;
public void fadd(int stack) throws IOException;
public void fsub(int stack) throws IOException;
public void fdiv(int stack) throws IOException;
public void fmul(int stack) throws IOException;
public void frem(int stack) throws IOException;
public void dadd(int stack) throws IOException;
public void dsub(int stack) throws IOException;
public void ddiv(int stack) throws IOException;
public void dmul(int stack) throws IOException;
public void drem(int stack) throws IOException;
public void ineg(int stack) throws IOException;
public void lneg(int stack) throws IOException;
public void fneg(int stack) throws IOException;
public void dneg(int stack) throws IOException;
public void ishl(int stack) throws IOException;
public void ishr(int stack) throws IOException;
public void iushr(int stack) throws IOException;
public void lshl(int stack) throws IOException;
public void lshr(int stack) throws IOException;
public void lushr(int stack) throws IOException;
}
