/*
 * Checks the callMethod source the generator writes against the meta class it came from. For
 * Integer, Long and String, it writes each generated method into a class in a temporary
 * meta/java/lang folder and compiles them with the system Java compiler on the test's class path.
 * It then loads them through a class loader, calls both versions for every described method with
 * the same arguments, and compares results or exception classes.
 */
package meta;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.*;
import javax.tools.*;
import jcc3.common.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaGeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments are boxed as the VM passes them: int, boolean and char in int[], float in float[],
     * long and double in a one-element array followed by a null slot, other references as Integer
     * 7. A fresh list is built for each side, so one call writing into an array cannot change the
     * other's input.
     */
    static Object[] argsFor(TypeSpecifier[] types) {
        List<Object> args = new ArrayList<>();
        for (TypeSpecifier t : types) {
            String s = TypeSpecifier.getSpecifier(t);
            switch (s) {
                case "I": args.add(new int[] {2}); break;
                case "Z": args.add(new int[] {1}); break;
                case "C": args.add(new int[] {'b'}); break;
                case "J": args.add(new long[] {255}); args.add(null); break;
                case "F": args.add(new float[] {1.5f}); break;
                case "D": args.add(new double[] {2.5}); args.add(null); break;
                case "[C": args.add(new char[] {'a', 'b', 'c', 'd'}); break;
                case "[B": args.add(new byte[] {65, 66, 67, 68}); break;
                case "Ljava/lang/String;": args.add("10"); break;
                default: args.add(new Integer(7));
            }
        }
        return args.toArray();
    }

    /**
     * A call becomes a comparable value, its result or its exception's class; for a reflective
     * call the cause is taken, so a throw inside the generated method matches the same throw from
     * the meta class.
     */
    static Object outcome(Callable c) {
        try {
            return c.call();
        } catch (InvocationTargetException e) {
            return e.getCause().getClass();
        } catch (Exception e) {
            return e.getClass();
        }
    }

    interface Callable { Object call() throws Exception; }

    /** Job 12: the generated callMethod compiles and gives what the meta class's own callMethod gives, for every id. */
    @Test
    public void generatedCallMethodMatchesMetaClass() throws Exception {
        JccClassMeta[] metas = {new meta.java.lang.Integer(), new meta.java.lang.Long(), new meta.java.lang.String()};
        Object[] receivers = {new Integer(7), new Long(7), "abcabc"};
        File dir = tmp.newFolder();
        File pkg = new File(dir, "meta/java/lang");
        pkg.mkdirs();
        List<File> sources = new ArrayList<>();
        for (JccClassMeta meta : metas) {
            // The Gen prefix keeps the generated class apart from the meta class of the same
            // simple name in meta.java.lang.
            String name = "Gen" + meta.getClass().getSimpleName();
            File f = new File(pkg, name + ".java");
            Files.write(f.toPath(), ("package meta.java.lang;\nimport jcc3.common.JccReflectable;\npublic class " + name
                + " {\n" + MetaGenerator.generateCallMethod(meta) + "\n}\n").getBytes("UTF-8"));
            sources.add(f);
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null);
        // The test's own class path lets the generated source resolve jcc3.common and the classes
        // it calls; the assert fails if any file does not compile.
        assertTrue(javac.getTask(null, fm, null, Arrays.asList("-nowarn", "-cp", System.getProperty("java.class.path"), "-d", dir.getPath()),
            null, fm.getJavaFileObjectsFromFiles(sources)).call());
        // With the test's loader as parent, the generated classes share its JccReflectable, so
        // getMethod finds the signature.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
            for (int m = 0; m < metas.length; m++) {
                JccClassMeta meta = metas[m];
                Class<?> gen = loader.loadClass("meta.java.lang.Gen" + meta.getClass().getSimpleName());
                Object genObj = gen.newInstance();
                Method call = gen.getMethod("callMethod", Object.class, int.class, Object[].class, JccReflectable.class);
                ClassDescription desc = meta.getClassDescription();
                for (Enumeration e = desc.htMethods.elements(); e.hasMoreElements();) {
                    MethodDescription md = (MethodDescription) e.nextElement();
                    // Static methods and constructors get a null receiver, the rest the sample
                    // value for that class.
                    Object o = md.isStatic() || md.methodName.equals("<init>") ? null : receivers[m];
                    Object want = outcome(() -> meta.callMethod(o, md.id, argsFor(md.argumentTypes), null));
                    Object got = outcome(() -> call.invoke(genObj, o, md.id, argsFor(md.argumentTypes), null));
                    // deepEquals over one-element wrappers compares array results such as int[]
                    // {1} by content; the message prints both sides.
                    assertTrue(desc.fullName + "." + md.fullSpecifier() + ": " + Arrays.deepToString(new Object[] {want, got}),
                        Arrays.deepEquals(new Object[] {want}, new Object[] {got}));
                }
            }
        }
    }
}
