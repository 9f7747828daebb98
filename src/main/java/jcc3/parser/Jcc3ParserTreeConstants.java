/*
 * Numbers every kind of syntax-tree node from 0 to 127 and, through jjtNodeName, gives each number
 * a printable name. The integers and the array are kept in step by position: the name for constant
 * n is jjtNodeName[n], so JJTCLASSBODY (10) maps to "ClassBody". Because interface fields are
 * implicitly public, static and final, each int here is a compile-time constant that Java copies
 * into the classes that read it, so renumbering one also requires recompiling those classes.
 */
package jcc3.parser;

public interface Jcc3ParserTreeConstants
{
  /**
   * Id 0 carries the name "void" in the first slot of jjtNodeName; as with every constant below,
   * its value doubles as the array index of its name.
   */
  public int JJTVOID = 0;
  public int JJTIDENTIFIER = 1;
  public int JJTCLASSNAME = 2;
  public int JJTCOMPILATIONUNIT = 3;
  public int JJTPACKAGE = 4;
  public int JJTIMPORT = 5;
  public int JJTIMPORTALL = 6;
  public int JJTCLASSDECLARATION = 7;
  public int JJTCLASSEXTENDS = 8;
  public int JJTCLASSIMPLEMENTS = 9;
  public int JJTCLASSBODY = 10;
  public int JJTSTATICCODE = 11;
  public int JJTFIELDDECLARATION = 12;
  public int JJTVARIABLEDECLARATOR = 13;
  public int JJTARRAYINITIALIZER = 14;
  public int JJTCONSTRUCTORDECLARATION = 15;
  public int JJTMETHODDECLARATION = 16;
  public int JJTMETHODDECLARATOR = 17;
  public int JJTOPERATORDECLARATION = 18;
  public int JJTOPERATORDECLARATOR = 19;
  /**
   * JJTASTPLUS through JJTASTREM (20 to 24) share operator spellings with JJTPLUS, JJTMINUS,
   * JJTMUL, JJTDIV and JJTREM (72, 73, 75, 76, 77), yet each pair holds distinct ids, so a node
   * numbered with one never compares equal to the other.
   */
  public int JJTASTPLUS = 20;
  public int JJTASTMINUS = 21;
  public int JJTASTMUL = 22;
  public int JJTASTDIV = 23;
  public int JJTASTREM = 24;
  public int JJTFORMALPARAMETERS = 25;
  public int JJTFORMALPARAMETER = 26;
  public int JJTTHROWNEXCEPTIONS = 27;
  public int JJTTYPESPECIFIER = 28;
  public int JJTTYPEARRAYSUFFIX = 29;
  public int JJTPRIMITIVETYPE = 30;
  public int JJTBOOLNODE = 31;
  public int JJTCHARNODE = 32;
  public int JJTBYTENODE = 33;
  public int JJTSHORTNODE = 34;
  public int JJTINTNODE = 35;
  public int JJTLONGNODE = 36;
  public int JJTFLOATNODE = 37;
  public int JJTDOUBLENODE = 38;
  public int JJTVOIDNODE = 39;
  /**
   * JJTASSIGNNODE (40) comes just before the twelve assignment-operator ids 41 to 52, running from
   * Assign to OrAssign.
   */
  public int JJTASSIGNNODE = 40;
  public int JJTASSIGN = 41;
  public int JJTMULASSIGN = 42;
  public int JJTDIVASSIGN = 43;
  public int JJTREMASSIGN = 44;
  public int JJTPLUSASSIGN = 45;
  public int JJTMINUSASSIGN = 46;
  public int JJTLSHIFTASSIGN = 47;
  public int JJTRSIGNEDSHIFTASSIGN = 48;
  public int JJTRUNSIGNEDSHIFTASSIGN = 49;
  public int JJTANDASSIGN = 50;
  public int JJTXORASSIGN = 51;
  public int JJTORASSIGN = 52;
  public int JJTCONDITIONALEXPRESSIONNODE = 53;
  public int JJTORNODE = 54;
  public int JJTANDNODE = 55;
  public int JJTINCLUSIVEORNODE = 56;
  public int JJTEXCLUSIVEORNODE = 57;
  public int JJTBITANDNODE = 58;
  /**
   * Operator ids sit just before a related ...Node id in several runs: Equals and NotEquals (59,
   * 60) before EqualityNode (61), Less through GreaterEqual (63 to 66) before RelationalNode (67),
   * and LShift through RUShift (68 to 70) before ShiftNode (71).
   */
  public int JJTEQUALS = 59;
  public int JJTNOTEQUALS = 60;
  public int JJTEQUALITYNODE = 61;
  public int JJTINSTANCEOFNODE = 62;
  public int JJTLESS = 63;
  public int JJTGREATER = 64;
  public int JJTLESSEQUAL = 65;
  public int JJTGREATEREQUAL = 66;
  public int JJTRELATIONALNODE = 67;
  public int JJTLSHIFT = 68;
  public int JJTRSHIFT = 69;
  public int JJTRUSHIFT = 70;
  public int JJTSHIFTNODE = 71;
  /**
   * Plus and Minus (72, 73) precede AdditiveNode (74), and Mul, Div and Rem (75 to 77) precede
   * MultiplicativeNode (78), following the same run pattern as the comparison and shift ids.
   */
  public int JJTPLUS = 72;
  public int JJTMINUS = 73;
  public int JJTADDITIVENODE = 74;
  public int JJTMUL = 75;
  public int JJTDIV = 76;
  public int JJTREM = 77;
  public int JJTMULTIPLICATIVENODE = 78;
  public int JJTUNARYMINUS = 79;
  public int JJTPREINCREMENTEXPRESSION = 80;
  public int JJTPREDECREMENTEXPRESSION = 81;
  public int JJTTILDA = 82;
  public int JJTNOT = 83;
  public int JJTNOTNODE = 84;
  public int JJTCASTLOOKAHEAD = 85;
  public int JJTPLUSPLUS = 86;
  public int JJTMINUSMINUS = 87;
  public int JJTPOSTFIXNODE = 88;
  public int JJTELEMENTACCESSNODE = 89;
  public int JJTMEMBERACCESSNODE = 90;
  public int JJTCASTEXPRESSION = 91;
  public int JJTCALLNODE = 92;
  /**
   * Literal ids run from IntLiteral (93) to StringLiteral (96), then Null, This and Super (97 to
   * 99); BooleanLiteral (100) comes before True and False (101, 102).
   */
  public int JJTINTLITERAL = 93;
  public int JJTFLOATLITERAL = 94;
  public int JJTCHARLITERAL = 95;
  public int JJTSTRINGLITERAL = 96;
  public int JJTNULL = 97;
  public int JJTTHIS = 98;
  public int JJTSUPER = 99;
  public int JJTBOOLEANLITERAL = 100;
  public int JJTTRUE = 101;
  public int JJTFALSE = 102;
  public int JJTARGUMENTS = 103;
  public int JJTSUBTYPE = 104;
  public int JJTNEWARRAY = 105;
  public int JJTCONSTRUCTOR = 106;
  public int JJTARRAYDIMSANDINITS = 107;
  public int JJTCODEBLOCK = 108;
  public int JJTVOIDSTATEMENT = 109;
  public int JJTSTATEMENTEXPRESSION = 110;
  public int JJTIFSTATEMENT = 111;
  public int JJTWHILESTATEMENT = 112;
  public int JJTDOSTATEMENT = 113;
  public int JJTFOREACHVARDECLARATION = 114;
  public int JJTASSOCFOREACHSTATEMENT = 115;
  public int JJTFOREACHSTATEMENT = 116;
  public int JJTREGULARFORSTATEMENT = 117;
  public int JJTSTATEMENTEXPRESSIONLIST = 118;
  public int JJTBREAKSTATEMENT = 119;
  public int JJTCONTINUESTATEMENT = 120;
  public int JJTRETURNSTATEMENT = 121;
  public int JJTSWITCHSTATEMENT = 122;
  public int JJTCASENODE = 123;
  public int JJTSWITCHLABEL = 124;
  public int JJTTRYSTATEMENT = 125;
  /**
   * JJTALL (126) sits between the try and throw statement ids; JJTTHROWSTATEMENT (127) is the
   * highest id, so jjtNodeName needs exactly 128 entries.
   */
  public int JJTALL = 126;
  public int JJTTHROWSTATEMENT = 127;


  /**
   * Indexed by node id, so entry n must stay at position n: adding a node kind means placing its
   * constant and its name at the same position, otherwise every later name shifts onto the wrong
   * id. The trailing comma after "ThrowStatement" is allowed in a Java array initializer and adds
   * no element.
   */
  public String[] jjtNodeName = {
    "void",
    "Identifier",
    "ClassName",
    "CompilationUnit",
    "Package",
    "Import",
    "ImportAll",
    "ClassDeclaration",
    "ClassExtends",
    "ClassImplements",
    "ClassBody",
    "StaticCode",
    "FieldDeclaration",
    "VariableDeclarator",
    "ArrayInitializer",
    "ConstructorDeclaration",
    "MethodDeclaration",
    "MethodDeclarator",
    "OperatorDeclaration",
    "OperatorDeclarator",
    "ASTPlus",
    "ASTMinus",
    "ASTMul",
    "ASTDiv",
    "ASTRem",
    "FormalParameters",
    "FormalParameter",
    "ThrownExceptions",
    "TypeSpecifier",
    "TypeArraySuffix",
    "PrimitiveType",
    "BoolNode",
    "CharNode",
    "ByteNode",
    "ShortNode",
    "IntNode",
    "LongNode",
    "FloatNode",
    "DoubleNode",
    "VoidNode",
    "AssignNode",
    "Assign",
    "MulAssign",
    "DivAssign",
    "RemAssign",
    "PlusAssign",
    "MinusAssign",
    "LShiftAssign",
    "RSignedShiftAssign",
    "RUnsignedShiftAssign",
    "AndAssign",
    "XorAssign",
    "OrAssign",
    "ConditionalExpressionNode",
    "OrNode",
    "AndNode",
    "InclusiveOrNode",
    "ExclusiveOrNode",
    "BitAndNode",
    "Equals",
    "NotEquals",
    "EqualityNode",
    "InstanceOfNode",
    "Less",
    "Greater",
    "LessEqual",
    "GreaterEqual",
    "RelationalNode",
    "LShift",
    "RShift",
    "RUShift",
    "ShiftNode",
    "Plus",
    "Minus",
    "AdditiveNode",
    "Mul",
    "Div",
    "Rem",
    "MultiplicativeNode",
    "UnaryMinus",
    "PreIncrementExpression",
    "PreDecrementExpression",
    "Tilda",
    "Not",
    "NotNode",
    "CastLookahead",
    "PlusPlus",
    "MinusMinus",
    "PostfixNode",
    "ElementAccessNode",
    "MemberAccessNode",
    "CastExpression",
    "CallNode",
    "IntLiteral",
    "FloatLiteral",
    "CharLiteral",
    "StringLiteral",
    "Null",
    "This",
    "Super",
    "BooleanLiteral",
    "True",
    "False",
    "Arguments",
    "SubType",
    "NewArray",
    "Constructor",
    "ArrayDimsAndInits",
    "CodeBlock",
    "VoidStatement",
    "StatementExpression",
    "IfStatement",
    "WhileStatement",
    "DoStatement",
    "ForEachVarDeclaration",
    "AssocForEachStatement",
    "ForEachStatement",
    "RegularForStatement",
    "StatementExpressionList",
    "BreakStatement",
    "ContinueStatement",
    "ReturnStatement",
    "SwitchStatement",
    "CaseNode",
    "SwitchLabel",
    "TryStatement",
    "All",
    "ThrowStatement",
  };
}
