/*
 * Compiles small programs in a temporary folder with Compiler and FileFinder, then checks either
 * the Jasmin text written to classes/Main.j or the message of the JccCompilerException. compile
 * writes Main.jc3 plus any extra name/text files, so several files and packages are resolved
 * together; error takes the same path and expects it to throw. body wraps statements in a static
 * method f of a class with an int field v, which fixes the source line numbers that the expected
 * messages carry. Code fragments are matched as exact substrings, so local slot numbers and the
 * choice of instruction are part of what is checked.
 */
package jcc3.compiler;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the back half of the compiler rests on, read off the Jasmin text it writes or its errors. */
public class CompilationUnitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles Main.jc3 (and name/text pairs of other files) to Jasmin and returns Main.j. */
    String compile(String main, String... others) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "Main.jc3").toPath(), main.getBytes());
        // others alternates file name and text, so it needs an even length.
        for (int i = 0; i < others.length; i += 2) {
            File f = new File(dir, others[i]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), others[i + 1].getBytes());
        }
        // The constructor runs the whole compilation; output lands under classes/ beside Main.jc3,
        // and FileFinder creates that folder when it is missing.
        new Compiler(new String[] {dir.getPath() + "/Main.jc3"}, new FileFinder(), System.out, Compiler.JASMIN_GENERATOR);
        return new String(Files.readAllBytes(new File(dir, "classes/Main.j").toPath()));
    }

    /** The message of the error a program gives. */
    String error(String main, String... others) throws Exception {
        try {
            compile(main, others);
        } catch (JccCompilerException e) {
            return e.getMessage();
        }
        fail("no error");
        // Never reached, since fail throws; Java still requires a return here.
        return null;
    }

    static String body(String code) {
        return "public class Main {\n  int v;\n  static void f() {\n" + code + "\n  }\n}\n";
    }

    @Test
    public void resolvesLocalsFieldsClassesAndImports() throws Exception {
        String util = "package lib;\npublic class Util {\n  public static int twice(int x) { return x * 2; }\n  private int secret;\n}\n";
        String j = compile("import lib.Util;\npublic class Main {\n  int v;\n  static int s;\n  int w = 0, x = Two.K;\n"
            + "  int g(int v) { return v + this.v + s + Util.twice(lib.Util.twice(Integer.MAX_VALUE)); }\n"
            + "  Inner h() { return new Inner(); }\n}\nclass Inner { int n; }\n"
            + "abstract class Ab implements Ia { }\ninterface Ia { int m(); }\nclass Cb extends Ab { public int m() { return 1; } }\nclass Db extends Cb implements Ia { }\n", "lib/Util.jc3", util, "Two.jc3", "public class Two { public static final int K = 4; }");
        // x's initializer Two.K comes from another file and is folded to its constant 4 in the
        // constructor.
        assertTrue(j, j.contains("aload_0\niconst_4\nputfield Main/x I\n"));
        // The parameter v in slot 1 hides the field while this.v still reads it, and
        // Integer.MAX_VALUE is loaded with ldc because it is outside the range of sipush.
        assertTrue(j, j.contains("iload_1\naload_0\ngetfield Main/v I\niadd\ngetstatic Main/s I\niadd\nldc 2147483647\n"
            + "invokestatic lib/Util/twice(I)I\ninvokestatic lib/Util/twice(I)I"));
        // Inner, declared in Main.jc3, is emitted as Main$Inner, and Main, which declares no
        // constructor, gets a public no-argument one.
        assertTrue(j, j.contains("new Main$Inner") && j.contains(".method public <init>()V"));
        // a meta class of the unit's own package by its simple name; a package under one already known
        j = compile("public class Main {\n  int f() { return jcc3.ui.simple.X.g(); }\n}\n", "jcc3/ui/simple/X.jc3", "package jcc3.ui.simple;\n"
            + "public class X {\n  public static int g() { SimpleForm s = null; return jcc3.ui.w.U.k(); }\n}\n", "jcc3/ui/w/U.jc3", "package jcc3.ui.w;\npublic class U {\n  public static int k() { return 1; }\n}\n");
        assertTrue(j, j.contains("invokestatic jcc3/ui/simple/X/g()I"));
        assertEquals("Main.jc3:5: cannot find symbol y", error(body("    int x = 1;\n    x = y;")));
        assertEquals("Main.jc3:5: non-static variable v cannot be referenced from a static context", error(body("\n    v = 1;")));
        assertEquals("Main.jc3:4: secret has private access in Util",
            error("import lib.Util;\npublic class Main {\n  void f(Util u) {\n    u.secret = 1;\n  }\n}\n", "lib/Util.jc3", util));
        assertEquals("Main.jc3:4: undefined class Nope", error("public class Main {\n  Nope n;\n}\nclass B implements Nope {\n}\n"));
        // A local in an inner block may not reuse the name of an outer local.
        assertEquals("Main.jc3:5: variable x is already defined", error(body("    int x = 1;\n    { int x = 2; }")));
        assertEquals("Main.jc3:3: class Main already has method f()", error("public class Main {\n  void f() { }\n  void f() { }\n}\n"));
    }

    @Test
    public void widensImplicitlyAndNarrowsOnlyConstantsAndCasts() throws Exception {
        String j = compile("public class Main {\n  static void take(long x) { }\n  static void take(double x) { }\n"
            + "  static void f() {\n    byte b = 100;\n    b += 1;\n    take(b);\n    float f = b;\n    char c = (char) f;\n  }\n}\n");
        // 100 fits in a byte, so the int constant is accepted without a cast; locals start at slot
        // 0 because f is static.
        assertTrue(j, j.contains("bipush 100\nistore_0\n"));
        // b += 1 computes in int and narrows back with i2b, the implicit narrowing of compound
        // assignment.
        assertTrue(j, j.contains("iload_0\niconst_1\niadd\ni2b\nistore_0\n"));
        // Of take(long) and take(double), the byte argument widens to long, the nearer of the two.
        assertTrue(j, j.contains("iload_0\ni2l\ninvokestatic Main/take(J)V\n"));
        assertTrue(j, j.contains("iload_0\ni2f\nfstore_1\n.line 9\nfload_1\nf2i\ni2c\nistore_2\n"));
        // 200 is outside byte range, so only a cast could narrow it.
        assertEquals("Main.jc3:5: incompatible types, byte required, but int found", error(body("\n    byte c = 200;")));
        assertEquals("Main.jc3:5: incompatible types, int required, but long found", error(body("\n    int x = 1L;")));
        assertEquals("Main.jc3:5: incompatible types, String required, but int found", error(body("\n    String s = 1;")));
        assertEquals("Main.jc3:5: inconvertible types, bool cannot be cast to int", error(body("\n    int x = (int) true;")));
    }

    @Test
    public void foldsConstantExpressions() throws Exception {
        String j = compile("public class Main {\n  static final int H = -0x10;\n  static final long L = -5L;\n  static final int M = -2147483648, N = - -2147483648;\n  static final double W = 1;\n  static final long Y = 'b';\n"
            + "  static final long BIG = 1000000L * 1000000L;\n  static final int K = H * 2 + 1;\n  static final String S = \"a\" + \"b\";\n"
            + "  static final boolean B = true;\n  static String f() { return S + K; }\n  static long z() { return 1L % 0L; }\n}\n");
        // Expected values: -0x10 is -16, H * 2 + 1 is -31, - -2147483648 wraps back to -2147483648
        // in int, 'b' widens to 98, and 1000000L * 1000000L stays exact in long.
        for (String field : new String[] {"H I = -16", "L J = -5", "M I = -2147483648", "N I = -2147483648", "W D = 1.0", "Y J = 98", "BIG J = 1000000000000", "K I = -31", "S Ljava/lang/String; = \"ab\""})
            assertTrue(field, j.contains(".field public static final " + field + "\n"));
        // In f, S and K are both inlined as constants, so the concatenation starts from ldc "ab"
        // and pushes -31 with bipush.
        assertTrue(j, j.contains("ldc \"ab\"\nbipush -31\n"));
        // 1L % 0L is not folded, which leaves the division by zero to throw at run time.
        assertTrue(j, j.contains("lconst_1\nlconst_0\nlrem\n"));
        // B's .field line carries no value; it is set in the static initializer with iconst_1 and
        // putstatic instead.
        assertTrue(j, j.contains(".field public static final B Z\n") && j.contains("iconst_1\nputstatic Main/B Z\n"));
    }

    @Test
    public void propertiesCallTheirGetAndSetMethods() throws Exception {
        String j = compile("public class Main {\n  int n;\n  int size.get() { return n; }\n  void size.set(int v) { n = v; }\n"
            + "  int ro.get() { return 1; }\n  void f(Main m) {\n    m.size = 3;\n    size += ro;\n  }\n}\n");
        // Writing m.size calls the setter size(I)V with the receiver already on the stack.
        assertTrue(j, j.contains("aload_1\niconst_3\ninvokevirtual Main/size(I)V\n"));
        // size += ro duplicates this, calls the getter, adds the result of ro's getter and calls
        // the setter.
        assertTrue(j, j.contains("aload_0\ndup\ninvokevirtual Main/size()I\naload_0\ninvokevirtual Main/ro()I\niadd\ninvokevirtual Main/size(I)V\n"));
        j = compile("public class Main extends B {\n  int n.get() { return super.n + 1; }\n  void n.set(int v) { super.n += v; }\n}\n"
            + "class B {\n  int n.get() { return 1; }\n  void n.set(int v) { }\n}\n");
        // super.n reaches B's accessors through invokespecial, and B is emitted as Main$B.
        assertTrue(j, j.contains("aload_0\ninvokespecial Main$B/n()I\niconst_1\n")
            && j.contains("aload_0\ndup\ninvokespecial Main$B/n()I\niload_1\niadd\ninvokespecial Main$B/n(I)V\n"));
        // ro has only a getter, so assigning to it is an error on its line, 7.
        assertEquals("Main.jc3:7: property ro cannot be written",
            error("public class Main {\n  int ro.get() { return 1; }\n  void f() {\n\n\n\n    ro = 2;\n  }\n}\n"));
    }

    @Test
    public void operatorMethodsAndStringConcatenation() throws Exception {
        String vec = "public class Main {\n  Main operator + (Main o) { int k = 2 * 3; return o; }\n  String f(Main a, Main b, int k) {\n    a = a + b;\n    return \"n\" + k + a;\n  }\n}\n";
        String j = compile(vec);
        // The operator method's locals are this in slot 0, o in 1 and k in 2; 2 * 3 folds to 6.
        assertTrue(j, j.contains("bipush 6\nistore_2\n"));
        // a + b on Main values becomes a call to operator$plus, the method that operator +
        // compiles to.
        assertTrue(j, j.contains("aload_1\naload_2\ninvokevirtual Main/operator$plus(LMain;)LMain;\nastore_1\n"));
        // Each non-String operand is turned into a String with valueOf and joined with concat.
        assertTrue(j, j.contains("ldc \"n\"\niload_3\ninvokestatic java/lang/String/valueOf(I)Ljava/lang/String;\n"
            + "invokevirtual java/lang/String/concat(Ljava/lang/String;)Ljava/lang/String;\naload_1\n"
            + "invokestatic java/lang/String/valueOf(Ljava/lang/Object;)Ljava/lang/String;\n"));
        // With no operator - declared, the call to operator$minus fails to resolve.
        assertEquals("Main.jc3:4: cannot find method operator$minus(Main)", error(vec.replace("a + b", "a - b")));
        assertEquals("Main.jc3:5: operator + cannot be applied to bool, int", error(body("\n    int x = true + 1;")));
    }

    /** A function type keeps its method when copied with another array depth, and prints as it. */
    @Test
    public void functionTypeCopiesAndPrints() {
        TypeSpecifier f = new TypeSpecifier(new MethodDescription("f", TypeSpecifier.TYPE_INT, new TypeSpecifier[] {TypeSpecifier.TYPE_LONG}), 0);
        TypeSpecifier array = new TypeSpecifier(f, 1);
        // Copying back to depth 0 must give an equal type with the same hash, so both forms behave
        // as one key.
        assertTrue(f.equals(new TypeSpecifier(array, 0)) && f.hashCode() == new TypeSpecifier(array, 0).hashCode());
        assertEquals("f(long)[]", array.toString());
    }

    @Test
    public void checksStatements() throws Exception {
        // Only the if branch returns, so control can fall off the end of f.
        assertEquals("Main.jc3:4: missing return statement", error("public class Main {\n  int f(int x) {\n    if (x > 0) return 1;\n  }\n}\n"));
        assertEquals("Main.jc3:5: unreachable statement", error(body("    while (true) { }\n    int x = 1;")));
        assertEquals("Main.jc3:5: break outside switch or loop", error(body("\n    break;")));
        assertEquals("Main.jc3:5: duplicate case label", error(body("    switch (1) {\n    case 1: case 1: }")));
        assertEquals("Main.jc3:5: cannot return a value from method whose result type is void", error(body("\n    return 1;")));
        assertEquals("Main.jc3:5: syntax error at ';'", error(body("\n    int x = ;")));
        assertEquals("Main.jc3:5: not a statement", error(body("\n    v + 1;")));
    }
}
