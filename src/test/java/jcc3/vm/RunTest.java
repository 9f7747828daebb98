package jcc3.vm;

import static org.junit.Assert.*;

import java.io.*;
import jcc3.compiler.Compiler;
import jcc3.compiler.FileFinder;
import jcc3.compiler.ResourceFinder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Programs built by the Compiler (JCC generator) and run by JccVM as the Run job does. */
public class RunTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final ResourceFinder FILES = new FileFinder();

    /** Writes name/source pairs (the first is Main), builds Main.jc3 and runs Main.main; returns what it printed. */
    String run(String... files) throws Exception {
        // The whole path uses '/' so it matches the "/" joins below, even where the temporary
        // folder comes back with '\'.
        String dir = tmp.newFolder().getPath().replace('\\', '/');
        // Arguments come in name/source pairs; an odd count throws on files[i + 1]. Only Main.jc3
        // is given to the compiler, and the other files are written beside it.
        for (int i = 0; i < files.length; i += 2)
            try (Writer w = new FileWriter(dir + "/" + files[i] + ".jc3")) { w.write(files[i + 1]); }
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // The compiler's messages go to log, so a failed build reports them in the
            // AssertionError.
            new Compiler(new String[] {dir + "/Main.jc3"}, FILES, new PrintStream(log, true), Compiler.JCC_GENERATOR);
        } catch (Exception e) {
            throw new AssertionError("build failed: " + log + e, e);
        }
        // The compiled program prints through System.out, so it is swapped for a buffer during the
        // run.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            JccVM vm = new JccVM(FILES, new String[] {dir + "/classes"});
            vm.ensureClassLoaded("Main");
            vm.bootstrap();
        } finally {
            System.setOut(old);
        }
        // Line endings are made "\n" so expected strings hold on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    static String main(String body) {
        return "public class Main {\n public static void main(String[] args) {\n" + body + "\n }\n}\n";
    }

    /**
     * made starts at 100 and each constructor adds one, so it counts every Shape built.
     */
    static final String SHAPE = "public class Shape {\n int sides;\n static int made = 100;\n"
        + " public Shape(int n) { sides = n; made++; }\n"
        + " public String name() { return \"shape\"; }\n"
        + " public String describe() { return name() + \" with \" + sides + \" sides\"; }\n"
        + " public String toString() { return \"Shape(\" + name() + \")\"; }\n}\n";
    /**
     * first copies made when Square is initialized, before the first Square constructor adds one.
     */
    static final String SQUARE = "public class Square extends Shape {\n static int first = made;\n"
        + " public Square() { super(4); }\n"
        + " public String name() { return \"square\"; }\n"
        + " public String describe() { return \"a \" + super.describe(); }\n}\n";
    static final String TILE = "public class Tile extends Square {\n"
        + " public int area() { return sides * sides; }\n"
        + " public boolean equals(Object o) { return o instanceof Tile; }\n}\n";

    /** Job 7: a program built by Build prints its lines; args is an empty array. */
    @Test
    public void runsWhatBuildWrites() throws Exception {
        // "Hello " + 42 + 0 gives "Hello 420"; args.length is 0 because args is empty.
        assertEquals("Hello 420\n", run("Main", main("int x = 6;\nSystem.out.println(\"Hello \" + x * 7 + args.length);")));
    }

    /** String constants (a \\u escape too) and their calls, meta results boxed as the VM reads them (boolean, char, byte, short), string + at run time, Object.toString of a compiled class. */
    @Test
    public void stringsAndMetaResults() throws Exception {
        assertEquals("5 e true false elHELLO\n44 300 true\nv10995116277761.5truecnull\n", run("Main", main(
            "String s = \"\\u0048ello\";\nInteger n = new Integer(300);\nlong l = 1L << 40;\n"
            + "System.out.println(s.length() + \" \" + s.charAt(1) + \" \" + s.equals(\"Hello\") + \" \" + \"abc\".startsWith(\"b\") + \" \" + s.substring(1, 3) + s.toUpperCase());\n"
            + "System.out.println(n.byteValue() + \" \" + n.shortValue() + \" \" + (s.charAt(0) == 'H'));\n"
            + "String z = null;\nSystem.out.println(\"v\" + l + 1.5 + true + 'c' + z);")));
        assertEquals("true\n", run("Main", main("System.out.println(new Main().toString().startsWith(\"Main@\"));")));
    }

    /** Fields of a compiled superclass (its static initializer first, and before a use from Main's; once for a class naming itself), a private method is not overridden, inherited methods, overrides through a supertype, super.m(), toString through the proxy. */
    @Test
    public void inheritanceBetweenCompiledClasses() throws Exception {
        // replaceFirst puts a static Shape field into Main's class body, so Shape's initializer
        // runs first and made is 101. new Square() then initializes Square (first = 101) and makes
        // 102. The two Tiles make 103 and 104, giving "104 101".
        assertEquals("a square with 4 sides\nShape(square)\n16\nShape(square)\nt=Shape(square)\ntrue false\n104 101\n",
            run("Main", main("Shape s = new Square();\nSystem.out.println(s.describe());\nSystem.out.println(s);\n"
                + "Tile t = new Tile();\nSystem.out.println(t.area());\nSystem.out.println(t);\n"
                + "System.out.println(\"t=\" + t);\nObject o = t;\n"
                + "System.out.println(o.equals(new Tile()) + \" \" + o.equals(s));\nSystem.out.println(Shape.made + \" \" + Square.first);")
                .replaceFirst("\\{", "{ static Shape keep = new Shape(3);"),
                "Shape", SHAPE, "Square", SQUARE, "Tile", TILE));
        // Tally's static block runs once, printing "T" before main prints count 1, although Tally
        // names itself in a field.
        assertEquals("T\n1\n", run("Main", main("System.out.println(Tally.count);"),
            "Tally", "public class Tally {\n static Tally last;\n static int count;\n static { count++; System.out.println(\"T\"); }\n}\n"));
        // Pa.call reaches Pa's private m, not Pb's, so it prints 1, not 2.
        assertEquals("1\n", run("Main", main("System.out.println(new Pb().call());"), "Pa", "public class Pa {\n private int m() { return 1; }\n public int call() { return m(); }\n}\n",
            "Pb", "public class Pb extends Pa {\n private int m() { return 2; }\n}\n"));
    }

    /** Casts and instanceof between compiled classes, a compiled interface, meta classes and strings; a class calls a method only its interface declares; a null receiver stops the run. */
    @Test
    public void castsAndInstanceof() throws Exception {
        // Only Tile implements Named here, so the Square is not Named. The Tile's name() is
        // Square's "square".
        assertEquals("true false false true true false\nsquare 4\n",
            run("Main", main("Object o = new Tile();\nObject str = \"text\";\nObject sq = new Square();\n"
                + "System.out.println((o instanceof Shape) + \" \" + (sq instanceof Tile) + \" \" + (o instanceof String) + \" \" + (str instanceof String)"
                + " + \" \" + (o instanceof Named) + \" \" + (sq instanceof Named));\n"
                + "Shape sh = (Shape) o;\nString s = (String) str;\nSystem.out.println(sh.name() + \" \" + s.length());"),
                "Shape", SHAPE, "Square", SQUARE, "Tile", TILE.replace("extends Square", "extends Square implements Named"),
                "Named", "public interface Named { int area(); }\n"));
        // Reading a field through null ends the run with nothing printed, and no exception reaches
        // the test.
        assertEquals("", run("Main", main("Shape s = null;\nint n = s.sides;"), "Shape", SHAPE));
        // Half calls area(), which only Named declares; Whole gives 3, so 3 * 2 + 3 = 9.
        assertEquals("9\n", run("Main", main("Half h = new Whole();\nSystem.out.println(h.two() + h.area());"), "Named", "public interface Named { int area(); }\n",
            "Half", "public abstract class Half implements Named { public int two() { return area() * 2; } }\n", "Whole", "public class Whole extends Half { public int area() { return 3; } }\n"));
    }

    /** switch compiles to a table for close cases and to value/label pairs for sparse ones; labels name constants (-H, a char K). */
    @Test
    public void switchTableAndSparse() throws Exception {
        // Cases 1, 2 and 4 are close. 3 falls in the gap and 0 and 5 lie outside, and all three
        // give "other".
        String table = "static String table(int i) { switch (i) { case 1: return \"one\"; case 2: return \"two\"; case 4: return \"four\"; } return \"other\"; }\n";
        // -H is -100 and K is the char 'k'. sparse('k') widens the char to the int case, and 8 has
        // no label so it reaches default.
        String sparse = "static final int H = 100;\nstatic final char K = 'k';\n"
            + "static String sparse(int i) { switch (i) { case -H: return \"minus\"; case K: return \"k\"; case 7: return \"seven\"; case 1000: return \"big\"; default: return \"none\"; } }\n";
        assertEquals("other one two other four other\nminus seven big none k\n", run("Main", "public class Main {\n" + table + sparse
            + " public static void main(String[] args) {\n"
            + "System.out.println(table(0) + \" \" + table(1) + \" \" + table(2) + \" \" + table(3) + \" \" + table(4) + \" \" + table(5));\n"
            + "System.out.println(sparse(-100) + \" \" + sparse(7) + \" \" + sparse(1000) + \" \" + sparse(8) + \" \" + sparse('k'));\n }\n}\n"));
    }

    /** (byte)/(char)/(short) narrow a copy, c ? aChar : 0 is a char, calls pass long and double arguments beside ints; NaN is not < 1; folded doubles stay double. */
    @Test
    public void narrowingAndWideArguments() throws Exception {
        // (byte) 200 is -56 while i stays 200. (char) 65601 is 65601 - 65536 = 65, 'A'. (short)
        // 70000 is 4464. (i > 0 ? c : 0) prints 'A' because the result is a char. mix is 1 +
        // 10000000000 + 2 + 3. NaN < 1 is false.
        assertEquals("-56 200 A 4464A\n10000000006 1.5\nfalse 0.30000000000000004 0.19999999999999998 1.75 -0.0\n", run("Main", "public class Main {\n"
            + " static long mix(int a, long b, double c, int d) { return a + b + (long) c + d; }\n"
            + " double avg(double x, double y) { return (x + y) / 2; }\n"
            + " public static void main(String[] args) {\n"
            + "int i = 200;\nbyte b = (byte) i;\nint k = 65601;\nchar c = (char) k;\nint m = 70000;\nshort s = (short) m;\n"
            + "System.out.println(b + \" \" + i + \" \" + c + \" \" + s + (i > 0 ? c : 0));\n"
            + "System.out.println(mix(1, 10000000000L, 2.5, 3) + \" \" + new Main().avg(1.0, 2.0));\n"
            + "float n = 0.0f / 0.0f;\nSystem.out.println((n < 1.0f) + \" \" + (0.1d + 0.2d) + \" \" + (-0.1d + 0.3d) + \" \" + (1.5f + 0.25d) + \" \" + -0.0f);\n }\n}\n"));
    }

    /** Arrays of every element type keep and give back their values. */
    @Test
    public void arraysOfEveryElementType() throws Exception {
        // (byte) 200 is -56 and (short) 40000 is 40000 - 65536 = -25536. The unset z[0] reads as
        // false.
        assertEquals("true false -56 x -25536 7 8 1.5 2.5 s square\n", run("Main", main(
            "boolean[] z = new boolean[2];\nbyte[] b = new byte[1];\nchar[] c = new char[1];\nshort[] s = new short[1];\n"
            + "int[] i = new int[1];\nlong[] l = new long[1];\nfloat[] f = new float[1];\ndouble[] d = new double[1];\n"
            + "String[] t = new String[1];\nShape[] h = new Shape[1];\n"
            + "z[1] = true;\nb[0] = (byte) 200;\nc[0] = 'x';\ns[0] = (short) 40000;\ni[0] = 7;\nl[0] = 8L;\nf[0] = 1.5f;\nd[0] = 2.5;\nt[0] = \"s\";\nh[0] = new Square();\n"
            + "System.out.println(z[1] + \" \" + z[0] + \" \" + b[0] + \" \" + c[0] + \" \" + s[0] + \" \" + i[0] + \" \" + l[0] + \" \" + f[0] + \" \" + d[0] + \" \" + t[0] + \" \" + h[0].name());"),
            "Shape", SHAPE, "Square", SQUARE));
    }
}
