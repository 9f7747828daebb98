/*
 * Parses jc3 source with the JJTree-built Jcc3Parser and checks the tree by printing nodes in a
 * compact bracket form. dump renders a node as its str or kind name, then #num and /num2 when
 * nonzero, then its children in brackets, so one expected string pins a whole subtree, its literal
 * text and its flag fields at once. body and expr wrap a fragment in a class and a method and cut
 * the wrapping nodes off the printout, while child walks to a node by child indices. The tests
 * cover a resource file with every construct, modifier bits, property and operator methods,
 * precedence, statement shapes, literals, error positions and first-token tracking.
 */
package jcc3.parser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class Jcc3ParserTest {

    static ASTCompilationUnit parse(InputStream in) throws ParseException {
        // CompilationUnit parses the whole stream and returns the root of the tree.
        return new Jcc3Parser(in).CompilationUnit();
    }

    static ASTCompilationUnit parse(String src) throws ParseException {
        return parse(new ByteArrayInputStream(src.getBytes()));
    }

    static SimpleNode child(Node n, int... path) {
        // Each index picks a child of the node reached so far, so child(unit, 0, 1) is the second
        // child of the first top-level declaration.
        for (int i : path)
            n = n.jjtGetChild(i);
        return (SimpleNode) n;
    }

    /** Node text: str if set, else the kind name, then #num, /num2 and [children]. */
    static String dump(Node n) {
        SimpleNode s = (SimpleNode) n;
        // A node with str set prints only that text, which is how identifiers, literals and
        // operator names appear in the expected strings.
        StringBuilder b = new StringBuilder(s.str != null ? s.str : Jcc3ParserTreeConstants.jjtNodeName[s.getId()]);
        // Zero flags are left out, so a plain node prints with no #.
        if (s.num != 0)
            b.append('#').append(s.num);
        if (s.num2 != 0)
            b.append('/').append(s.num2);
        for (int i = 0; i < s.jjtGetNumChildren(); i++)
            b.append(i == 0 ? "[" : " ").append(dump(s.jjtGetChild(i))).append(i == s.jjtGetNumChildren() - 1 ? "]" : "");
        return b.toString();
    }

    /** The statements of method m's body in a class holding it. */
    static String body(String statements) throws ParseException {
        // Path: the unit's first child is class A, its second child is the class body, that body's
        // first member is m, and m's third child is its CodeBlock after the type and declarator.
        SimpleNode block = child(parse("class A { void m() {\n" + statements + "\n} }"), 0, 1, 0, 2);
        String s = dump(block);
        // Strips CodeBlock[ and the closing ], leaving the statements separated by spaces.
        return s.substring("CodeBlock[".length(), s.length() - 1);
    }

    static String expr(String e) throws ParseException {
        String s = body("x = " + e + ";");
        // x = e; prints as StatementExpression[AssignNode[x Assign E]], so cutting that prefix and
        // the last two brackets leaves E; for a + b that is AdditiveNode[a Plus b].
        return s.substring("StatementExpression[AssignNode[x Assign ".length(), s.length() - 2);
    }

    static void collect(SimpleNode n, Set<String> names) {
        names.add(Jcc3ParserTreeConstants.jjtNodeName[n.getId()]);
        // Every node must record its first token and be the parent of each of its children.
        assertNotNull(dump(n), n.jjtGetFirstToken());
        for (int i = 0; i < n.jjtGetNumChildren(); i++) {
            assertSame(n, n.jjtGetChild(i).jjtGetParent());
            collect(child(n, i), names);
        }
    }

    @Test
    public void parsesEveryConstruct() throws Exception {
        ASTCompilationUnit unit = parse(getClass().getResourceAsStream("/jc3/Everything.jc3"));
        // the checked-in constants are compiled, not JJTree's own numbering
        assertEquals(Jcc3ParserTreeConstants.JJTCOMPILATIONUNIT, unit.getId());
        assertEquals(3, unit.getId());
        Set<String> names = new TreeSet<>();
        collect(unit, names);
        Set<String> all = new TreeSet<>(Arrays.asList(Jcc3ParserTreeConstants.jjtNodeName));
        // names must equal what remains exactly: each other node kind occurs somewhere in
        // Everything.jc3, and none of these excluded ones is recorded.
        all.removeAll(Arrays.asList("void", "ASTPlus", "ASTMinus", "ASTMul", "ASTDiv", "ASTRem", "CastLookahead", "SubType"));
        assertEquals(all, names);

        assertEquals("Package[demo app]", dump(unit.jjtGetChild(0)));
        assertEquals("Import[java util Hashtable]", dump(unit.jjtGetChild(1)));
        assertEquals("ImportAll[java util]", dump(unit.jjtGetChild(2)));
        SimpleNode cls = child(unit, 3);
        assertTrue(cls instanceof ASTClassDeclaration);
        // Class flags use the same bits that modifierAndClassBits checks, num for modifiers and
        // num2 for the class shape.
        assertEquals(1 | 16, cls.num);
        assertEquals(1 | 4 | 8, cls.num2);
        assertEquals(7, cls.jjtGetFirstToken().beginLine);
        assertEquals("Everything", child(cls, 0).str);
        assertEquals("ClassExtends[ClassName[Base]]", dump(cls.jjtGetChild(1)));
        assertEquals("ClassImplements[ClassName[Runnable] ClassName[demo Shape]]", dump(cls.jjtGetChild(2)));
        SimpleNode members = child(cls, 3);
        assertTrue(members instanceof ASTClassBody);
        // The initializer keeps its literal text 0x1F and the nesting of * under +.
        assertEquals("FieldDeclaration#19[TypeSpecifier[PrimitiveType[IntNode]] VariableDeclarator[MAX AdditiveNode[0x1F Plus MultiplicativeNode[2 Mul 3]]]]",
                dump(members.jjtGetChild(0)));
        assertEquals("FieldDeclaration#4[TypeSpecifier[PrimitiveType[FloatNode]] VariableDeclarator[f 1.5f] VariableDeclarator[g 2e3] VariableDeclarator[h 1d]]",
                dump(members.jjtGetChild(2)));
        assertEquals("VariableDeclarator[arr ArrayInitializer[1 2 3]]", dump(members.jjtGetChild(8).jjtGetChild(1)));
        assertEquals("VariableDeclarator[grid NewArray[TypeSpecifier[PrimitiveType[IntNode]] ArrayDimsAndInits[2 TypeArraySuffix]]]",
                dump(members.jjtGetChild(9).jjtGetChild(1)));
        assertEquals("StaticCode[CodeBlock[StatementExpression[AssignNode[by Assign 1]]]]", dump(members.jjtGetChild(12)));
        assertEquals("ConstructorDeclaration#1[MethodDeclarator[Everything FormalParameters[FormalParameter[TypeSpecifier[PrimitiveType[IntNode]] a]]"
                + " ThrownExceptions[TypeSpecifier[ClassName[Exception]] TypeSpecifier[ClassName[demo Oops]]]]"
                + " CodeBlock[StatementExpression[CallNode[Super Arguments[a]]] StatementExpression[AssignNode[MemberAccessNode[This f] Assign a]]]]",
                dump(members.jjtGetChild(13)));
        assertEquals("CodeBlock[StatementExpression[CallNode[This Arguments[0]]]]", dump(members.jjtGetChild(14).jjtGetChild(1)));
        assertEquals("MethodDeclarator#2[size FormalParameters ThrownExceptions]", dump(members.jjtGetChild(15).jjtGetChild(1)));
        // The first 18 characters are MethodDeclarator#4, so only the flag is checked.
        assertEquals("MethodDeclarator#4", dump(members.jjtGetChild(16).jjtGetChild(1)).substring(0, 18));
        Class<?>[] ops = { ASTPlus.class, ASTMinus.class, ASTMul.class, ASTDiv.class, ASTRem.class };
        for (int i = 0; i < 5; i++) {
            // Members 17 to 21 are the five operator declarations, in the order +, -, *, /, %.
            SimpleNode op = child(members, 17 + i);
            assertTrue(op instanceof ASTOperatorDeclaration);
            assertEquals(3, op.jjtGetNumChildren());
            assertTrue(op.jjtGetChild(1) instanceof ASTOperatorDeclarator);
            assertTrue(ops[i].isInstance(op.jjtGetChild(1).jjtGetChild(0)));
            // Each operator takes exactly one parameter.
            assertEquals(1, op.jjtGetChild(1).jjtGetChild(1).jjtGetNumChildren());
        }
        // The third child of member 22 is its method body, whose statements are checked by index.
        SimpleNode run = child(members, 22, 2);
        assertEquals("FieldDeclaration[TypeSpecifier[PrimitiveType[IntNode]] VariableDeclarator[i 0] VariableDeclarator[j]]", dump(run.jjtGetChild(0)));
        // num 16 on a local is the final bit seen in modifierAndClassBits, and -5 stays a
        // UnaryMinus over 5 rather than a negative literal.
        assertEquals("FieldDeclaration#16[TypeSpecifier[PrimitiveType[IntNode]] VariableDeclarator[k UnaryMinus[5]]]", dump(run.jjtGetChild(1)));
        // A qualified name followed by calls nests left to right, one MemberAccessNode per dot.
        assertEquals("StatementExpression[AssignNode[s Assign MemberAccessNode[MemberAccessNode[MemberAccessNode[MemberAccessNode[java lang] Integer]"
                + " CallNode[toString Arguments[x]]] CallNode[trim Arguments]]]]", dump(run.jjtGetChild(27)));
        assertEquals("StatementExpression[MemberAccessNode[Super CallNode[run Arguments]]]", dump(run.jjtGetChild(28)));
        assertEquals("FieldDeclaration[TypeSpecifier[PrimitiveType[FloatNode] TypeArraySuffix] VariableDeclarator[fa NewArray[TypeSpecifier[PrimitiveType[FloatNode]]"
                + " ArrayDimsAndInits[TypeArraySuffix ArrayInitializer[1.5f 2]]]]]", dump(run.jjtGetChild(30)));
        SimpleNode iface = child(unit, 4);
        // 32 also marks abstract class C in modifierAndClassBits, and 2 | 4 is the num2 of
        // interface D extends E there.
        assertEquals(32, iface.num);
        assertEquals(2 | 4, iface.num2);
        assertEquals("MethodDeclaration[TypeSpecifier[PrimitiveType[IntNode]] MethodDeclarator[area FormalParameters ThrownExceptions]]",
                dump(iface.jjtGetChild(2).jjtGetChild(0)));
    }

    @Test
    public void modifierAndClassBits() throws Exception {
        ASTCompilationUnit unit = parse("public class A { public static int a; protected final int b; private void c() {}"
                + " abstract void d(); public A() {} private static A operator * (A x) { return x; } }"
                + " private final class B {} abstract class C implements I {} interface D extends E {} class F extends G implements H, I {}");
        SimpleNode a = child(unit, 0), members = child(a, 1);
        assertEquals(1, a.num);
        assertEquals(1, a.num2);
        // Expected num per member, in order: public static a, protected final b, private c,
        // abstract d, the public constructor and the private static operator; the last, 8 | 2, is
        // private's 8 from the third row plus static's 2 from the first.
        int[] bits = { 1 | 2, 4 | 16, 8, 32, 1, 8 | 2 };
        for (int i = 0; i < bits.length; i++)
            assertEquals(i + "", bits[i], child(members, i).num);
        // The abstract method has no body, only its type and its declarator.
        assertEquals(2, child(members, 3).jjtGetNumChildren());
        assertEquals(8 | 16, child(unit, 1).num);
        // num2 for each top-level type A to F; an extends or implements clause adds a child before
        // the body, which bodyAt tracks: F has both, so its body is child 3.
        int[] num2 = { 1, 1, 1 | 8, 2 | 4, 1 | 4 | 8 };
        int[] bodyAt = { 1, 1, 2, 2, 3 };
        for (int i = 0; i < num2.length; i++) {
            assertEquals(num2[i], child(unit, i).num2);
            assertTrue(child(unit, i, bodyAt[i]) instanceof ASTClassBody);
        }
        assertEquals(32, child(unit, 2).num);
        assertEquals("ClassImplements[ClassName[H] ClassName[I]]", dump(child(unit, 4, 2)));
    }

    @Test
    public void propertyMethods() throws Exception {
        SimpleNode members = child(parse("class A { int size.get() { return 1; } void size.set(int v) {} int get() { return 0; } }"), 0, 1);
        // A get accessor sets num to 2 and a set accessor sets 4, while a plain method named get
        // keeps 0.
        assertEquals("MethodDeclarator#2[size FormalParameters ThrownExceptions]", dump(child(members, 0, 1)));
        assertEquals("MethodDeclarator#4[size FormalParameters[FormalParameter[TypeSpecifier[PrimitiveType[IntNode]] v]] ThrownExceptions]",
                dump(child(members, 1, 1)));
        assertEquals(0, child(members, 2, 1).num);
        // The set accessor's return type is void, as written.
        assertEquals("TypeSpecifier[PrimitiveType[VoidNode]]", dump(child(members, 1, 0)));
        try {
            parse("class A {\n int size.got() { return 1; } }");
            fail();
        } catch (ParseException e) {
            assertEquals("property accessor must be get or set at line 2, column 11.", e.getMessage());
        }
    }

    @Test
    public void nestingAndAssociativity() throws Exception {
        // Operators of the same level group to the left: a + b - c is (a + b) - c.
        assertEquals("AdditiveNode[AdditiveNode[a Plus b] Minus c]", expr("a + b - c"));
        assertEquals("AdditiveNode[a Plus MultiplicativeNode[MultiplicativeNode[b Mul c] Rem d]]", expr("a + b * c % d"));
        assertEquals("MultiplicativeNode[AdditiveNode[a Plus b] Div c]", expr("(a + b) / c"));
        // Assignment groups to the right, and the compound operator prints as PlusAssign.
        assertEquals("AssignNode[a PlusAssign AssignNode[b Assign c]]", expr("a += b = c"));
        // && binds tighter than ||, and the second conditional nests in the else part of the
        // first.
        assertEquals("ConditionalExpressionNode[OrNode[a AndNode[b c]] 1 ConditionalExpressionNode[d 2 3]]", expr("a || b && c ? 1 : d ? 2 : 3"));
        // Among the bitwise operators, & binds over ^, which binds over |.
        assertEquals("InclusiveOrNode[a ExclusiveOrNode[b BitAndNode[c d]]]", expr("a | b ^ c & d"));
        assertEquals("EqualityNode[EqualityNode[a Equals b] NotEquals InstanceOfNode[c TypeSpecifier[ClassName[p Q] TypeArraySuffix]]]",
                expr("a == b != c instanceof p.Q[]"));
        assertEquals("RelationalNode[a Less ShiftNode[ShiftNode[b LShift c] RUShift d]]", expr("a < b << c >>> d"));
        assertEquals("AdditiveNode[UnaryMinus[a] Minus NotNode[Tilda UnaryMinus[b]]]", expr("-a - ~-b"));
        // Postfix ++ binds tighter than !, and the index accesses nest left to right.
        assertEquals("NotNode[Not PostfixNode[ElementAccessNode[ElementAccessNode[a 1] i] PlusPlus]]", expr("!a[1][i]++"));
        // (A) before a call and (long) before -1 both parse as casts.
        assertEquals("CastExpression[TypeSpecifier[ClassName[A]] CallNode[f Arguments[CastExpression[TypeSpecifier[PrimitiveType[LongNode]] UnaryMinus[1]]]]]",
                expr("(A) f((long) -1)"));
        // A parenthesized name followed by a binary - is read as a subtraction, not as a cast of
        // -b.
        assertEquals("AdditiveNode[a Minus b]", expr("(a) - b"));
        assertEquals("MemberAccessNode[MemberAccessNode[a b] CallNode[c Arguments[x]]]", expr("a.b.c(x)"));
        assertEquals("MemberAccessNode[CallNode[a Arguments] b]", expr("a().b"));
        assertEquals("MemberAccessNode[ElementAccessNode[MemberAccessNode[Constructor[TypeSpecifier[ClassName[p Q]] Arguments[1 2]] r] 0] s]",
                expr("new p.Q(1, 2).r[0].s"));
        // The given sizes come first in ArrayDimsAndInits, then one TypeArraySuffix for each empty
        // pair.
        assertEquals("NewArray[TypeSpecifier[ClassName[A]] ArrayDimsAndInits[n 2 TypeArraySuffix]]", expr("new A[n][2][]"));
        assertEquals("NewArray[TypeSpecifier[PrimitiveType[IntNode]] ArrayDimsAndInits[TypeArraySuffix TypeArraySuffix ArrayInitializer[ArrayInitializer[1] ArrayInitializer]]]",
                expr("new int[][] { { 1 }, { } }"));
        assertEquals("StatementExpression[PreIncrementExpression[a]] StatementExpression[PreDecrementExpression[b]]"
                + " StatementExpression[PostfixNode[c MinusMinus]]", body("++a; --b; c--;"));
    }

    @Test
    public void statementShapes() throws Exception {
        // The for flag adds 1 for an init part, 2 for a condition and 4 for an update: all three
        // give 7, the condition alone gives 2, and init with update gives 5.
        assertEquals("RegularForStatement#7[FieldDeclaration[TypeSpecifier[PrimitiveType[IntNode]] VariableDeclarator[i 0]] RelationalNode[i Less n]"
                + " StatementExpressionList[StatementExpression[PostfixNode[i PlusPlus]]] VoidStatement]",
                body("for (int i = 0; i < n; i++) ;"));
        assertEquals("RegularForStatement#2[b BreakStatement]", body("for (; b;) break;"));
        assertEquals("RegularForStatement#5[StatementExpressionList[StatementExpression[AssignNode[i Assign 0]]]"
                + " StatementExpressionList[StatementExpression[CallNode[f Arguments]]] CodeBlock[ContinueStatement]]",
                body("for (i = 0; ; f()) { continue; }"));
        assertEquals("ForEachStatement[ForEachVarDeclaration[TypeSpecifier[ClassName[String]] s] v ReturnStatement]", body("for (String s : v) return;"));
        // Two loop variables give an AssocForEachStatement instead of a ForEachStatement.
        assertEquals("AssocForEachStatement[ForEachVarDeclaration[TypeSpecifier[ClassName[K]] k] ForEachVarDeclaration[TypeSpecifier[PrimitiveType[IntNode]] v]"
                + " t ReturnStatement[k]]", body("for (K k, int v : t) return k;"));
        // The else binds to the nearer if.
        assertEquals("IfStatement[a IfStatement[b StatementExpression[CallNode[f Arguments]] StatementExpression[CallNode[g Arguments]]]]",
                body("if (a) if (b) f(); else g();"));
        // default prints as a SwitchLabel with no child, and a case with no statements holds only
        // its label.
        assertEquals("SwitchStatement[x CaseNode[SwitchLabel[1]] CaseNode[SwitchLabel[UnaryMinus[2]] FieldDeclaration[TypeSpecifier[PrimitiveType[IntNode]] VariableDeclarator[y]]"
                + " BreakStatement] CaseNode[SwitchLabel]]", body("switch (x) { case 1: case -2: int y; break; default: }"));
        // A catch without a parameter shows up as the All node.
        assertEquals("TryStatement[CodeBlock FormalParameter[TypeSpecifier[ClassName[E]] e] CodeBlock[ThrowStatement[e]] All CodeBlock]",
                body("try { } catch (E e) { throw e; } catch { }"));
        assertEquals("WhileStatement[a VoidStatement] DoStatement[CodeBlock b]", body("while (a) ; do { } while (b);"));
    }

    @Test
    public void literalText() throws Exception {
        // Literals keep their text as written, including 0XFF and the L suffix.
        assertEquals("CallNode[f Arguments[42 0x1F 0XFF 7L]]", expr("f(42, 0x1F, 0XFF, 7L)"));
        assertEquals("CallNode[f Arguments[1.5 1.5f 2e3 1d .5 3.]]", expr("f(1.5, 1.5f, 2e3, 1d, .5, 3.)"));
        // Path to the call's Arguments: CodeBlock, its StatementExpression, the CallNode, and the
        // CallNode's second child after the name f.
        SimpleNode args = child(parse("class A { void m() { f(7L, 1.5f, 'a', '\\n', \"a\\\"b\", true, false, null, this); } }"), 0, 1, 0, 2, 0, 0, 1);
        Class<?>[] kinds = { ASTIntLiteral.class, ASTFloatLiteral.class, ASTCharLiteral.class, ASTCharLiteral.class, ASTStringLiteral.class,
                ASTBooleanLiteral.class, ASTBooleanLiteral.class, ASTNull.class, ASTThis.class };
        for (int i = 0; i < kinds.length; i++)
            assertTrue(i + "", kinds[i].isInstance(args.jjtGetChild(i)));
        assertEquals("Arguments[7L 1.5f 'a' '\\n' \"a\\\"b\" BooleanLiteral[True] BooleanLiteral[False] Null This]", dump(args));
        // Each BooleanLiteral wraps a True or False node.
        assertTrue(args.jjtGetChild(5).jjtGetChild(0) instanceof ASTTrue);
    }

    @Test
    public void errorsReportTheirLine() throws Exception {
        try {
            parse("class A {\n void m() {\n  int x = ;\n } }");
            fail();
        } catch (ParseException e) {
            assertEquals(3, e.currentToken.next.beginLine);
            assertTrue(e.getMessage(), e.getMessage().contains("line 3, column 11"));
        }
        try {
            parse("class A {\n void m() {\n\n  a + b; } }");
            fail();
        } catch (ParseException e) {
            // The statement a + b starts at column 3, after two spaces.
            assertEquals("not a statement at line 4, column 3.", e.getMessage());
        }
        try {
            parse("class A {\n int #x; }");
            fail();
        } catch (TokenMgrError e) {
            // '#' at column 6 starts no token, so the token manager throws instead of the parser.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Lexical error at line 2, column 6."));
        }
    }

    @Test
    public void nodesStartAtTheirLeftmostToken() throws Exception {
        SimpleNode assign = child(parse("class A { void m() {\n x = 1\n + 2 * 3\n - 4; } }"), 0, 1, 0, 2, 0, 0);
        assertEquals(2, assign.jjtGetFirstToken().beginLine);
        assertEquals(2, child(assign, 2).jjtGetFirstToken().beginLine);
        assertEquals("1", child(assign, 2).jjtGetFirstToken().image);
        assertEquals(3, child(assign, 2, 0, 2).jjtGetFirstToken().beginLine);
        // jjtAddChild stores at its index (replacing, or growing the array), as Compiler's folding needs
        SimpleNode n = new SimpleNode(0);
        // Adding at index 1 first leaves slot 0 empty; then slot 0 is filled and slot 1 replaced,
        // so the count stays 2.
        n.jjtAddChild(assign, 1);
        n.jjtAddChild(child(assign, 0), 0);
        n.jjtAddChild(child(assign, 1), 1);
        assertEquals(2, n.jjtGetNumChildren());
        assertSame(child(assign, 1), n.jjtGetChild(1));
    }
}
