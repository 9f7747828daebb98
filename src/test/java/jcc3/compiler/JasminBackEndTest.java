/*
 * Compiles one program to Jasmin text, assembles each .j file with the Jasmin library into a
 * .class, then loads Main in its own class loader and runs run() reflectively. The program mixes
 * float and double comparisons including NaN, instanceof and casts on classes and arrays, an
 * interface call with a long argument, field initializers and a private static method called from
 * another class. A code-generation mistake then shows up as an assembly error, a load or verify
 * failure, or a wrong result string.
 */
package jcc3.compiler;

import static org.junit.Assert.*;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JasminBackEndTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Job 11: the .j files of a program assemble with Jasmin, pass the JVM's verifier and run as the program says (a private member used by another class of the file too). */
    @Test
    public void jasminOutputAssemblesAndRuns() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "Main.jc3").toPath(), ("public class Main {\n  int v;\n  int w = 7;\n  int u = w + 5;\n"
            + "  Main(int a, int b) { v = u + a + b; }\n  private static int zero() { return 0; }\n"
            + "  public static String run() {\n    float f = 1.5f;\n    double d = 2.5;\n    long l = 3;\n    int i = 0;\n"
            + "    if (f < 2.0f) i = i + 1;\n    if (d > 1.0) i = i + 2;\n    if (d < 1.0) i = i + 1000;\n    d = 0.0 / 0.0;\n    if (d < 1.0) i = i + 1000;\n"
            + "    Object o = \"x\";\n    if (o instanceof String) i = i + 4;\n    String s = (String) o;\n"
            + "    Shape sh = new Sq();\n    i = i + sh.area(2, l);\n"
            + "    Object ao = new int[3];\n    if (ao instanceof int[]) i = i + 100;\n    int[] back = (int[]) ao;\n"
            + "    return s + i + \" \" + new Main(1, 2).v + \" \" + back.length;\n  }\n}\n"
            + "interface Shape { int area(int k, long m); }\n"
            + "class Sq implements Shape { public int area(int k, long m) { return k * k + (int) m + Main.zero(); } }\n").getBytes());
        // Compiler output goes to a discarded stream.
        new Compiler(new String[] {dir.getPath() + "/Main.jc3"}, new FileFinder(), new PrintStream(new ByteArrayOutputStream()),
            Compiler.JASMIN_GENERATOR);
        File classes = new File(dir, "classes");
        for (File j : classes.listFiles((d, n) -> n.endsWith(".j"))) {
            // Soot's Jasmin wants field names quoted; classic Jasmin takes them bare, as written
            String text = new String(Files.readAllBytes(j.toPath())).replaceAll("(?m)^(\\.field(?: [a-z]+)*) (\\w+) ", "$1 \"$2\" ");
            jasmin.ClassFile cf = new jasmin.ClassFile();
            cf.readJasmin(new ByteArrayInputStream(text.getBytes()), j.getName(), false);
            // On errors the failure message carries the file name and its whole text.
            assertEquals(j.getName() + ":\n" + text, 0, cf.errorCount());
            try (OutputStream out = new FileOutputStream(new File(classes, cf.getClassName() + ".class"))) {
                cf.write(out);
            }
        }
        // With a null parent, classes resolve only from this folder and the bootstrap loader, so
        // no class on the test classpath can stand in.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null)) {
            // Expected: 1.5 < 2 adds 1, 2.5 > 1 adds 2, NaN < 1.0 is false, instanceof String adds
            // 4, area(2, 3) = 4 + 3 + 0 adds 7, and the int[] check adds 100, giving "x" then 114;
            // u = 7 + 5 = 12, so v = 12 + 1 + 2 = 15; the array length is 3.
            assertEquals("x114 15 3", loader.loadClass("Main").getMethod("run").invoke(null));
        }
    }
}
