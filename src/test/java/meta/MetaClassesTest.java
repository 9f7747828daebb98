/*
 * Tests the VM and the meta classes where compiled code meets host classes. One test builds a
 * .jclass image by hand in memory, serves it through a ResourceFinder whose stream returns at most
 * two bytes a read, and checks what bootstrap prints. The others walk each meta class's
 * description to check that methods and fields are found by the hash of their specifier, and call
 * meta methods directly with arguments boxed the way the VM passes them.
 */
package meta;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Enumeration;
import jcc3.common.*;
import jcc3.compiler.Resource;
import jcc3.compiler.ResourceFinder;
import jcc3.vm.JccVM;
import org.junit.Test;

public class MetaClassesTest {

    /** Opcodes above 0x7f as JccBytecodeGenerator.opcode writes them (the low byte) and JccVM reads them. */
    static byte op(int n) { return (byte) n; }

    /**
     * Compiled code names a member by the int hashCode of its specifier; getMethodId and
     * getFieldId below take the same hash.
     */
    static void hash(DataOutputStream o, String s) throws IOException { o.writeInt(s.hashCode()); }

    /** Writes one .jclass method record (no throws, no handlers). */
    static void method(DataOutputStream o, String spec, int flags1, byte[] code) throws IOException {
        // Only spec, flags1 and code vary between records; every other value here is the same for
        // each method written, and main alone passes 4 as flags1.
        o.writeUTF(spec); o.write(flags1); o.write(1); o.writeShort(0); o.writeShort(0);
        o.writeInt(1); o.writeInt(3); o.writeInt(code.length); o.write(code);
    }

    /** Issue 5: a compiled class extending Object gets its proxy, and println(obj) prints its toString; the file comes from a stream giving two bytes a read. */
    @Test
    public void vmPrintsCompiledToStringThroughObjectProxy() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(file);
        // Magic and version come from JccVM, so the image keeps matching what the VM checks; then
        // the class name, two flag bytes, the superclass name and a zero int.
        o.writeInt(JccVM.MAGIC); o.writeInt(JccVM.VERSION_1_0);
        o.writeUTF("Main"); o.write(0); o.write(1); o.writeUTF("java/lang/Object"); o.writeInt(0);
        // Each constant is written as tag byte 1 and then its UTF string: the printed text and the
        // member names the method bodies refer to.
        String[] consts = {"hello", "java/lang/Object/<init>()V", "java/lang/System/out", "Main", "Main/<init>()V",
            "java/io/PrintStream/println(Ljava/lang/Object;)V"};
        o.writeInt(consts.length);
        for (String c : consts) { o.write(1); o.writeUTF(c); }
        o.writeInt(0); // fields
        // Three methods follow: toString, a constructor that refers to Object's <init>, and main,
        // which bootstrap runs.
        o.writeInt(3);
        method(o, "toString()Ljava/lang/String;", 0, new byte[] {18, 0, op(176)});
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(c);
        // Each member reference is followed by the hash of its own specifier, so these bodies are
        // built piece by piece rather than as one literal array.
        d.write(new byte[] {42, op(183), 0, 1, -1, -1}); hash(d, "<init>()V"); d.write(new byte[] {1, 0, 0, op(177)});
        method(o, "<init>()V", 0, c.toByteArray());
        // reset lets the same buffer and DataOutputStream build main's body once toByteArray has
        // copied the constructor out.
        c.reset();
        d.write(new byte[] {op(178), 0, 0, 2, -1, -1}); hash(d, "out");
        d.write(new byte[] {op(187), 0, 3, -1, 89, op(183), 0, 4, -1, -1}); hash(d, "<init>()V"); d.write(new byte[] {1, 0, 0});
        d.write(new byte[] {op(182), 0, 5, -1, -1}); hash(d, "println(Ljava/lang/Object;)V"); d.write(new byte[] {1, 0, 0, op(177)});
        method(o, "main([Ljava/lang/String;)V", 4, c.toByteArray());
        // Each openDataInputStream call starts a fresh stream over these same bytes.
        final byte[] bytes = file.toByteArray();
        ResourceFinder finder = new ResourceFinder() {
            public boolean isFolder(String p) { return false; }
            // Only cp/Main.jclass exists, matching the classpath entry "cp" given to JccVM, so
            // Main can only be loaded from this image.
            public boolean fileExists(String p) { return p.equals("cp/Main.jclass"); }
            public String[] listFiles(String p) { return new String[0]; }
            public Resource openResource(String p, boolean r) {
                return new Resource() {
                    public DataInputStream openDataInputStream() {
                        return new DataInputStream(new ByteArrayInputStream(bytes) {
                            // Capping each bulk read at two bytes gives the VM short reads; a
                            // loader that expects one read to fill its buffer would see a cut
                            // file.
                            public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 2)); }
                        });
                    }
                    public DataOutputStream openDataOutputStream() { return null; }
                    public void close() {}
                };
            }
        };
        // System.out is swapped so println lands in a buffer; the finally restores it even if
        // bootstrap throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new JccVM(finder, new String[] {"cp"}).bootstrap();
        } finally {
            System.setOut(old);
        }
        assertEquals("hello" + System.lineSeparator(), out.toString());
    }

    static JccClassMeta[] metas() {
        JccClassMeta[] lang = new meta.java.lang.$package().getClasses();
        // copyOf leaves four null slots after the java.lang classes, filled next with meta classes
        // from other packages.
        JccClassMeta[] all = java.util.Arrays.copyOf(lang, lang.length + 4);
        all[lang.length] = new meta.java.io.PrintStream();
        all[lang.length + 1] = new meta.jcc3.ui.simple.SimpleForm();
        all[lang.length + 2] = new meta.jcc3.ui.simple.SimpleTextBox();
        all[lang.length + 3] = new meta.jcc3.ui.simple.SimpleCommand();
        return all;
    }

    /** The VM finds each described method and field by the hash the compiler writes. */
    @Test
    public void idsMatchDescriptions() {
        for (JccClassMeta meta : metas()) {
            ClassDescription desc = meta.getClassDescription();
            assertNotNull(meta.getClass().getName(), desc);
            // The id a description stores must equal what getMethodId returns for the hash of
            // fullSpecifier.
            for (Enumeration e = desc.htMethods.elements(); e.hasMoreElements();) {
                MethodDescription m = (MethodDescription) e.nextElement();
                assertEquals(desc.fullName + "." + m.fullSpecifier(), m.id, meta.getMethodId(m.fullSpecifier().hashCode()));
            }
            // Fields are keyed by name with no stored id, so they are only checked to resolve to
            // something other than -1.
            for (Enumeration e = desc.htFields.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                assertNotEquals(desc.fullName + "." + name, -1, meta.getFieldId(name.hashCode()));
            }
        }
    }

    static Object call(JccClassMeta meta, Object o, String spec, Object... args) throws Exception {
        // The method is resolved by the hash of its specifier, then called with null as the last
        // argument.
        return meta.callMethod(o, meta.getMethodId(spec.hashCode()), args, null);
    }

    /**
     * int, boolean, char, byte and short results come back as a one-element int[]; true reads as
     * 1, a char as its code.
     */
    static int i(Object box) { return ((int[]) box)[0]; }

    /** Values cross boxed as the VM reads them; a long fills two slots of args. */
    @Test
    public void callsUseVmBoxing() throws Exception {
        JccClassMeta s = new meta.java.lang.String();
        assertEquals("ab", call(s, null, "<init>([C)V", new char[] {'a', 'b'}));
        assertEquals('b', i(call(s, "abc", "charAt(I)C", new int[] {1})));
        assertEquals(1, i(call(s, "abc", "regionMatches(ZILjava/lang/String;II)Z", new int[] {1}, new int[] {1}, "XBC", new int[] {1}, new int[] {2})));
        assertEquals("aXc", call(s, "abc", "replace(CC)Ljava/lang/String;", new int[] {'b'}, new int[] {'X'}));
        // A long takes two slots, the value in a long[] and then null; toString(JI) below gets
        // 255, null, 16 and gives "ff".
        assertEquals("7", call(s, null, "valueOf(J)Ljava/lang/String;", new long[] {7}, null));
        assertEquals("true", call(s, null, "valueOf(Z)Ljava/lang/String;", new int[] {1}));
        assertEquals("ff", call(new meta.java.lang.Long(), null, "toString(JI)Ljava/lang/String;", new long[] {255}, null, new int[] {16}));
        assertEquals(0, i(call(new meta.java.lang.Long(), new Long(1), "equals(Ljava/lang/Object;)Z", new Long(2))));
        // byteValue of 255 narrows to -1, still returned inside an int[].
        assertEquals(-1, i(call(new meta.java.lang.Integer(), new Integer(255), "byteValue()B")));
        assertEquals(1, i(call(new meta.java.lang.Float(), new Float(Float.NaN), "isNaN()Z")));
        assertEquals(1, i(call(new meta.java.lang.Object(), "x", "equals(Ljava/lang/Object;)Z", "x")));
        assertEquals(0, i(call(new meta.java.io.PrintStream(), new PrintStream(new ByteArrayOutputStream()), "checkError()Z")));
        // Static fields are read by the id of the name's hash, with a null receiver.
        assertSame(System.out, new meta.java.lang.System().getField(null, new meta.java.lang.System().getFieldId("out".hashCode())));
    }
}
