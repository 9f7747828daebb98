/*
 * Translates the code-generation calls for one class into Jasmin assembler text and writes the
 * whole listing to a stream at the end. Every emitting method takes a target and appends its
 * instruction text to one of three buffers: the static-initializer code, the instance-initializer
 * code, or the method being built. Where the instruction changes the operand stack, the method
 * also moves that buffer's depth counter and raises its peak, and the peak later becomes .limit
 * stack. Methods are framed by startMethod, which resets the per-method counters, and endMethod,
 * which wraps the collected code with a header and limits and moves it into the body buffer.
 * injectInitializer copies the instance-initializer code into the current method, and
 * finalizeGeneration writes the class header, the fields, a <clinit> made from the static buffer,
 * and then all method bodies.
 */
package jcc3.compiler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import jcc3.common.BytecodeGenerator;
import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;

/*
 * Code targets: 0 = none (nothing is emitted), 1 = static initializer,
 * 2 = instance initializer, any other value = the current method.
 */
public class JasminBytecodeGenerator implements BytecodeGenerator {
    /**
     * The class being generated; finalizeGeneration reads its modifiers, name, superclass,
     * interfaces and field table to write the header and the .field lines.
     */
    ClassDescription desc;
    /**
     * Finished method text, each method with its .method header and limits, appended by endMethod
     * and, for <clinit>, by finalizeGeneration; it is written after the header and fields.
     */
    StringBuffer bufBody;
    /**
     * Static-initializer instructions collected from target 1; when any exist, finalizeGeneration
     * turns them into the body of <clinit>.
     */
    StringBuffer bufStatic;
    /**
     * Instance-initializer instructions collected from target 2; they never become a method of
     * their own and reach the output only when injectInitializer copies them into the method being
     * built.
     */
    StringBuffer bufInitializer;
    /**
     * Current operand-stack depth, in slots, of the instance-initializer code; a long or double
     * counts as two slots.
     */
    int initializerStackDepth;
    /**
     * Highest depth the instance-initializer code reached, merged into a method's stack limit by
     * injectInitializer.
     */
    int initializerMaxStackDepth;
    /**
     * Current operand-stack depth of the method being built; startMethod and resetStack set it
     * back to zero.
     */
    int methodStackDepth;
    /**
     * Peak depth of the method being built, written by endMethod as .limit stack.
     */
    int methodMaxStackDepth;
    /**
     * Next free local slot of the method being built; endMethod writes its final value as .limit
     * locals.
     */
    int methodLocals;
    /**
     * Numbers the lbl names handed out by newLabel; all targets share it and nothing resets it, so
     * label names are unique within the class.
     */
    int nextLabel;
    /**
     * Next free local slot of the instance initializer, whose code is injected into every
     * constructor; slot 0 is the receiver.
     */
    int initializerLocals;
    /**
     * Instructions of the method between startMethod and endMethod; any target other than 0, 1 or
     * 2 writes here, so startMethod must have run before such a call.
     */
    StringBuffer bufCurMethod;
    /**
     * The method whose modifiers and signature endMethod writes in the .method header.
     */
    MethodDescription curMethod;
    /**
     * Current operand-stack depth of the static-initializer code.
     */
    int staticStackDepth;
    /**
     * Peak depth of the static-initializer code, written as .limit stack of <clinit>.
     */
    int staticMaxStackDepth;
    /**
     * Next free local slot of the static-initializer code; it keeps Java's default of zero,
     * because a static context has no receiver slot, and becomes .limit locals of <clinit>.
     */
    int staticLocals;
    boolean bHasCustomConstructor;

    /**
     * Starts with empty buffers and label numbering at 0; the static and per-method counters keep
     * Java's default of zero until used, while the initializer locals start past the receiver.
     */
    public JasminBytecodeGenerator(ClassDescription desc) {
        this.desc = desc;
        nextLabel = 0;
        bufBody = new StringBuffer();
        bufInitializer = new StringBuffer();
        bufStatic = new StringBuffer();
        bHasCustomConstructor = false;
        initializerStackDepth = initializerMaxStackDepth = 0;
        initializerLocals = 1;
        staticStackDepth = staticMaxStackDepth = 0;
    }

    /**
     * Output files take the Jasmin source extension, given here without the leading dot.
     */
    public String getFileExtension() {
        return "j";
    }

    public ClassDescription getClassDescription() {
        return desc;
    }

    /**
     * Writes the class in one pass: the .class or .interface directive with modifiers, then the
     * .super and .implements lines, one .field line per non-property field, and finally the method
     * bodies, with <clinit> added after them when static code exists. Only methods already closed
     * by endMethod are in bufBody, so every endMethod call has to come before this one.
     */
    public void finalizeGeneration(OutputStream os) throws IOException {
        StringBuffer buf = new StringBuffer();

        // Classes and interfaces differ only in this first directive; the rest of the header is
        // built the same way for both.
        if (desc.isInterface()) {
            buf.append(".interface ");
        } else {
            buf.append(".class ");
        }

        // Modifier words follow the directive in the order abstract, access, final, and the class
        // name comes last, as in .class public final pkg/Name.
        if (desc.isAbstract()) {
            buf.append("abstract ");
        }

        if (desc.isPublic()) {
            buf.append("public ");
        } else if (desc.isPrivate()) {
            buf.append("private ");
        }

        if (desc.isFinal()) {
            buf.append("final ");
        }

        // fullName is written as it stands, so it must already be the internal name with slashes
        // that .super and .implements also expect.
        buf.append(desc.fullName);
        buf.append("\n.super ");
        // superClass is read without a null check, so every description handed to this generator
        // needs one, interfaces included.
        buf.append(desc.superClass.fullName);
        buf.append("\n");

        // A null array means the class names no interfaces; otherwise each entry gives one
        // .implements line.
        if (desc.superInterfaces != null) {
            for (int i=0; i<desc.superInterfaces.length; i++) {
                buf.append(".implements ").append(desc.superInterfaces[i].fullName).append('\n');
            }
        }

        buf.append('\n');

        // Fields are written in the order in which htFields enumerates its values.
        for (Enumeration en = desc.htFields.elements(); en.hasMoreElements(); ) {
            FieldDescription field = (FieldDescription)en.nextElement();
            // Entries for which isProperty is true get no .field line at all.
            if (!field.isProperty()) {
                buf.append(".field ");
                // Classes of one file use each other's private members, which the JVM allows only
                // inside one class, so private members get package access (no word).
                if (field.isPublic()) buf.append("public ");
                else if (field.isProtected()) buf.append("protected ");
                // static and final follow the access word, then the name and the type descriptor,
                // so a static int field named count becomes .field static count I.
                if (field.isStatic()) buf.append("static ");
                if (field.isFinal()) buf.append("final ");
                buf.append(field.name); buf.append(' ');
                buf.append(TypeSpecifier.getSpecifier(field.type));
                // A constant value goes after an equals sign: a String between double quotes, any
                // other value through toString, so an Integer 10 gives = 10.
                if (field.isConstant()) {
                    buf.append(" = ");
                    if (field.constant instanceof String) {
                        buf.append('"').append(field.constant).append('"');
                    } else {
                        buf.append(field.constant.toString());
                    }
                }
                buf.append('\n');
            }
        }

        buf.append('\n');

        // <clinit> is produced only when the static buffer holds code. It is appended to bufBody
        // after the methods already there, uses the static counters for its limits, and gets its
        // closing return here rather than from the static code itself.
        if (bufStatic.length() != 0) {
            bufBody.append(".method static <clinit>()V\n")
                .append(".limit locals ")
                    .append(staticLocals)
                    .append("\n.limit stack ")
                    .append(staticMaxStackDepth)
                .append("\n")
                .append(bufStatic)
                .append("return\n.end method\n");
        }

        // The header and fields come first, then all method bodies including <clinit>.
        buf.append(bufBody);
        // getBytes() encodes with the platform's default charset, so any non-ASCII names or string
        // constants are written in that encoding.
        os.write(buf.toString().getBytes());
        buf.setLength(0);
        bufBody.setLength(0);
        bufInitializer.setLength(0);
    }

    /**
     * Writes nothing: instance-initializer code stays in bufInitializer and reaches the output
     * only through injectInitializer.
     */
    public void finalizeInitializerGeneration() throws IOException {
    }

    /**
     * Copies the whole instance-initializer code into the current method at the point of the call.
     * bufInitializer is left as it is, so each constructor that calls this receives the same text;
     * startMethod must have run first so that bufCurMethod exists.
     */
    public void injectInitializer(int target) throws IOException {
        bufCurMethod.append(bufInitializer);
        // The initializer's peak was measured on its own from an empty stack, so the method's
        // stack limit is raised to at least that peak; the method's current depth counter does not
        // move.
        if (methodMaxStackDepth < initializerMaxStackDepth) {
            methodMaxStackDepth = initializerMaxStackDepth;
        }
        // Likewise .limit locals must cover the initializer's locals.
        if (methodLocals < initializerLocals) {
            methodLocals = initializerLocals;
        }
    }

    /**
     * Emits a .line directive that ties the instructions after it to a source line in the
     * assembled class; target 0 falls through every branch and writes nothing.
     */
    public void line(int line, int target) throws IOException {
        String code = new StringBuffer()
                .append(".line ")
                .append(line)
                .append("\n")
                .toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * Begins collecting a new method; the previous method's text and counters are dropped, so
     * endMethod for that method must come first.
     */
    public void startMethod(MethodDescription method) throws IOException {
        curMethod = method;
        bufCurMethod = new StringBuffer();
        methodStackDepth = 0;
        methodMaxStackDepth = 0;
        // Slot 0 of an instance method holds the receiver, so local numbering starts at 1; a
        // static method starts at 0.
        methodLocals = method.isStatic() ? 0 : 1;
    }

    /**
     * Appends the finished method to bufBody as a .method header, its limits and its code, closed
     * by .end method and a blank line.
     */
    public void endMethod() throws IOException {
        bufBody.append(".method ");
        // Modifier words come in the order abstract, access, static, final, each followed by a
        // space before the signature.
        if (curMethod.isAbstract()) bufBody.append("abstract ");
        if (curMethod.isPublic()) bufBody.append("public ");
        else if (curMethod.isProtected()) bufBody.append("protected "); // private: as for fields
        if (curMethod.isStatic()) bufBody.append("static ");
        if (curMethod.isFinal()) bufBody.append("final ");
        // The return descriptor is appended directly after methodSpecifier, and together they form
        // the Jasmin signature that follows the modifiers.
        bufBody.append(curMethod.methodSpecifier);
        bufBody.append(TypeSpecifier.getSpecifier(curMethod.returnType));
        bufBody.append('\n');
        // An abstract method gets only its header and .end method, without limits or code, even if
        // code was collected for it.
        if (!curMethod.isAbstract()) {
            bufBody
                .append(".limit stack ").append(methodMaxStackDepth).append('\n')
                .append(".limit locals ").append(methodLocals).append('\n');
            bufBody.append(bufCurMethod);
        }
        bufBody.append(".end method\n\n");
        // Safe to clear here because append copied the characters into bufBody; clearing before
        // that append would lose the method body.
        bufCurMethod.setLength(0);
    }

    /**
     * Reserves local slots for a new variable. Long and double take two slots, everything else
     * takes one.
     */
    public void addLocal(TypeSpecifier type, int target) throws IOException {
        // Target 0 reserves nothing and moves no counter.
        if (target == TARGET_NONE) return;
        // Wide types are recognised by equality with the shared long and double specifiers. For
        // example, when an instance method whose next free slot is 1 declares a double, the double
        // takes slots 1 and 2 and the next free slot becomes 3.
        int val = (type.equals(TypeSpecifier.TYPE_LONG) ||
                    type.equals(TypeSpecifier.TYPE_DOUBLE)) ? 2 : 1;
        // Each target has its own counter, so a local declared in static code does not shift the
        // numbering of the current method or of the initializer.
        if (target == TARGET_STATIC) {
            staticLocals += val;
        } else if (target == TARGET_INITIALIZER) {
            initializerLocals += val;
        } else {
            methodLocals += val;
        }
    }

    /**
     * Returns the index the next addLocal will take. Callers should ask before calling addLocal.
     * Target 0 gives -1 because it has no local counter.
     */
    public int getNextLocal(int target) throws IOException {
        if (target == TARGET_NONE) return -1;
        if (target == TARGET_STATIC) return staticLocals;
        if (target == TARGET_INITIALIZER) return initializerLocals;
        // Any other target reads the method counter; for example, after startMethod on a static
        // method and one int local this gives 1.
        return methodLocals;
    }

    /**
     * Only the current depth of the target goes back to zero; its peak stays, so the stack limit
     * still covers whatever depth was reached earlier.
     */
    public void resetStack(int target) throws IOException {
        if (target == TARGET_NONE) return;
        if (target == TARGET_STATIC) {
            staticStackDepth = 0;
        } else if (target == TARGET_INITIALIZER) {
            initializerStackDepth = 0;
        } else if (target != TARGET_NONE) {
            methodStackDepth = 0;
        }
    }

    /**
     * Hands out names lbl0, lbl1 and so on; target 0 returns null without using up a number.
     */
    public Object newLabel(int target) throws IOException {
        if (target == TARGET_NONE) return null;
        // The increment happens after the number is appended, so the first label of the class is
        // lbl0.
        return new StringBuffer().append("lbl").append(nextLabel++).toString();
    }

    /**
     * Writes the label name followed by a colon, which marks the position of the next instruction
     * as a branch target.
     */
    public void placeLabel(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        // label must be a String, such as one from newLabel; any other object makes the cast throw
        // ClassCastException.
        String code = new StringBuffer().append((String)label).append(":\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * An unconditional jump; goto neither pops nor pushes, so no depth counter moves.
     */
    public void gotoLabel(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("goto ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * Emits creation of a one-dimensional array. The element count is popped and the array
     * reference pushed, so the net depth change is zero and no counter moves.
     */
    public void newArray(TypeSpecifier type, int target) throws IOException {
        if (target == TARGET_NONE) return;

        StringBuffer code = new StringBuffer();
        // A primitive kind uses newarray with its type keyword, so INT gives newarray int; any
        // atom type outside the eight listed writes the word unknown.
        if (type.kind == TypeSpecifier.ATOM) {
            code.append("newarray ");
            switch (type.atomType) {
            case TypeSpecifier.BOOL:
                code.append("boolean"); break;
            case TypeSpecifier.BYTE:
                code.append("byte"); break;
            case TypeSpecifier.SHORT:
                code.append("short"); break;
            case TypeSpecifier.CHAR:
                code.append("char"); break;
            case TypeSpecifier.INT:
                code.append("int"); break;
            case TypeSpecifier.LONG:
                code.append("long"); break;
            case TypeSpecifier.FLOAT:
                code.append("float"); break;
            case TypeSpecifier.DOUBLE:
                code.append("double"); break;
            default:
                code.append("unknown"); break;
            }
            code.append('\n');
        } else {
            // Reference elements use anewarray: a plain class is named by its internal name, such
            // as java/lang/String.
            code.append("anewarray ");
            // An element type that is itself an array is given by its descriptor, such as [I,
            // which makes an array of int arrays.
            if (type.arrayDepth == 0) {
                code.append(type.classType.fullName).append('\n');
            } else {
                code.append(TypeSpecifier.getSpecifier(type)).append('\n');
            }
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * multianewarray pops one count per dimension and pushes one reference, so the depth falls by
     * dims - 1.
     */
    public void multianewArray(TypeSpecifier type, int dims, int target) throws IOException {
        if (target == TARGET_NONE) return;

        StringBuffer code = new StringBuffer("multianewarray ")
            .append(TypeSpecifier.getSpecifier(type)).append(' ')
            .append(dims).append('\n');

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            // For example, dims 3 pops three counts and pushes one reference, a drop of 2; with
            // dims 1 the depth does not move.
            staticStackDepth -= (dims - 1);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= (dims - 1);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= (dims-1);
        }
    }

    /**
     * arraylength replaces the array reference with an int, so the depth is unchanged; target 0
     * falls through every branch and writes nothing.
     */
    public void arraylen(int target) throws IOException {
        String code = "arraylength\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * The desc parameter here is the class to instantiate and hides the field of the same name;
     * the new instruction pushes one uninitialized reference.
     */
    public void newObject(ClassDescription desc, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("new ").append(desc.fullName).append("\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            // Only an increase can set a new peak, which is why the maximum is compared here and
            // not after instructions that pop.
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * cases holds pairs, each an Object[] of an Integer key and a String label, and defaultCase is
     * a label String. The pairs are sorted by key in place, which reorders the caller's array, and
     * then a lookupswitch or a tableswitch is emitted; either form pops the int key.
     */
    public void switchStatement(Object[] cases, Object defaultCase, int target) throws IOException {
        if (target == TARGET_NONE) return;

        /* Sort the elements */
        boolean flag = true;
        // A bubble sort on the keys: passes repeat until one makes no swap, so an array of length
        // 0 or 1 leaves after a single empty pass.
        while (flag) {
            flag = false;
            for (int i=0; i<cases.length-1; i++) {
                Integer val1 = (Integer)((Object[])(cases[i]))[0],
                        val2 = (Integer)((Object[])(cases[i+1]))[0];
                if (val1.intValue() > val2.intValue()) {
                    Object tmp = cases[i+1];
                    cases[i+1] = cases[i];
                    cases[i] = tmp;
                    flag = true;
                }
            }
        }

        /* Find the maximum difference between two adjacent values */
        int maxd = 0;
        // With the keys sorted, each gap is the next key minus the current one. Keys 1, 3, 10 give
        // gaps 2 and 7, so maxd becomes 7.
        for (int i=0; i<cases.length-1; i++) {
            int curd = Math.abs(
                    ((Integer)((Object[])(cases[i]))[0]).intValue() -
                    ((Integer)((Object[])(cases[i+1]))[0]).intValue());
            if (curd > maxd) maxd = curd;
        }

        /* If necessary, generate a lookup switch, else table switch */
        StringBuffer code = new StringBuffer();

        // A gap above 5 selects lookupswitch, which lists only the keys present; otherwise
        // tableswitch is used, whose table also needs an entry for each missing key in between.
        // Keys 1, 3, 10 therefore give a lookupswitch, and keys 1, 3, 4 give a tableswitch.
        if (maxd > 5) {
            code.append("lookupswitch\n");
            // One line per key in ascending order, written as key:label.
            for (int i=0; i<cases.length; i++) {
                code.append("    ")
                    .append(((Integer)((Object[])(cases[i]))[0]).intValue()).append(':')
                    .append((String)((Object[])(cases[i]))[1])
                    .append('\n');
            }
            code.append("  default: ").append((String)defaultCase).append('\n');
        } else {
            // With no cases, maxd stays 0, this branch is taken, and only the default line is
            // written.
            if (cases.length != 0) {
                // Only the lowest key follows tableswitch; the number of entry lines below it sets
                // the length of the table.
                code.append("tableswitch ")
                    .append(((Integer)((Object[])(cases[0]))[0]).intValue())
                    .append('\n');

                // filled holds the last key that already has an entry; starting it at the lowest
                // key makes the gap loop empty on the first pass.
                int filled = ((Integer)((Object[])(cases[0]))[0]).intValue();

                for (int i=0; i<cases.length; i++) {
                    int label = ((Integer)((Object[])(cases[i]))[0]).intValue();
                    // Keys missing between filled and the next key jump to the default label. For
                    // keys 1, 2, 5 the table holds entries for 1, 2, default, default, 5.
                    for (int j=filled+1; j<label; j++) {
                        code.append("    ").append((String)defaultCase).append('\n');
                    }
                    code.append("    ").append((String)((Object[])(cases[i]))[1]).append('\n');
                    filled = label;
                }
            }
            code.append("  default: ").append((String)defaultCase).append('\n');
        }

        // Both switch forms pop the int key, so the depth falls by one.
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iaload pops the array reference and index and pushes an int, a net drop of one slot.
     */
    public void iaload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iaload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iastore pops the array reference, the index and the int value, three slots in all, and
     * pushes nothing.
     */
    public void iastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * saload pops array and index and pushes the element widened to int, a net drop of one slot.
     */
    public void saload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "saload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * sastore pops array, index and value, three slots.
     */
    public void sastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "sastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * caload pops array and index and pushes the char widened to int, a net drop of one.
     */
    public void caload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "caload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * castore pops array, index and value, three slots.
     */
    public void castore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "castore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * laload pops two single slots and pushes a two-slot long, so the depth is unchanged and no
     * counter moves.
     */
    public void laload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "laload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * lastore pops the array, the index and a two-slot long, four slots in all.
     */
    public void lastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 4;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 4;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 4;
        }
    }

    /**
     * baload serves byte and boolean arrays; it pops array and index and pushes an int, a net drop
     * of one.
     */
    public void baload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "baload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * bastore pops array, index and value, three slots.
     */
    public void bastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "bastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * aaload pops array and index and pushes the element reference, a net drop of one.
     */
    public void aaload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "aaload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * aastore pops array, index and reference, three slots.
     */
    public void aastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "aastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * faload pops array and index and pushes a float, a net drop of one.
     */
    public void faload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "faload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * fastore pops array, index and float, three slots.
     */
    public void fastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * daload pops two single slots and pushes a two-slot double, so the depth is unchanged.
     */
    public void daload(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "daload\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * dastore pops the array, the index and a two-slot double, four slots.
     */
    public void dastore(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dastore\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 4;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 4;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 4;
        }
    }

    /**
     * dup copies the top slot, adding one slot and possibly a new peak.
     */
    public void dup(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * dup_x1 copies the top slot beneath the second one, adding one slot.
     */
    public void dup_x1(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup_x1\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * dup2 copies the top two slots, which hold either one long or double or two single values,
     * adding two.
     */
    public void dup2(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup2\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * dup_x2 copies the top slot three slots down, adding one slot.
     */
    public void dup_x2(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup_x2\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * dup2_x1 copies the top two slots beneath the third, adding two.
     */
    public void dup2_x1(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup2_x1\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * dup2_x2 copies the top two slots beneath the next two, adding two.
     */
    public void dup2_x2(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dup2_x2\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * swap exchanges the top two single slots, so the depth is unchanged.
     */
    public void swap(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "swap\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * pop discards one single slot.
     */
    public void pop(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "pop\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * pop2 discards two slots: one long or double, or two single values.
     */
    public void pop2(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "pop2\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * A void return takes nothing from the stack, so the depth is left as it is.
     */
    public void vreturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "return\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * areturn takes the one reference it returns, so the counter drops by one.
     */
    public void areturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "areturn\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ireturn takes one int slot.
     */
    public void ireturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ireturn\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * lreturn takes a two-slot long.
     */
    public void lreturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lreturn\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * freturn takes one float slot.
     */
    public void freturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "freturn\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * dreturn takes a two-slot double.
     */
    public void dreturn(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dreturn\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * i2l widens a one-slot int into a two-slot long, a net gain of one.
     */
    public void i2l(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2l\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * i2f keeps the width of one slot, so the depth is unchanged.
     */
    public void i2f(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2f\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * i2d widens one slot to two, a net gain of one.
     */
    public void i2d(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2d\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * l2f narrows two slots to one, a net drop of one.
     */
    public void l2f(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "l2f\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * l2d keeps two slots, so the depth is unchanged.
     */
    public void l2d(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "l2d\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * f2d widens one slot to two, a net gain of one.
     */
    public void f2d(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "f2d\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * i2b truncates to a byte and sign-extends back to an int in place, so the depth is unchanged.
     */
    public void i2b(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2b\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * i2c truncates to a char and zero-extends back to an int, so the depth is unchanged.
     */
    public void i2c(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2c\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * i2s truncates to a short and sign-extends back to an int, so the depth is unchanged.
     */
    public void i2s(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "i2s\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * l2i narrows two slots to one, a net drop of one.
     */
    public void l2i(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "l2i\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * f2i keeps one slot, so the depth is unchanged.
     */
    public void f2i(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "f2i\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * f2l widens one slot to two, a net gain of one.
     */
    public void f2l(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "f2l\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * d2i narrows two slots to one, a net drop of one.
     */
    public void d2i(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "d2i\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * d2l keeps two slots, so the depth is unchanged.
     */
    public void d2l(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "d2l\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * d2f narrows two slots to one, a net drop of one.
     */
    public void d2f(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "d2f\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * Pushes an int in the shortest form its range allows; every form adds one slot.
     */
    public void iconst(int val, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = null;
        // For example, 3 gives iconst_3, -1 gives iconst_m1, 100 gives bipush 100, -200 gives
        // sipush -200, and 40000 gives ldc 40000 because it lies outside the signed 16-bit range
        // of sipush.
        if (val >= 0 && val <= 5) {
            code = new StringBuffer().append("iconst_").append(val).append("\n").toString();
        } else if (val == -1) {
            code = "iconst_m1\n";
        } else if (val >= -128 && val <= 127) {
            code = new StringBuffer().append("bipush ").append(val).append("\n").toString();
        } else if (val >= -32768 && val <= 32767) {
            code = new StringBuffer().append("sipush ").append(val).append("\n").toString();
        } else {
            code = new StringBuffer().append("ldc ").append(val).append("\n").toString();
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
                if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Pushes a long, which takes two slots of the stack.
     */
    public void lconst(long val, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = null;
        // Only 0 and 1 have their own instructions, lconst_0 and lconst_1; any other value, such
        // as 7, becomes ldc2_w 7.
        if (val == 0 || val == 1) {
            code = new StringBuffer().append("lconst_").append(val).append("\n").toString();
        } else {
            code = new StringBuffer().append("ldc2_w ").append(val).append("\n").toString();
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Pushes a float, one slot.
     */
    public void fconst(float val, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = null;
        // Only +0.0f, 1 and 2 have their own instructions. NaN has nonzero bits and compares
        // unequal to 1 and 2, so it goes to ldc as well.
        if (Float.floatToIntBits(val) == 0 || val == 1 || val == 2) { // -0.0f goes to ldc
            // The cast turns 0.0f, 1.0f or 2.0f into the digit of the instruction name, for
            // example fconst_2.
            code = new StringBuffer().append("fconst_").append((int)val).append("\n").toString();
        } else {
            // Other values are written through Float.toString, so 2.5f gives ldc 2.5.
            code = new StringBuffer().append("ldc ").append(val).append("\n").toString();
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Pushes a double, which takes two slots.
     */
    public void dconst(double val, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = null;
        if (Double.doubleToLongBits(val) == 0L || val == 1) { // -0.0 goes to ldc2_w
            // The cast turns 0.0 or 1.0 into the digit of dconst_0 or dconst_1.
            code = new StringBuffer().append("dconst_").append((int)val).append("\n").toString();
        } else {
            // Other values are written through Double.toString followed by d, so 2.5 gives ldc2_w
            // 2.5d.
            code = new StringBuffer().append("ldc2_w ").append(val).append("d\n").toString();
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Pushes a String constant with ldc and quoted text, one reference slot.
     */
    public void strconst(String val, int target) throws IOException {
        if (target == TARGET_NONE) return;

        /* Fix escape sequences */
        StringBuffer buf = new StringBuffer();
        // Backslash, both quote characters, newline, tab and carriage return become two-character
        // escapes, so the quoted operand stays on one line and ends at the right quote; the text
        // say "hi" becomes say \"hi\". Other characters are copied as they are.
        for (int i=0; i<val.length(); i++) {
            char c = val.charAt(i);
            switch (c) {
                case '\\': buf.append("\\\\"); break;
                case '\"': buf.append("\\\""); break;
                case '\'': buf.append("\\\'"); break;
                case '\n': buf.append("\\n"); break;
                case '\t': buf.append("\\t"); break;
                case '\r': buf.append("\\r"); break;
                default:
                    buf.append(c);
            }
        }

        String code = new StringBuffer().append("ldc \"").append(buf.toString()).append("\"\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * aconst_null pushes one null reference slot.
     */
    public void aload_null(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "aconst_null\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Loads an int local. Slots 0 to 3 use the one-byte short forms such as iload_2, and any other
     * slot uses the operand form such as iload 7.
     */
    public void iload(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iload";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Loads a reference local with the same choice of form; in an instance method aload_0 pushes
     * the receiver.
     */
    public void aload(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "aload";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Loads a long, which pushes two slots; a long at slot 1 gives lload_1.
     */
    public void lload(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lload";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Loads a float local, one slot.
     */
    public void fload(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fload";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth++;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth++;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth++;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Loads a double local, which pushes two slots.
     */
    public void dload(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dload";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += 2;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += 2;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += 2;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Stores an int into a local, popping one slot; slots 0 to 3 use the short form such as
     * istore_3.
     */
    public void istore(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "istore";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * Stores a reference into a local, popping one slot.
     */
    public void astore(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "astore";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * Stores a long into a local, popping two slots; the long also occupies the next local slot,
     * which addLocal reserved.
     */
    public void lstore(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lstore";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * Stores a float into a local, popping one slot.
     */
    public void fstore(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fstore";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * Stores a double into a local, popping two slots.
     */
    public void dstore(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dstore";
        if (local >= 0 && local <= 3) {
            code = new StringBuffer().append(code).append("_").toString();
        } else {
            code = new StringBuffer().append(code).append(" ").toString();
        }
        code = new StringBuffer().append(code).append(local).append("\n").toString();

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * Jasmin names a class operand by its internal name (java/lang/String) and an array type by
     * its descriptor ([I).
     */
    static String className(TypeSpecifier type) {
        // A type with arrayDepth 0 must carry a classType, since its fullName is read without a
        // null check.
        return (type.arrayDepth > 0) ? TypeSpecifier.getSpecifier(type) : type.classType.fullName;
    }

    /**
     * instanceof replaces the reference with an int 0 or 1, so the depth is unchanged.
     */
    public void instance_of(TypeSpecifier type, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("instanceof ")
            .append(className(type)).append("\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * Only typeTo is named in the instruction; checkcast leaves the checked reference in place, so
     * the depth is unchanged.
     */
    public void checkcast(TypeSpecifier typeFrom, TypeSpecifier typeTo, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("checkcast ")
            .append(className(typeTo)).append("\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * Emits a call and moves the depth by what the call pops and pushes. The desc parameter hides
     * the field of the same name, and the class named in the instruction is method.owner.
     */
    public void invoke(boolean bSuper, ClassDescription desc, MethodDescription method, int target) throws IOException {
        if (target == TARGET_NONE) return;
        StringBuffer code = new StringBuffer("invoke");

        // Constructors and super calls are tested first and use invokespecial; the remaining calls
        // become invokestatic, invokeinterface for an interface owner, or invokevirtual, in that
        // order.
        if (method.methodName.equals("<init>") || bSuper) {
            code.append("special ");
        } else {
            if (method.isStatic()) {
                code.append("static ");
            } else if (method.owner.isInterface()) {
                code.append("interface ");
            } else {
                code.append("virtual ");
            }
        }

        // The owner's internal name, a slash, the method specifier and the return descriptor
        // together form the Jasmin method reference.
        code.append(method.owner.fullName).append('/')
            .append(MethodDescription.getSpecifier(method))
            .append(TypeSpecifier.getSpecifier(method.returnType));

        // For an interface owner, a trailing count is appended: one for the receiver plus the
        // argument slots, two for a long or double. For example, (int, long) gives " 4".
        if (method.owner.isInterface()) {
            int count = 1;
            for (int i=0; i<method.argumentTypes.length; i++)
                count += (method.argumentTypes[i].kind == TypeSpecifier.ATOM &&
                    (method.argumentTypes[i].atomType == TypeSpecifier.LONG ||
                    method.argumentTypes[i].atomType == TypeSpecifier.DOUBLE)) ? 2 : 1;
            code.append(' ').append(count);
        }

        code.append('\n');

        // A non-static call also pops its receiver, so the change starts at -1.
        int stackChange = method.isStatic() ? 0 : -1;

        // Each argument pops one slot, and a long or double argument pops two.
        for (int i=0; i<method.argumentTypes.length; i++) {
            if (method.argumentTypes[i].kind == TypeSpecifier.ATOM &&
                    (method.argumentTypes[i].atomType == TypeSpecifier.LONG ||
                     method.argumentTypes[i].atomType == TypeSpecifier.DOUBLE)) {
                stackChange -= 2;
            } else {
                stackChange--;
            }
        }

        // A non-void result pushes one slot, or two for a long or double. For example, an instance
        // method taking (int, long) and returning double gives -1 - 1 - 2 + 2 = -2.
        if (!method.returnType.equals(TypeSpecifier.TYPE_VOID)) {
            if (method.returnType.kind == TypeSpecifier.ATOM &&
                    (method.returnType.atomType == TypeSpecifier.LONG ||
                     method.returnType.atomType == TypeSpecifier.DOUBLE)) {
                stackChange += 2;
            } else {
                stackChange++;
            }
        }

        // stackChange can be positive, for example +2 for a static method without arguments that
        // returns a long, which is why the peak is checked after the change.
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += stackChange;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += stackChange;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += stackChange;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * Emits putstatic or putfield and lowers the depth by the slots the store consumes.
     */
    public void setField(ClassDescription desc, FieldDescription field, int target) throws IOException {
        if (target == TARGET_NONE) return;
        StringBuffer code = new StringBuffer("");
        int stackChange = 0;

        if (field.isStatic()) {
            code.append("putstatic ");
        } else {
            code.append("putfield ");
            // putfield also pops the object reference
            stackChange = 1;
        }

        // The class named in the instruction is the desc argument, which hides the field of the
        // same name.
        code.append(desc.fullName).append('/')
            .append(field.name).append(' ')
            .append(TypeSpecifier.getSpecifier(field.type)).append('\n');

        // The value's width is added to any receiver slot; an instance double field removes 1 + 2
        // = 3 slots, and a static int field removes 1.
        if (field.type.kind == TypeSpecifier.ATOM &&
                (field.type.atomType == TypeSpecifier.LONG ||
                    field.type.atomType == TypeSpecifier.DOUBLE)) {
            stackChange += 2;
        } else {
            stackChange++;
        }

        // Stores can only lower the depth, so no peak check is needed.
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= stackChange;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= stackChange;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= stackChange;
        }
    }

    /**
     * Emits getstatic or getfield; the depth changes by the value's width minus the receiver that
     * getfield pops.
     */
    public void getField(ClassDescription desc, FieldDescription field, int target) throws IOException {
        if (target == TARGET_NONE) return;
        StringBuffer code = new StringBuffer("");
        // -1 stands for the receiver popped by getfield; getstatic has no receiver and sets it
        // back to 0.
        int stackChange = -1;

        if (field.isStatic()) {
            code.append("getstatic ");
            stackChange = 0;
        } else {
            code.append("getfield ");
        }

        // The class named in the instruction is field.owner.
        code.append(field.owner.fullName).append('/')
            .append(field.name).append(' ')
            .append(TypeSpecifier.getSpecifier(field.type)).append('\n');

        // For example, an instance long field gives -1 + 2 = +1, a static int gives +1, and an
        // instance int gives 0.
        if (field.type.kind == TypeSpecifier.ATOM &&
                (field.type.atomType == TypeSpecifier.LONG ||
                    field.type.atomType == TypeSpecifier.DOUBLE)) {
            stackChange += 2;
        } else {
            stackChange++;
        }

        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth += stackChange;
            if (staticStackDepth > staticMaxStackDepth) {
                staticMaxStackDepth = staticStackDepth;
            }
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth += stackChange;
            if (initializerStackDepth > initializerMaxStackDepth) {
                initializerMaxStackDepth = initializerStackDepth;
            }
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth += stackChange;
            if (methodStackDepth > methodMaxStackDepth) {
                methodMaxStackDepth = methodStackDepth;
            }
        }
    }

    /**
     * ifeq pops one int and jumps when it is zero.
     */
    public void ifeq(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("ifeq ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ifne pops one int and jumps when it is nonzero.
     */
    public void ifne(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("ifne ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iflt pops one int and jumps when it is below zero.
     */
    public void iflt(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("iflt ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ifge pops one int and jumps when it is zero or above.
     */
    public void ifge(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("ifge ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ifle pops one int and jumps when it is zero or below.
     */
    public void ifle(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("ifle ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ifgt pops one int and jumps when it is above zero.
     */
    public void ifgt(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("ifgt ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ior combines two ints into one, a net drop of one slot.
     */
    public void ior(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ior\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iand combines two ints into one, a net drop of one.
     */
    public void iand(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iand\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ixor combines two ints into one, a net drop of one.
     */
    public void ixor(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ixor\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * lor takes two longs, four slots, and pushes one long, two slots, a net drop of two.
     */
    public void lor(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lor\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * land takes two longs and pushes one, a net drop of two.
     */
    public void land(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "land\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * lxor takes two longs and pushes one, a net drop of two.
     */
    public void lxor(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lxor\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_acmpeq pops two references and jumps when they are the same object.
     */
    public void if_acmpeq(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_acmpeq ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_acmpne pops two references and jumps when they are different objects.
     */
    public void if_acmpne(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_acmpne ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmpeq pops two ints and jumps when they are equal.
     */
    public void if_icmpeq(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmpeq ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmpne pops two ints and jumps when they differ.
     */
    public void if_icmpne(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmpne ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmpge pops two ints and jumps when the lower one on the stack is greater than or equal
     * to the top one.
     */
    public void if_icmpge(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmpge ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmple pops two ints and jumps when the lower one is less than or equal to the top one.
     */
    public void if_icmple(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmple ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmpgt pops two ints and jumps when the lower one is greater than the top one.
     */
    public void if_icmpgt(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmpgt ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * if_icmplt pops two ints and jumps when the lower one is less than the top one.
     */
    public void if_icmplt(Object label, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("if_icmplt ").append((String)label).append('\n').toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * lcmp takes two longs, four slots, and pushes an int of -1, 0 or 1, a net drop of three.
     */
    public void lcmp(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lcmp\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * g selects fcmpg, which gives 1 when either operand is NaN, while fcmpl gives -1; either way
     * two floats become one int, a net drop of one.
     */
    public void fcmp(boolean g, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = g ? "fcmpg\n" : "fcmpl\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * dcmpg and dcmpl take two doubles, four slots, and push one int, a net drop of three; g
     * chooses the result for NaN in the same way as for floats.
     */
    public void dcmp(boolean g, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = g ? "dcmpg\n" : "dcmpl\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 3;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 3;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 3;
        }
    }

    /**
     * iadd takes two ints and pushes their sum, a net drop of one.
     */
    public void iadd(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iadd\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * isub subtracts the top int from the one below it, a net drop of one.
     */
    public void isub(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "isub\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * idiv divides the lower int by the top one, a net drop of one; a zero divisor throws
     * ArithmeticException at run time.
     */
    public void idiv(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "idiv\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * imul takes two ints and pushes their product, a net drop of one.
     */
    public void imul(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "imul\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * irem pushes the remainder of the lower int divided by the top one, a net drop of one; a zero
     * divisor throws at run time.
     */
    public void irem(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "irem\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ladd takes two longs and pushes one, a net drop of two slots.
     */
    public void ladd(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ladd\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * lsub subtracts the top long from the one below, a net drop of two.
     */
    public void lsub(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lsub\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * ldiv divides the lower long by the top one, a net drop of two; a zero divisor throws
     * ArithmeticException.
     */
    public void ldiv(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ldiv\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * lmul takes two longs and pushes one, a net drop of two.
     */
    public void lmul(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lmul\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * lrem pushes the long remainder, a net drop of two; a zero divisor throws at run time.
     */
    public void lrem(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lrem\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * fadd takes two floats and pushes one, a net drop of one slot.
     */
    public void fadd(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fadd\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * fsub subtracts the top float from the one below, a net drop of one.
     */
    public void fsub(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fsub\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * fdiv divides the lower float by the top one, a net drop of one; division by zero yields an
     * infinity or NaN rather than an exception.
     */
    public void fdiv(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fdiv\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * fmul takes two floats and pushes one, a net drop of one.
     */
    public void fmul(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fmul\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * frem pushes the float remainder, a net drop of one.
     */
    public void frem(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "frem\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * dadd takes two doubles, four slots, and pushes one, a net drop of two.
     */
    public void dadd(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dadd\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * dsub subtracts the top double from the one below, a net drop of two.
     */
    public void dsub(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dsub\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * ddiv divides the lower double by the top one, a net drop of two.
     */
    public void ddiv(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ddiv\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * dmul takes two doubles and pushes one, a net drop of two.
     */
    public void dmul(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dmul\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * drem pushes the double remainder, a net drop of two.
     */
    public void drem(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "drem\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth -= 2;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth -= 2;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth -= 2;
        }
    }

    /**
     * ineg negates the top int in place, so the depth is unchanged.
     */
    public void ineg(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ineg\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * lneg negates the top long in place, so its two slots are unchanged.
     */
    public void lneg(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lneg\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * fneg negates the top float in place, so the depth is unchanged.
     */
    public void fneg(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "fneg\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * dneg negates the top double in place, so its two slots are unchanged.
     */
    public void dneg(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "dneg\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * ishl takes a value and a shift count, two ints, and pushes one, a net drop of one.
     */
    public void ishl(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ishl\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * ishr shifts right keeping the sign bit, turning two ints into one, a net drop of one.
     */
    public void ishr(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "ishr\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iushr shifts right filling with zeros, turning two ints into one, a net drop of one.
     */
    public void iushr(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "iushr\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * lshl takes a two-slot long and a one-slot int count and pushes a two-slot long, a net drop
     * of one.
     */
    public void lshl(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lshl\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * lshr takes a long and an int count and pushes a long, a net drop of one slot.
     */
    public void lshr(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lshr\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * lushr takes a long and an int count and pushes a long, a net drop of one slot.
     */
    public void lushr(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "lushr\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
            staticStackDepth--;
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
            initializerStackDepth--;
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
            methodStackDepth--;
        }
    }

    /**
     * iinc adds 1 to an int local directly, with no stack traffic; the slot number is written as
     * given.
     */
    public void iinc(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("iinc ").append(local).append(" 1\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * The same iinc instruction with an increment of -1, which also leaves the stack untouched.
     */
    public void idec(int local, int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = new StringBuffer().append("iinc ").append(local).append(" -1\n").toString();
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }

    /**
     * nop does nothing and leaves the depth unchanged.
     */
    public void nop(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "nop\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }    
    
    /**
     * A null type writes "all", which catches any throwable. The range runs from startLabel to
     * endLabel, and the handler starts at handlerLabel.
     */
    public void addCatch(TypeSpecifier type, Object startLabel, Object endLabel, Object handlerLabel, int target) {
        // Target 0 writes nothing and needs no labels.
        if (target == TARGET_NONE) return;
        // A non-null type must carry a classType. The labels print through toString, so lbl names
        // from newLabel give a line such as .catch java/lang/Exception from lbl0 to lbl1 using
        // lbl2.
        StringBuffer code = new StringBuffer(".catch ")
                    .append(type != null ? type.classType.fullName : "all")
                    .append(" from ")
                    .append(startLabel.toString())
                    .append(" to ")
                    .append(endLabel.toString())
                    .append(" using ")
                    .append(handlerLabel.toString())
                    .append('\n');
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }    
    }

    /**
     * athrow pops the exception reference, but the depth counter is left unchanged here.
     */
    public void athrow(int target) throws IOException {
        if (target == TARGET_NONE) return;
        String code = "athrow\n";
        if (target == TARGET_STATIC) {
            bufStatic.append(code);
        } else if (target == TARGET_INITIALIZER) {
            bufInitializer.append(code);
        } else if (target != TARGET_NONE) {
            bufCurMethod.append(code);
        }
    }
}
