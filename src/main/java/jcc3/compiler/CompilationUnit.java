/*
 * Generates the code for the classes one parsed source file declares and writes one output file
 * per class. compile hands each class declaration to compileClass, which creates a
 * BytecodeGenerator, emits the field initializers and static blocks, then the constructors,
 * methods and operators, and writes the result through Compiler.resourceFinder. Statements go
 * through statement, expressions through expr, conditions through branch, and assignments through
 * lvalue, lvalueLoad and lvalueStore, which agree on what each one leaves on the operand stack.
 * These share per-class and per-method state: the generator, the current class and method, the
 * generator target, the static flag, the stack of local scopes, the stack of break and continue
 * targets, and a cache of expression types. The constructor does not set log or fill
 * htUnitClasses, and compile reads both, so the caller has to set them first.
 */
package jcc3.compiler;

import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import jcc3.common.BytecodeGenerator;
import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.parser.*;

/**
* One source file: the classes it declares and the back half of the compiler, which turns
* their members into code through a BytecodeGenerator.
*/
public class CompilationUnit
{
	/**
	* Operator kinds of binary and compound assignment expressions.
	*/
	static final int OP_PLUS = 1, OP_MINUS = 2, OP_MUL = 3, OP_DIV = 4, OP_REM = 5,
		OP_SHL = 6, OP_SHR = 7, OP_USHR = 8, OP_AND = 9, OP_OR = 10, OP_XOR = 11;
	/**
	 * Indexed by the OP_* kinds. Index 0 is unused, so OP_PLUS (1) maps to "+". binary and
	 * badOperands use it to build error messages.
	 */
	static final String[] OP_SYMBOLS = {"", "+", "-", "*", "/", "%", "<<", ">>", ">>>", "&", "|", "^"};
	/**
	* Names of the methods that implement +, -, *, / and % for a class (see Compiler.secondPass).
	*/
	static final String[] OP_METHODS = {"", "operator$plus", "operator$minus", "operator$mul", "operator$div", "operator$rem"};
	/**
	* Comparison kinds; the negation of a kind k is 5 - k.
	*/
	static final int CMP_EQ = 0, CMP_LT = 1, CMP_LE = 2, CMP_GT = 3, CMP_GE = 4, CMP_NE = 5;
	/**
	* Kinds of assignable places, see lvalue().
	*/
	static final int LV_LOCAL = 1, LV_STATIC = 2, LV_FIELD = 3, LV_ARRAY = 4, LV_PROPERTY = 5;

	/**
	* Path of the source file, used in messages.
	*/
	public String unitPath;
	/**
	* The parsed tree of the file.
	*/
	public ASTCompilationUnit unit;
	/**
	* Package of the file, '/' separated, "" for the root package.
	*/
	public String packageName;
	Package pack;
	/**
	* Short class names brought in by imports, mapped to their full names.
	*/
	public Hashtable htClassAliases;
	/**
	* Classes declared in this file, by the name written in the declaration.
	*/
	public Hashtable htUnitClasses;
	/**
	* Where the progress of the compilation is logged.
	*/
	public PrintStream log;
	/**
	 * Resolves class names to descriptions and loads them. This unit is passed on every lookup.
	 */
	ClassStore classStore;

	// state of the class and the method being generated
	BytecodeGenerator gen;
	/**
	 * Class whose code is being generated. Its field table resolves simple names that are not
	 * locals.
	 */
	ClassDescription curClass;
	/**
	 * Null while field initializers and static blocks are generated. A return there is treated as
	 * void, and fieldLvalue allows assignments to final fields there.
	 */
	MethodDescription curMethod;
	/**
	 * Generator target that statements pass to every gen call. Expressions take it as their t
	 * parameter, and TARGET_NONE computes types without emitting code.
	 */
	int target;
	/**
	 * True in static methods and static initializers. It rejects this, super and instance members.
	 */
	boolean bStatic;
	/**
	 * Line of the last line marker emitted. startCode resets it to -1, so the first statement of
	 * each code target always gets a marker.
	 */
	int lastLine;
	/**
	* Scopes of local variables, innermost last: name -> Object[] {TypeSpecifier, Integer slot, Boolean final}.
	*/
	Vector vScopes;
	/**
	* Enclosing loops and switches, innermost last: Object[] {break label, continue label or null, boolean[] broken}.
	*/
	Vector vJumps;
	/**
	* Types of the expressions already seen, so that a type is worked out only once.
	*/
	Hashtable htTypes;

	/**
	 * Stores only the path, the tree and the class store, and creates empty tables for aliases,
	 * unit classes and cached types.
	 */
	public CompilationUnit(String unitPath, ASTCompilationUnit unit, ClassStore classStore)
	{
		this.unitPath = unitPath;
		this.unit = unit;
		this.classStore = classStore;
		htClassAliases = new Hashtable();
		htUnitClasses = new Hashtable();
		htTypes = new Hashtable();
	}

	/**
	* Unescapes the text of a char or string literal (without its quotes).
	* @param s
	* literal text
	* @return String
	* the characters the text stands for
	* @exception IllegalArgumentException
	* on an invalid escape sequence
	*/
	public static String parseString(String s)
	{
		// Characters outside escapes are copied unchanged. Each escape adds exactly one character
		// to buf.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if(c != '\\') {
				buf.append(c);
				continue;
			}
			// A trailing lone backslash has nothing to escape, so it is rejected.
			if(++i >= s.length())
				throw new IllegalArgumentException(s);
			c = s.charAt(i);
			switch(c) {
			case 'n': buf.append('\n'); break;
			case 't': buf.append('\t'); break;
			case 'b': buf.append('\b'); break;
			case 'r': buf.append('\r'); break;
			case 'f': buf.append('\f'); break;
			case '\'': buf.append('\''); break;
			case '"': buf.append('"'); break;
			case '\\': buf.append('\\'); break;
			case 'u':
				if(i + 4 >= s.length())
					throw new IllegalArgumentException(s);
				try {
					buf.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
				}
				catch(NumberFormatException e) {
					throw new IllegalArgumentException(s);
				}
				// Skips the four digits. The for loop's i++ then moves past the last one.
				i += 4;
				break;
			default:
				// octal escape: up to three digits, at most \377
				if(c < '0' || c > '7')
					throw new IllegalArgumentException(s);
				// Reads octal digits while there are at most three and the value stays at or below
				// 0377. For \477 it reads 4 and 7 (value 39), then stops because 39*8+7 = 319
				// exceeds 255, so the last 7 stays a plain character.
				int val = 0, n = 0;
				while(i < s.length() && n < 3 && s.charAt(i) >= '0' && s.charAt(i) <= '7' && val * 8 + (s.charAt(i) - '0') <= 0377) {
					val = val * 8 + (s.charAt(i) - '0');
					i++;
					n++;
				}
				// The while loop leaves i one past the last digit. Stepping back compensates for
				// the for loop's increment.
				i--;
				buf.append((char)val);
			}
		}
		return buf.toString();
	}

	/**
	* Generates the code of every class this unit declared and writes each one to
	* rootPath/classes/fullName.ext through the resource finder.
	* @exception Exception
	* on the first compilation error
	*/
	public void compile()
		throws Exception
	{
		// Only class declaration children are compiled. Other top-level nodes are skipped.
		for(int i = 0; i < unit.jjtGetNumChildren(); i++) {
			SimpleNode node = (SimpleNode)unit.jjtGetChild(i);
			if(!(node instanceof ASTClassDeclaration))
				continue;
			// The class name is the first child's text. It must match the key under which the
			// description was put into htUnitClasses, or desc is null.
			ClassDescription desc = (ClassDescription)htUnitClasses.get(((SimpleNode)node.jjtGetChild(0)).str);
			// the body is the last child, after the optional extends and implements clauses
			compileClass(desc, (SimpleNode)node.jjtGetChild(node.jjtGetNumChildren() - 1));
		}
	}

	/**
	* Generates one class: initializers first, then constructors, methods and operators.
	*/
	final void compileClass(ClassDescription desc, SimpleNode body)
		throws Exception
	{
		// A new generator is made for each class, and all code generated for that class goes into
		// it.
		curClass = desc;
		if(Compiler.generatorType == Compiler.JASMIN_GENERATOR)
			gen = new JasminBytecodeGenerator(desc);
		else
			gen = new JccBytecodeGenerator(desc);

		// Instance initializer code is copied into every constructor, so its locals must lie
		// above the parameters of all of them.
		int maxArgs = 0;
		// Counts parameter words, not parameters, because size gives 2 for long and double.
		// Constructors (int, long) and (String) need 3 and 1 words, so maxArgs is 3.
		for(int i = 0; i < body.jjtGetNumChildren(); i++) {
			SimpleNode member = child(body, i);
			if(member instanceof ASTConstructorDeclaration) {
				TypeSpecifier[] args = parseArguments(child(member, 0));
				int n = 0;
				for(int j = 0; j < args.length; j++)
					n += size(args[j]);
				if(n > maxArgs)
					maxArgs = n;
			}
		}
		// The reserved slots are typed int whatever the real parameter types are. They only push
		// the initializer's own locals above the words any constructor's parameters take.
		for(int i = 0; i < maxArgs; i++)
			gen.addLocal(TypeSpecifier.TYPE_INT, BytecodeGenerator.TARGET_INITIALIZER);

		// field initializers and static blocks, in source order
		curMethod = null;
		for(int i = 0; i < body.jjtGetNumChildren(); i++) {
			SimpleNode member = child(body, i);
			if(member instanceof ASTFieldDeclaration) {
				for(int j = 1; j < member.jjtGetNumChildren(); j++) {
					SimpleNode declarator = child(member, j);
					// A declarator with one child has no initializer, and no code is emitted for
					// it.
					if(declarator.jjtGetNumChildren() < 2)
						continue;
					FieldDescription field = (FieldDescription)desc.htFields.get(child(declarator, 0).str);
					// Constant fields are skipped because readField pushes field.constant wherever
					// they are read.
					if(field.isConstant())
						continue;
					// startCode runs for each declarator, so it gets fresh scopes and its line
					// marker is emitted again. Static fields go to the static initializer,
					// instance fields to the code copied into constructors.
					startCode(field.isStatic() ? BytecodeGenerator.TARGET_STATIC : BytecodeGenerator.TARGET_INITIALIZER, field.isStatic());
					line(declarator);
					// For an instance field, this must be under the value, because setField
					// consumes the object and the value.
					if(!field.isStatic())
						gen.aload(0, target);
					exprConv(child(declarator, 1), field.type, target);
					gen.setField(desc, field, target);
				}
			}
			else if(member instanceof ASTStaticCode) {
				// Each static block gets a fresh scope, so its locals are not visible in later
				// blocks.
				startCode(BytecodeGenerator.TARGET_STATIC, true);
				statement(child(member, 0));
			}
		}
		// Constructors copy the initializer code with injectInitializer, so it is closed here,
		// before any constructor is generated.
		gen.finalizeInitializerGeneration();

		for(int i = 0; i < body.jjtGetNumChildren(); i++) {
			SimpleNode member = child(body, i);
			if(member instanceof ASTConstructorDeclaration)
				compileConstructor(member);
			else if(member instanceof ASTMethodDeclaration || member instanceof ASTOperatorDeclaration)
				compileMethod(member);
		}

		// The synthetic constructor must be registered under "<init>()". It calls the superclass's
		// no-argument constructor and then runs the instance initializers.
		if(desc.bHasSyntheticConstructor) {
			startMethod((MethodDescription)desc.htMethods.get("<init>()"));
			superConstructor(null, body);
			gen.injectInitializer(target);
			gen.vreturn(target);
			gen.endMethod();
		}

		// The file extension depends on the generator chosen above.
		String path = Compiler.rootPath + "classes/" + desc.fullName + "." + gen.getFileExtension();
		log.println("Writing " + path);
		Resource res = Compiler.resourceFinder.openResource(path, true);
		DataOutputStream os = res.openDataOutputStream();
		gen.finalizeGeneration(os);
		// Flushes the data stream before the resource is closed, so buffered bytes are written.
		os.flush();
		res.close();
	}

	/**
	* Sets the state for code going to an initializer target.
	*/
	void startCode(int codeTarget, boolean isStatic)
	{
		// Gives each code target one outer scope and an empty jump stack, so labels and names
		// never leak between methods or initializers.
		target = codeTarget;
		bStatic = isStatic;
		vScopes = new Vector();
		vScopes.addElement(new Hashtable());
		vJumps = new Vector();
		lastLine = -1;
	}

	/**
	* Starts a method and declares its parameters as locals.
	*/
	void startMethod(MethodDescription method)
		throws Exception
	{
		// curMethod is set before startCode. Return checks and final-field checks in the code that
		// follows read it.
		curMethod = method;
		gen.startMethod(method);
		startCode(method.isStatic() ? BytecodeGenerator.TARGET_STATIC_METHOD : BytecodeGenerator.TARGET_METHOD, method.isStatic());
	}

	/**
	* Declares the parameters of a MethodDeclarator or OperatorDeclarator as locals.
	*/
	void declareParameters(SimpleNode parameters)
		throws Exception
	{
		// Each parameter node is [type, name]. Parameters are declared first and in order, so they
		// take the first slots gen hands out after startMethod, where the caller's arguments are.
		for(int i = 0; i < parameters.jjtGetNumChildren(); i++) {
			SimpleNode param = child(parameters, i);
			declareLocal(child(param, 1), parseType(child(param, 0)), false);
		}
	}

	TypeSpecifier[] parseArguments(SimpleNode declarator)
		throws Exception
	{
		// Child 1 of the declarator is the parameter list. The types rebuild the specifier under
		// which the method was registered, so they must resolve the same way or the lookup gives
		// null.
		SimpleNode parameters = child(declarator, 1);
		TypeSpecifier[] args = new TypeSpecifier[parameters.jjtGetNumChildren()];
		for(int i = 0; i < args.length; i++)
			args[i] = parseType(child(child(parameters, i), 0));
		return args;
	}

	final void compileMethod(SimpleNode member)
		throws Exception
	{
		// Child 0 of the declarator is the method name, or, for an operator declaration, the
		// operator node that OP_METHODS turns into the method's name.
		SimpleNode declarator = child(member, 1);
		String name;
		if(member instanceof ASTOperatorDeclaration)
			name = OP_METHODS[opKind(child(declarator, 0))];
		else
			name = child(declarator, 0).str;
		MethodDescription method = (MethodDescription)curClass.htMethods.get(MethodDescription.buildSpecifier(name, parseArguments(declarator)));

		startMethod(method);
		declareParameters(child(declarator, 1));
		// A member with only two children has no body, so only the method header is produced.
		if(member.jjtGetNumChildren() > 2) {
			SimpleNode body = child(member, 2);
			// A true result means control can fall off the end of the body. That is an error
			// unless the method returns void, in which case a plain return is added.
			if(statement(body)) {
				if(!method.returnType.equals(TypeSpecifier.TYPE_VOID))
					throw new JccCompilerException(unitPath, endLine(body), "missing return statement");
				gen.vreturn(target);
			}
		}
		gen.endMethod();
	}

	final void compileConstructor(SimpleNode member)
		throws Exception
	{
		SimpleNode declarator = child(member, 0);
		startMethod((MethodDescription)curClass.htMethods.get(MethodDescription.buildSpecifier("<init>", parseArguments(declarator))));
		declareParameters(child(declarator, 1));

		SimpleNode body = child(member, 1);
		// first is 1 when the first statement is an explicit constructor call, so the loop below
		// skips it.
		int first = 0;
		SimpleNode call = null;
		// an explicit super(...) or this(...) must be the first statement
		if(body.jjtGetNumChildren() > 0 && child(body, 0) instanceof ASTStatementExpression
			&& child(child(body, 0), 0) instanceof ASTCallNode) {
			call = child(child(body, 0), 0);
			if(child(call, 0) instanceof ASTSuper || child(call, 0) instanceof ASTThis)
				first = 1;
			else
				call = null;
		}
		if(call != null)
			line(call);
		// this(...) delegates to another constructor of the class, which calls super and runs the
		// initializers itself, so neither is repeated here.
		if(call != null && child(call, 0) instanceof ASTThis) {
			MethodDescription ctor = findMethod(curClass, "<init>", argumentTypes(child(call, 1)), call);
			gen.aload(0, target);
			arguments(child(call, 1), ctor, target);
			gen.invoke(false, curClass, ctor, target);
		}
		else {
			// Otherwise super is called with the explicit arguments or with none, and then the
			// field initializers run. This order means fields are set only after the superclass
			// constructor returns. Errors point at the call, or at the constructor when there is
			// none.
			superConstructor(call, call == null ? member : call);
			gen.injectInitializer(target);
		}

		// The body's statements are generated one by one instead of through statement, so the
		// scope a code block would open is opened here. It is never removed, because the method
		// ends right after.
		vScopes.addElement(new Hashtable());
		boolean normal = true;
		for(int i = first; i < body.jjtGetNumChildren(); i++) {
			if(!normal)
				throw err(child(body, i), "unreachable statement");
			normal = statement(child(body, i));
		}
		if(normal)
			gen.vreturn(target);
		gen.endMethod();
	}

	/**
	* Calls the superclass constructor, with the arguments of call or with none.
	*/
	void superConstructor(SimpleNode call, SimpleNode node)
		throws Exception
	{
		ClassDescription superClass = curClass.superClass;
		ensureLoaded(superClass);
		MethodDescription ctor;
		// When the superclass is java/lang/Object and its description has no "<init>()", a public
		// no-argument description is made on the spot so the call can still be emitted.
		if(call == null && superClass.getMethod("<init>()") == null && superClass.fullName.equals("java/lang/Object")) {
			ctor = new MethodDescription("<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[0], MethodDescription.PUBLIC);
			ctor.owner = superClass;
		}
		else
			ctor = findMethod(superClass, "<init>", call == null ? new TypeSpecifier[0] : argumentTypes(child(call, 1)), node);
		// this is pushed before the arguments, as the receiver of the constructor call.
		gen.aload(0, target);
		if(call != null)
			arguments(child(call, 1), ctor, target);
		// The first argument true requests the same non-virtual call used for super.method() and
		// private methods.
		gen.invoke(true, superClass, ctor, target);
	}

	// ------------------------------------------------------------------ statements

	/**
	* Generates one statement.
	* @return boolean
	* false when the statement cannot complete normally (return, break, endless loop...)
	*/
	boolean statement(SimpleNode node)
		throws Exception
	{
		// The operand stack is taken to be empty between statements.
		gen.resetStack(target);
		if(node instanceof ASTCodeBlock) {
			// A block's scope is removed at its end, so names declared inside can be declared
			// again after it.
			vScopes.addElement(new Hashtable());
			boolean normal = true;
			for(int i = 0; i < node.jjtGetNumChildren(); i++) {
				if(!normal)
					throw err(child(node, i), "unreachable statement");
				normal = statement(child(node, i));
			}
			vScopes.removeElementAt(vScopes.size() - 1);
			return normal;
		}
		// An empty statement emits nothing, gets no line marker and always completes.
		if(node instanceof ASTVoidStatement)
			return true;
		line(node);
		if(node instanceof ASTFieldDeclaration) {
			localDeclaration(node);
			return true;
		}
		else if(node instanceof ASTStatementExpression) {
			expressionStatement(child(node, 0));
			return true;
		}
		else if(node instanceof ASTIfStatement) {
			// branch jumps to lElse when the condition is false, and the then branch falls
			// through.
			Object lElse = gen.newLabel(target);
			branch(child(node, 0), lElse, false, target);
			boolean normal = statement(child(node, 1));
			if(node.jjtGetNumChildren() > 2) {
				Object lEnd = gen.newLabel(target);
				// The jump over the else branch is emitted only when the then branch can reach its
				// end.
				if(normal)
					gen.gotoLabel(lEnd, target);
				gen.placeLabel(lElse, target);
				// An if-else completes normally when either branch does.
				normal = statement(child(node, 2)) | normal;
				gen.placeLabel(lEnd, target);
				return normal;
			}
			gen.placeLabel(lElse, target);
			// An if without else can always complete, because the condition may be false.
			return true;
		}
		else if(node instanceof ASTWhileStatement) {
			// The condition is tested at lCont, the top, so continue re-tests it.
			Object lCont = gen.newLabel(target);
			Object lEnd = gen.newLabel(target);
			gen.placeLabel(lCont, target);
			branch(child(node, 0), lEnd, false, target);
			boolean[] broken = loopBody(child(node, 1), lEnd, lCont);
			gen.gotoLabel(lCont, target);
			gen.placeLabel(lEnd, target);
			// A while completes normally if some break leaves it or its condition is not the
			// literal true. For while(true) { ... } without break, the next statement is reported
			// as unreachable.
			return broken[0] || !isTrue(child(node, 0));
		}
		else if(node instanceof ASTDoStatement) {
			// The body runs first. continue goes to lCont, which is just before the condition.
			Object lTop = gen.newLabel(target);
			Object lCont = gen.newLabel(target);
			Object lEnd = gen.newLabel(target);
			gen.placeLabel(lTop, target);
			boolean[] broken = loopBody(child(node, 0), lEnd, lCont);
			gen.placeLabel(lCont, target);
			// Jumps into lCont from continue statements arrive with an empty stack, so the stack
			// state is reset before the condition.
			gen.resetStack(target);
			// Loops back to lTop while the condition is true, and falls through to lEnd otherwise.
			branch(child(node, 1), lTop, true, target);
			gen.placeLabel(lEnd, target);
			return broken[0] || !isTrue(child(node, 1));
		}
		else if(node instanceof ASTRegularForStatement) {
			vScopes.addElement(new Hashtable());
			int i = 0;
			// num bits 1, 2 and 4 mark an init, a condition and an update. The present ones are
			// the leading children in that order, and the body is the next one. For for(;i<n;) num
			// is 2, so the condition is child 0 and the body child 1.
			if((node.num & 1) != 0) {
				SimpleNode init = child(node, i++);
				if(init instanceof ASTFieldDeclaration)
					localDeclaration(init);
				else
					expressionList(init);
			}
			// The update is read before code is emitted but generated after the body, at lCont.
			SimpleNode cond = (node.num & 2) != 0 ? child(node, i++) : null;
			SimpleNode update = (node.num & 4) != 0 ? child(node, i++) : null;
			Object lTop = gen.newLabel(target);
			Object lCont = gen.newLabel(target);
			Object lEnd = gen.newLabel(target);
			gen.placeLabel(lTop, target);
			if(cond != null) {
				// The top of the loop is also reached by the backward jump, so the stack state is
				// reset before the condition.
				gen.resetStack(target);
				branch(cond, lEnd, false, target);
			}
			boolean[] broken = loopBody(child(node, i), lEnd, lCont);
			gen.placeLabel(lCont, target);
			if(update != null)
				expressionList(update);
			gen.gotoLabel(lTop, target);
			gen.placeLabel(lEnd, target);
			vScopes.removeElementAt(vScopes.size() - 1);
			// A for without a condition never completes normally unless a break leaves it.
			return broken[0] || (cond != null && !isTrue(cond));
		}
		else if(node instanceof ASTForEachStatement || node instanceof ASTAssocForEachStatement) {
			return forEach(node);
		}
		else if(node instanceof ASTBreakStatement || node instanceof ASTContinueStatement) {
			boolean isBreak = node instanceof ASTBreakStatement;
			// Searches the enclosing loops and switches from the innermost out. break takes the
			// first entry. continue skips switch entries, whose continue label is null.
			for(int i = vJumps.size() - 1; i >= 0; i--) {
				Object[] jump = (Object[])vJumps.elementAt(i);
				// Setting the shared broken flag tells the loop or switch that it can complete
				// normally. The jump itself means this statement never does.
				if(isBreak || jump[1] != null) {
					if(isBreak)
						((boolean[])jump[2])[0] = true;
					gen.gotoLabel(jump[isBreak ? 0 : 1], target);
					return false;
				}
			}
			throw err(node, isBreak ? "break outside switch or loop" : "continue outside of loop");
		}
		else if(node instanceof ASTReturnStatement) {
			// Initializer code has no method, so a return there must not carry a value.
			TypeSpecifier returnType = curMethod == null ? TypeSpecifier.TYPE_VOID : curMethod.returnType;
			if(node.jjtGetNumChildren() == 0) {
				if(!returnType.equals(TypeSpecifier.TYPE_VOID))
					throw err(node, "missing return value");
				gen.vreturn(target);
				return false;
			}
			if(returnType.equals(TypeSpecifier.TYPE_VOID))
				throw err(node, "cannot return a value from method whose result type is void");
			exprConv(child(node, 0), returnType, target);
			// The return instruction follows the method's type. Boolean, char, byte, short and int
			// all use ireturn.
			if(returnType.kind == TypeSpecifier.REF)
				gen.areturn(target);
			else if(returnType.atomType == TypeSpecifier.LONG)
				gen.lreturn(target);
			else if(returnType.atomType == TypeSpecifier.FLOAT)
				gen.freturn(target);
			else if(returnType.atomType == TypeSpecifier.DOUBLE)
				gen.dreturn(target);
			else
				gen.ireturn(target);
			return false;
		}
		else if(node instanceof ASTThrowStatement) {
			TypeSpecifier type = expr(child(node, 0), target);
			if(type.kind != TypeSpecifier.REF || type.isStatic)
				throw incompatible(child(node, 0), "Object", type);
			// The generator may raise an Error while emitting the throw. It is turned into a
			// compiler error with this statement's line.
			try {
				gen.athrow(target);
			}
			catch(Error e) {
				throw err(node, "throw: " + e.getMessage());
			}
			return false;
		}
		else if(node instanceof ASTSwitchStatement) {
			return switchStatement(node);
		}
		else if(node instanceof ASTTryStatement) {
			// lStart and lEnd enclose only the try block. Every handler is registered for that
			// same range.
			Object lStart = gen.newLabel(target);
			Object lEnd = gen.newLabel(target);
			Object lAfter = gen.newLabel(target);
			gen.placeLabel(lStart, target);
			boolean normal = statement(child(node, 0));
			gen.placeLabel(lEnd, target);
			// After the try block, control jumps over the handlers when the block can complete.
			if(normal)
				gen.gotoLabel(lAfter, target);
			// Children after the try block come in pairs (catch parameter, handler block). The i +
			// 1 bound stops at the last complete pair.
			for(int i = 1; i + 1 < node.jjtGetNumChildren(); i += 2) {
				SimpleNode param = child(node, i);
				Object lHandler = gen.newLabel(target);
				// A handler starts with only the caught exception on the stack, hence resetStack.
				gen.placeLabel(lHandler, target);
				gen.resetStack(target);
				vScopes.addElement(new Hashtable());
				TypeSpecifier type = null;
				// A catch-all has no variable, so the exception is popped and addCatch gets a null
				// type.
				if(param instanceof ASTAll)
					gen.pop(target);
				else {
					type = parseType(child(param, 0));
					if(type.kind != TypeSpecifier.REF || type.arrayDepth != 0)
						throw incompatible(param, "Object", type);
					gen.astore(declareLocal(child(param, 1), type, false), target);
				}
				// The catch entry is added after the handler's variable is stored. Its type comes
				// from the declared class.
				gen.addCatch(type, lStart, lEnd, lHandler, target);
				// The try statement completes normally when the try block or any handler does.
				if(statement(child(node, i + 1))) {
					normal = true;
					gen.gotoLabel(lAfter, target);
				}
				vScopes.removeElementAt(vScopes.size() - 1);
			}
			gen.placeLabel(lAfter, target);
			return normal;
		}
		// Any other node kind reaching here is rejected.
		throw err(node, "unsupported statement");
	}

	/**
	* Generates a loop body with its break and continue labels.
	* @return boolean[]
	* a flag telling whether a break leaves the loop
	*/
	boolean[] loopBody(SimpleNode body, Object lBreak, Object lContinue)
		throws Exception
	{
		// The broken array is shared with the jump entry, so a break anywhere inside the body can
		// set it.
		boolean[] broken = new boolean[1];
		vJumps.addElement(new Object[] {lBreak, lContinue, broken});
		statement(body);
		vJumps.removeElementAt(vJumps.size() - 1);
		return broken;
	}

	/**
	* for (T x : array) and for (K k, V v : array), where k is the index and v the element.
	*/
	boolean forEach(SimpleNode node)
		throws Exception
	{
		boolean assoc = node instanceof ASTAssocForEachStatement;
		int n = node.jjtGetNumChildren();
		// The children are [key declaration, value declaration, array expression, body] in the
		// associative form. The plain form lacks the key, so n-relative indices cover both.
		SimpleNode exprNode = child(node, n - 2);
		vScopes.addElement(new Hashtable());
		TypeSpecifier arrayType = expr(exprNode, target);
		if(arrayType.kind != TypeSpecifier.REF || arrayType.arrayDepth == 0 || arrayType.isStatic)
			throw err(exprNode, "foreach not applicable to expression type " + typeName(arrayType));
		TypeSpecifier elemType = new TypeSpecifier(arrayType, arrayType.arrayDepth - 1);
		// The array and the index live in unnamed locals that are not in any scope, so the body
		// cannot reach them. The array expression is evaluated once.
		int arraySlot = newLocal(arrayType);
		gen.astore(arraySlot, target);
		int indexSlot = newLocal(TypeSpecifier.TYPE_INT);
		gen.iconst(0, target);
		gen.istore(indexSlot, target);

		SimpleNode valueDecl = child(node, n - 3);
		TypeSpecifier valueType = parseType(child(valueDecl, 0));
		// The declared value type must accept the element type, and the key type must accept int,
		// the index.
		if(!assignable(valueType, elemType, null))
			throw incompatible(valueDecl, typeName(valueType), elemType);
		int valueSlot = declareLocal(child(valueDecl, 1), valueType, false);
		int keySlot = -1;
		TypeSpecifier keyType = null;
		if(assoc) {
			keyType = parseType(child(child(node, 0), 0));
			if(!assignable(keyType, TypeSpecifier.TYPE_INT, null))
				throw incompatible(child(node, 0), typeName(keyType), TypeSpecifier.TYPE_INT);
			keySlot = declareLocal(child(child(node, 0), 1), keyType, false);
		}

		Object lTop = gen.newLabel(target);
		Object lCont = gen.newLabel(target);
		Object lEnd = gen.newLabel(target);
		gen.placeLabel(lTop, target);
		// Exits when index >= array length, so an empty array runs the body zero times.
		gen.iload(indexSlot, target);
		gen.aload(arraySlot, target);
		gen.arraylen(target);
		gen.if_icmpge(lEnd, target);
		gen.aload(arraySlot, target);
		gen.iload(indexSlot, target);
		arrayLoad(elemType, target);
		// Each pass loads the element, converts it to the declared type, and stores it in the
		// value variable. In the associative form the current index is also stored in the key.
		convert(elemType, valueType, target);
		store(valueType, valueSlot, target);
		if(assoc) {
			gen.iload(indexSlot, target);
			convert(TypeSpecifier.TYPE_INT, keyType, target);
			store(keyType, keySlot, target);
		}
		loopBody(child(node, n - 1), lEnd, lCont);
		gen.placeLabel(lCont, target);
		// continue lands here, so the index is still incremented by one before the next test.
		gen.iinc(indexSlot, target);
		gen.gotoLabel(lTop, target);
		gen.placeLabel(lEnd, target);
		vScopes.removeElementAt(vScopes.size() - 1);
		// The loop always ends when the index reaches the length, so it is reported as able to
		// complete.
		return true;
	}

	boolean switchStatement(SimpleNode node)
		throws Exception
	{
		// The selector must be an int-like type, because case values are compared as ints.
		TypeSpecifier type = expr(child(node, 0), target);
		if(!isIntLike(type))
			throw incompatible(child(node, 0), "int", type);
		Object lEnd = gen.newLabel(target);
		Object lDefault = null;
		// labels is indexed by child index. Index 0, the selector, is unused.
		Object[] labels = new Object[node.jjtGetNumChildren()];
		Vector vCases = new Vector();
		Hashtable htValues = new Hashtable();
		for(int i = 1; i < node.jjtGetNumChildren(); i++) {
			SimpleNode label = child(child(node, i), 0);
			labels[i] = gen.newLabel(target);
			// A case label with no children is the default label.
			if(label.jjtGetNumChildren() == 0) {
				if(lDefault != null)
					throw err(label, "duplicate default label");
				lDefault = labels[i];
				continue;
			}
			Object value = constValue(child(label, 0));
			// Char constants become Integer keys, so case 'a' and case 97 collide as duplicates.
			if(value instanceof Character)
				value = new Integer(((Character)value).charValue());
			if(!(value instanceof Integer))
				throw err(label, "constant expression required");
			// Hashtable.put returns the previous entry, which detects a repeated value.
			if(htValues.put(value, value) != null)
				throw err(label, "duplicate case label");
			vCases.addElement(new Object[] {value, labels[i]});
		}
		Object[] cases = new Object[vCases.size()];
		vCases.copyInto(cases);
		// With no case values, the selector is popped and control goes straight to default or past
		// the switch.
		if(cases.length == 0) {
			gen.pop(target);
			gen.gotoLabel(lDefault != null ? lDefault : lEnd, target);
		}
		else
			gen.switchStatement(cases, lDefault != null ? lDefault : lEnd, target);

		boolean[] broken = new boolean[1];
		// A switch entry has no continue label, so continue inside it reaches the enclosing loop,
		// while break ends the switch.
		vJumps.addElement(new Object[] {lEnd, null, broken});
		// One scope covers all case groups, so a name declared in one group is visible in later
		// groups and cannot be declared again there.
		vScopes.addElement(new Hashtable());
		boolean normal = true;
		for(int i = 1; i < node.jjtGetNumChildren(); i++) {
			SimpleNode caseNode = child(node, i);
			gen.placeLabel(labels[i], target);
			// Each group is checked for unreachable statements on its own. A group that completes
			// falls through into the next label.
			normal = true;
			for(int j = 1; j < caseNode.jjtGetNumChildren(); j++) {
				if(!normal)
					throw err(child(caseNode, j), "unreachable statement");
				normal = statement(child(caseNode, j));
			}
		}
		vScopes.removeElementAt(vScopes.size() - 1);
		vJumps.removeElementAt(vJumps.size() - 1);
		gen.placeLabel(lEnd, target);
		// The switch completes when its last group does, when a break leaves it, or when there is
		// no default and no case may match.
		return normal || broken[0] || lDefault == null;
	}

	/**
	* A local variable declaration: FieldDeclaration[TypeSpecifier, VariableDeclarator+].
	*/
	void localDeclaration(SimpleNode node)
		throws Exception
	{
		// num bit 16 marks the declaration final.
		TypeSpecifier type = parseType(child(node, 0));
		for(int i = 1; i < node.jjtGetNumChildren(); i++) {
			SimpleNode declarator = child(node, i);
			if(declarator.jjtGetNumChildren() > 1) {
				exprConv(child(declarator, 1), type, target);
				// The name is declared after its initializer is generated, so inside the
				// initializer the name does not yet refer to this local.
				store(type, declareLocal(child(declarator, 0), type, (node.num & 16) != 0), target);
			}
			else
				declareLocal(child(declarator, 0), type, (node.num & 16) != 0);
		}
	}

	void expressionList(SimpleNode list)
		throws Exception
	{
		for(int i = 0; i < list.jjtGetNumChildren(); i++) {
			SimpleNode node = child(list, i);
			// Each expression in the list starts with an empty stack. Elements may be wrapped in a
			// StatementExpression node.
			gen.resetStack(target);
			expressionStatement(node instanceof ASTStatementExpression ? child(node, 0) : node);
		}
	}

	/**
	* An expression whose value is not used.
	*/
	void expressionStatement(SimpleNode node)
		throws Exception
	{
		if(node instanceof ASTAssignNode)
			assign(node, target, false);
		else if(node instanceof ASTPreIncrementExpression || node instanceof ASTPreDecrementExpression || node instanceof ASTPostfixNode)
			incDec(node, target, false);
		else if(node instanceof ASTCallNode || node instanceof ASTMemberAccessNode || node instanceof ASTConstructor) {
			// Calls, field reads and constructors leave their value on the stack. It is popped by
			// its size: 2 words for long and double, none for void.
			TypeSpecifier type = expr(node, target);
			if(type.isStatic)
				throw err(node, "not a statement");
			// A bare class name parses as an expression but is not a statement, so it is rejected.
			if(size(type) == 2)
				gen.pop2(target);
			else if(size(type) == 1)
				gen.pop(target);
		}
		else
			throw err(node, "not a statement");
	}

	// ------------------------------------------------------------------ locals

	Object[] findLocal(String name)
	{
		// Searches from the innermost scope out. The result is {type, slot, final}, or null.
		for(int i = vScopes.size() - 1; i >= 0; i--) {
			Object[] local = (Object[])((Hashtable)vScopes.elementAt(i)).get(name);
			if(local != null)
				return local;
		}
		return null;
	}

	int newLocal(TypeSpecifier type)
		throws Exception
	{
		// The slot is read before addLocal reserves it, so it is the new local's own slot. Locals
		// made this way have no name.
		int slot = gen.getNextLocal(target);
		gen.addLocal(type, target);
		return slot;
	}

	int declareLocal(SimpleNode nameNode, TypeSpecifier type, boolean isFinal)
		throws Exception
	{
		// A name already declared in any open scope is rejected, so an inner block cannot shadow a
		// parameter or an outer local.
		if(findLocal(nameNode.str) != null)
			throw err(nameNode, "variable " + nameNode.str + " is already defined");
		int slot = newLocal(type);
		((Hashtable)vScopes.lastElement()).put(nameNode.str, new Object[] {type, new Integer(slot), isFinal ? Boolean.TRUE : Boolean.FALSE});
		return slot;
	}

	void load(TypeSpecifier type, int slot, int t)
		throws Exception
	{
		// Boolean, char, byte, short and int all use the int load and store instructions.
		if(type.kind == TypeSpecifier.REF)
			gen.aload(slot, t);
		else if(type.atomType == TypeSpecifier.LONG)
			gen.lload(slot, t);
		else if(type.atomType == TypeSpecifier.FLOAT)
			gen.fload(slot, t);
		else if(type.atomType == TypeSpecifier.DOUBLE)
			gen.dload(slot, t);
		else
			gen.iload(slot, t);
	}

	void store(TypeSpecifier type, int slot, int t)
		throws Exception
	{
		if(type.kind == TypeSpecifier.REF)
			gen.astore(slot, t);
		else if(type.atomType == TypeSpecifier.LONG)
			gen.lstore(slot, t);
		else if(type.atomType == TypeSpecifier.FLOAT)
			gen.fstore(slot, t);
		else if(type.atomType == TypeSpecifier.DOUBLE)
			gen.dstore(slot, t);
		else
			gen.istore(slot, t);
	}

	void arrayLoad(TypeSpecifier elem, int t)
		throws Exception
	{
		// Boolean arrays share the byte array instructions. Any other int-like element uses
		// iaload.
		if(elem.kind == TypeSpecifier.REF)
			gen.aaload(t);
		else {
			switch(elem.atomType) {
			case TypeSpecifier.BOOL:
			case TypeSpecifier.BYTE: gen.baload(t); break;
			case TypeSpecifier.CHAR: gen.caload(t); break;
			case TypeSpecifier.SHORT: gen.saload(t); break;
			case TypeSpecifier.LONG: gen.laload(t); break;
			case TypeSpecifier.FLOAT: gen.faload(t); break;
			case TypeSpecifier.DOUBLE: gen.daload(t); break;
			default: gen.iaload(t);
			}
		}
	}

	void arrayStore(TypeSpecifier elem, int t)
		throws Exception
	{
		if(elem.kind == TypeSpecifier.REF)
			gen.aastore(t);
		else {
			switch(elem.atomType) {
			case TypeSpecifier.BOOL:
			case TypeSpecifier.BYTE: gen.bastore(t); break;
			case TypeSpecifier.CHAR: gen.castore(t); break;
			case TypeSpecifier.SHORT: gen.sastore(t); break;
			case TypeSpecifier.LONG: gen.lastore(t); break;
			case TypeSpecifier.FLOAT: gen.fastore(t); break;
			case TypeSpecifier.DOUBLE: gen.dastore(t); break;
			default: gen.iastore(t);
			}
		}
	}

	// ------------------------------------------------------------------ expressions

	/**
	* The type of an expression, without generating code.
	*/
	TypeSpecifier type(SimpleNode node)
		throws Exception
	{
		// Returns the cached type when expr already handled this node. Otherwise it runs expr with
		// TARGET_NONE, which caches the result too.
		TypeSpecifier type = (TypeSpecifier)htTypes.get(node);
		return type != null ? type : expr(node, BytecodeGenerator.TARGET_NONE);
	}

	/**
	* Generates an expression, converted to the type to; an ArrayInitializer is accepted when to is
	* an array type.
	*/
	void exprConv(SimpleNode node, TypeSpecifier to, int t)
		throws Exception
	{
		// An array initializer is accepted only where the target type is an array, such as a
		// declaration or a nested initializer.
		if(node instanceof ASTArrayInitializer) {
			if(to.arrayDepth == 0)
				throw err(node, "illegal initializer for " + typeName(to));
			arrayInitializer(node, to, t);
			return;
		}
		TypeSpecifier from = expr(node, t);
		if(!assignable(to, from, node))
			throw incompatible(node, typeName(to), from);
		// an int constant that fits byte, short or char needs no conversion
		if(!(node instanceof ASTIntLiteral || node instanceof ASTCharLiteral) || !isIntLike(to))
			convert(from, to, t);
	}

	/**
	* Generates an expression; its value is left on the stack.
	* @param t
	* target of the generator; TARGET_NONE only works out the type
	* @return TypeSpecifier
	* type of the value; isStatic is set when the expression names a class
	*/
	TypeSpecifier expr(SimpleNode node, int t)
		throws Exception
	{
		// Every result is cached, so a later type() for the same node skips the work.
		TypeSpecifier type = expr0(node, t);
		htTypes.put(node, type);
		return type;
	}

	TypeSpecifier expr0(SimpleNode node, int t)
		throws Exception
	{
		// Literal values are parsed by literal and pushed by constant, which also gives the type.
		if(node instanceof ASTIntLiteral || node instanceof ASTFloatLiteral || node instanceof ASTCharLiteral
			|| node instanceof ASTStringLiteral)
			return constant(literal(node), t);
		else if(node instanceof ASTBooleanLiteral) {
			// The boolean literal's child is a True or False node, and the value is pushed as 1 or
			// 0.
			gen.iconst(child(node, 0) instanceof ASTTrue ? 1 : 0, t);
			return TypeSpecifier.TYPE_BOOL;
		}
		else if(node instanceof ASTNull) {
			gen.aload_null(t);
			return TypeSpecifier.TYPE_NULL;
		}
		else if(node instanceof ASTThis) {
			if(bStatic)
				throw err(node, "non-static variable this cannot be referenced from a static context");
			// this is local slot 0, and its type is the current class.
			gen.aload(0, t);
			return curClass.type;
		}
		else if(node instanceof ASTIdentifier)
			return identifier(node, t);
		else if(node instanceof ASTClassName) {
			String name = Compiler.parseClassName(node);
			ClassDescription desc = classStore.getClassDescription(name, this);
			if(desc == null)
				throw err(node, "cannot find class " + name);
			return classRef(desc);
		}
		else if(node instanceof ASTMemberAccessNode)
			return memberAccess(node, t);
		else if(node instanceof ASTCallNode)
			return call(null, node, t);
		else if(node instanceof ASTElementAccessNode) {
			// The index is converted to int. The element type has one array level fewer than the
			// array.
			TypeSpecifier arrayType = expr(child(node, 0), t);
			if(arrayType.kind != TypeSpecifier.REF || arrayType.arrayDepth == 0 || arrayType.isStatic)
				throw err(node, "array required, but " + typeName(arrayType) + " found");
			exprConv(child(node, 1), TypeSpecifier.TYPE_INT, t);
			TypeSpecifier elem = new TypeSpecifier(arrayType, arrayType.arrayDepth - 1);
			arrayLoad(elem, t);
			return elem;
		}
		else if(node instanceof ASTAssignNode)
			return assign(node, t, true);
		else if(node instanceof ASTPreIncrementExpression || node instanceof ASTPreDecrementExpression || node instanceof ASTPostfixNode)
			return incDec(node, t, true);
		else if(node instanceof ASTAdditiveNode || node instanceof ASTMultiplicativeNode || node instanceof ASTShiftNode)
			return binary(expr(child(node, 0), t), opKind(child(node, 1)), child(node, 2), node, t);
		else if(node instanceof ASTBitAndNode || node instanceof ASTInclusiveOrNode || node instanceof ASTExclusiveOrNode)
			return binary(expr(child(node, 0), t), opKind(node), child(node, 1), node, t);
		else if(node instanceof ASTRelationalNode || node instanceof ASTEqualityNode || node instanceof ASTAndNode
			|| node instanceof ASTOrNode || (node instanceof ASTNotNode && child(node, 0) instanceof ASTNot)) {
			// a condition as a value: 1 when true, 0 when false
			Object lTrue = gen.newLabel(t);
			Object lEnd = gen.newLabel(t);
			// branch jumps to lTrue when the condition holds. Otherwise 0 is pushed and control
			// jumps past the 1.
			branch(node, lTrue, true, t);
			gen.iconst(0, t);
			gen.gotoLabel(lEnd, t);
			gen.placeLabel(lTrue, t);
			gen.iconst(1, t);
			gen.placeLabel(lEnd, t);
			return TypeSpecifier.TYPE_BOOL;
		}
		else if(node instanceof ASTNotNode) {
			// A NotNode whose first child is not the ! operator is ~, with its operand as child 1.
			TypeSpecifier type = expr(child(node, 1), t);
			if(!isIntLike(type) && !is(type, TypeSpecifier.LONG))
				throw err(node, "operator ~ cannot be applied to " + typeName(type));
			if(is(type, TypeSpecifier.LONG)) {
				gen.lconst(-1L, t);
				gen.lxor(t);
				return TypeSpecifier.TYPE_LONG;
			}
			// ~x is computed as x ^ -1. For x = 5 that gives -6. Int-like operands yield int, and
			// long operands use the long constant.
			gen.iconst(-1, t);
			gen.ixor(t);
			return TypeSpecifier.TYPE_INT;
		}
		else if(node instanceof ASTUnaryMinus) {
			TypeSpecifier type = expr(child(node, 0), t);
			if(!isNumeric(type))
				throw err(node, "operator - cannot be applied to " + typeName(type));
			// Promotes to at least int, so -b for a byte b gives an int.
			type = promote(type, TypeSpecifier.TYPE_INT);
			if(is(type, TypeSpecifier.LONG))
				gen.lneg(t);
			else if(is(type, TypeSpecifier.FLOAT))
				gen.fneg(t);
			else if(is(type, TypeSpecifier.DOUBLE))
				gen.dneg(t);
			else
				gen.ineg(t);
			return type;
		}
		else if(node instanceof ASTCastExpression) {
			TypeSpecifier to = parseType(child(node, 0));
			TypeSpecifier from = expr(child(node, 1), t);
			// Numeric casts only convert. Reference casts are allowed when one type is assignable
			// to the other or either is an interface, and a class name can never be cast.
			// checkcast is emitted only for a downcast, where from is not assignable to to.
			if(isNumeric(to) && isNumeric(from))
				convert(from, to, t);
			else if(from.isStatic || !(assignable(to, from, null) || (to.kind == TypeSpecifier.REF && assignable(from, to, null))
				|| (to.kind == TypeSpecifier.REF && from.kind == TypeSpecifier.REF && (to.classType != null && to.classType.isInterface() || from.classType != null && from.classType.isInterface()))))
				throw err(node, "inconvertible types, " + typeName(from) + " cannot be cast to " + typeName(to));
			else if(to.kind == TypeSpecifier.REF && !assignable(to, from, null))
				gen.checkcast(from, to, t);
			return to;
		}
		else if(node instanceof ASTInstanceOfNode) {
			// Both sides must be reference types, and the left side may not be a class name.
			TypeSpecifier from = expr(child(node, 0), t);
			TypeSpecifier to = parseType(child(node, 1));
			if(from.kind != TypeSpecifier.REF || from.isStatic || to.kind != TypeSpecifier.REF)
				throw err(node, "inconvertible types, " + typeName(from) + " cannot be cast to " + typeName(to));
			gen.instance_of(to, t);
			return TypeSpecifier.TYPE_BOOL;
		}
		else if(node instanceof ASTConditionalExpressionNode) {
			// The arm types are worked out without code, and the result type is chosen before
			// either arm is generated. For cond ? b : 1 with a byte b, the result is byte because
			// 1 fits. With int and long arms it is long.
			TypeSpecifier a = type(child(node, 1));
			TypeSpecifier b = type(child(node, 2));
			TypeSpecifier result;
			if(a.equals(b))
				result = a;
			// an int literal that fits the byte, short or char of the other side takes that type
			else if(isIntLike(a) && !is(a, TypeSpecifier.INT) && is(b, TypeSpecifier.INT) && assignable(a, b, child(node, 2)))
				result = a;
			else if(isIntLike(b) && !is(b, TypeSpecifier.INT) && is(a, TypeSpecifier.INT) && assignable(b, a, child(node, 1)))
				result = b;
			else if(isNumeric(a) && isNumeric(b))
				result = promote(a, b);
			else if(assignable(a, b, null) && a.kind == TypeSpecifier.REF)
				result = a;
			else if(assignable(b, a, null) && b.kind == TypeSpecifier.REF)
				result = b;
			else
				throw err(node, "incompatible types for ?: neither is a subtype of the other");
			// Each arm is generated and converted to the result type, so both paths leave the same
			// kind of value at lEnd.
			Object lElse = gen.newLabel(t);
			Object lEnd = gen.newLabel(t);
			branch(child(node, 0), lElse, false, t);
			exprConv(child(node, 1), result, t);
			gen.gotoLabel(lEnd, t);
			gen.placeLabel(lElse, t);
			exprConv(child(node, 2), result, t);
			gen.placeLabel(lEnd, t);
			return result;
		}
		else if(node instanceof ASTConstructor) {
			TypeSpecifier type = parseType(child(node, 0));
			if(type.kind != TypeSpecifier.REF || type.arrayDepth != 0)
				throw err(node, "cannot instantiate " + typeName(type));
			ClassDescription desc = type.classType;
			if(desc.isAbstract() || desc.isInterface())
				throw err(node, desc.className + " is abstract; cannot be instantiated");
			// Arguments are typed before any code, to pick the constructor.
			MethodDescription ctor = findMethod(desc, "<init>", argumentTypes(child(node, 1)), node);
			// The new reference is duplicated: the constructor call consumes one copy and the
			// other is the expression's value.
			gen.newObject(desc, t);
			gen.dup(t);
			arguments(child(node, 1), ctor, t);
			gen.invoke(false, desc, ctor, t);
			return desc.type;
		}
		else if(node instanceof ASTNewArray) {
			TypeSpecifier elem = parseType(child(node, 0));
			SimpleNode dims = child(node, 1);
			int nDims = 0, nSuffixes = 0;
			SimpleNode init = null;
			// The dims children are size expressions, bare [] suffixes, or an initializer. The
			// size expressions are read as the first nDims children below.
			for(int i = 0; i < dims.jjtGetNumChildren(); i++) {
				SimpleNode dim = child(dims, i);
				if(dim instanceof ASTTypeArraySuffix)
					nSuffixes++;
				else if(dim instanceof ASTArrayInitializer)
					init = dim;
				else
					nDims++;
			}
			// For new int[3][], nDims is 1 and nSuffixes is 1, so the type is int[][] and a
			// one-level array of int[] elements is created.
			TypeSpecifier type = new TypeSpecifier(elem, nDims + nSuffixes);
			if(init != null) {
				arrayInitializer(init, type, t);
				return type;
			}
			for(int i = 0; i < nDims; i++)
				exprConv(child(dims, i), TypeSpecifier.TYPE_INT, t);
			// A single size uses newArray with the component type. Several sizes use
			// multianewArray, which consumes all of them.
			if(nDims == 1)
				gen.newArray(new TypeSpecifier(elem, nSuffixes), t);
			else
				gen.multianewArray(type, nDims, t);
			return type;
		}
		else if(node instanceof ASTArrayInitializer)
			throw err(node, "array initializer not allowed here");
		throw err(node, "unsupported expression");
	}

	/**
	* Builds an array from an ArrayInitializer[(expr | ArrayInitializer)*].
	*/
	void arrayInitializer(SimpleNode node, TypeSpecifier type, int t)
		throws Exception
	{
		TypeSpecifier elem = new TypeSpecifier(type, type.arrayDepth - 1);
		// The array length is the number of elements written.
		gen.iconst(node.jjtGetNumChildren(), t);
		gen.newArray(elem, t);
		// For each element: the array is duplicated, the index pushed, the value converted, then
		// stored. For {1, 2} into int[] this gives 2, newArray, dup, 0, 1, store, dup, 1, 2,
		// store. Nested initializers recurse through exprConv.
		for(int i = 0; i < node.jjtGetNumChildren(); i++) {
			gen.dup(t);
			gen.iconst(i, t);
			exprConv(child(node, i), elem, t);
			arrayStore(elem, t);
		}
	}

	/**
	* Value of a literal node: Integer, Long, Float, Double, Character or String.
	*/
	Object literal(SimpleNode node)
		throws Exception
	{
		String s = node.str;
		if(node instanceof ASTIntLiteral) {
			// The text is lowercased, so 0X and L suffixes are handled too. A 0x prefix switches
			// to base 16.
			String sval = s.toLowerCase();
			int base = 10;
			if(sval.startsWith("0x")) {
				sval = sval.substring(2);
				base = 16;
			}
			try {
				// A trailing l makes a Long. Everything else must fit an int.
				if(sval.endsWith("l"))
					return new Long(Long.parseLong(sval.substring(0, sval.length() - 1), base));
				return new Integer(Compiler.parseInt(sval, base));
			}
			catch(NumberFormatException e) {
				throw err(node, "invalid integer literal");
			}
		}
		else if(node instanceof ASTFloatLiteral) {
			try {
				// a literal is float unless it ends with d, as the constant folding reads it
				if(s.endsWith("d") || s.endsWith("D"))
					return new Double(Double.parseDouble(s));
				return new Float(Float.parseFloat(s));
			}
			catch(NumberFormatException e) {
				throw err(node, "invalid float literal");
			}
		}
		try {
			// The quotes are stripped and escapes resolved. A char literal must then be exactly
			// one character.
			String val = parseString(s.substring(1, s.length() - 1));
			if(node instanceof ASTStringLiteral)
				return val;
			if(val.length() != 1)
				throw err(node, "invalid character literal");
			return new Character(val.charAt(0));
		}
		catch(IllegalArgumentException e) {
			throw err(node, "illegal escape character");
		}
	}

	/**
	* Pushes a constant value and returns its type.
	*/
	TypeSpecifier constant(Object value, int t)
		throws Exception
	{
		// The Java type of the value decides both the push instruction and the expression type.
		if(value instanceof Integer) {
			gen.iconst(((Integer)value).intValue(), t);
			return TypeSpecifier.TYPE_INT;
		}
		else if(value instanceof Long) {
			gen.lconst(((Long)value).longValue(), t);
			return TypeSpecifier.TYPE_LONG;
		}
		else if(value instanceof Float) {
			gen.fconst(((Float)value).floatValue(), t);
			return TypeSpecifier.TYPE_FLOAT;
		}
		else if(value instanceof Double) {
			gen.dconst(((Double)value).doubleValue(), t);
			return TypeSpecifier.TYPE_DOUBLE;
		}
		else if(value instanceof Character) {
			// A char is pushed as an int but typed char, so conversions and String.valueOf treat
			// it as a character.
			gen.iconst(((Character)value).charValue(), t);
			return TypeSpecifier.TYPE_CHAR;
		}
		else if(value instanceof Boolean) {
			gen.iconst(((Boolean)value).booleanValue() ? 1 : 0, t);
			return TypeSpecifier.TYPE_BOOL;
		}
		// Any other value is taken to be a String.
		gen.strconst((String)value, t);
		return stringType();
	}

	/**
	* The constant value of a literal, of a constant field (or a static final char, byte or short
	* one) or of its negation, or null.
	*/
	Object constValue(SimpleNode node)
		throws Exception
	{
		if(node instanceof ASTIntLiteral || node instanceof ASTCharLiteral)
			return literal(node);
		// Only Integer values are negated, so -5 folds but a negated long or char gives null.
		if(node instanceof ASTUnaryMinus) {
			Object val = constValue(child(node, 0));
			return val instanceof Integer ? new Integer(-((Integer)val).intValue()) : null;
		}
		FieldDescription field = null;
		// A local of the same name hides the field, so then no constant is returned.
		if(node instanceof ASTIdentifier && findLocal(node.str) == null)
			field = curClass.getField(node.str);
		else if(node instanceof ASTMemberAccessNode && child(node, 1) instanceof ASTIdentifier) {
			TypeSpecifier owner = type(child(node, 0));
			if(owner.classType != null && owner.arrayDepth == 0)
				field = owner.classType.getField(child(node, 1).str);
		}
		// Constant fields, and static final fields holding an Integer, count. String constants are
		// unescaped like literals.
		if(field != null && (field.isConstant() || field.isStatic() && field.isFinal() && field.constant instanceof Integer))
			return field.constant instanceof String ? parseString((String)field.constant) : field.constant;
		return null;
	}

	TypeSpecifier classRef(ClassDescription desc)
		throws Exception
	{
		ensureLoaded(desc);
		TypeSpecifier type = new TypeSpecifier(desc, 0);
		// isStatic marks a type that names a class rather than a value. Most value contexts reject
		// it.
		type.isStatic = true;
		return type;
	}

	/**
	* A simple name: a local, a field or property of the current class, or a class.
	*/
	TypeSpecifier identifier(SimpleNode node, int t)
		throws Exception
	{
		// A simple name resolves in this order: local, field or property of the current class,
		// then class name.
		Object[] local = findLocal(node.str);
		if(local != null) {
			load((TypeSpecifier)local[0], ((Integer)local[1]).intValue(), t);
			return (TypeSpecifier)local[0];
		}
		FieldDescription field = curClass.getField(node.str);
		if(field != null)
			return readField(curClass, field, false, node, t);
		ClassDescription desc = classStore.getClassDescription(node.str, this);
		if(desc == null)
			throw err(node, "cannot find symbol " + node.str);
		return classRef(desc);
	}

	/**
	* Reads a field, constant or property of owner. With pushed, the object is already on the stack
	* (null for a class reference); otherwise it is this.
	*/
	TypeSpecifier readField(ClassDescription owner, FieldDescription field, boolean pushed, SimpleNode node, int t)
		throws Exception
	{
		checkAccess(field.isPrivate(), field.owner, field.name, node);
		// A constant is pushed directly. An object already pushed is popped first, so the stack
		// ends with just the value.
		if(field.isConstant()) {
			if(pushed)
				gen.pop(t);
			Object value = field.constant;
			if(value instanceof String)
				value = parseString((String)value);
			constant(value, t);
			return field.type;
		}
		if(field.isProperty()) {
			MethodDescription getter = null;
			// The getter is searched up the superclass chain from owner, so an inherited getter is
			// found.
			for(ClassDescription c = owner; c != null && getter == null; c = c.superClass)
				getter = c.getPropertyGet(field.name);
			if(getter == null)
				throw err(node, "property " + field.name + " cannot be read");
			// A static getter does not need the pushed object, so it is popped. An instance getter
			// with no object pushed gets this.
			if(getter.isStatic() && pushed)
				gen.pop(t);
			else if(!getter.isStatic() && !pushed) {
				checkInstance(node, field.name);
				gen.aload(0, t);
			}
			// super.prop calls the getter non-virtually, as a super call.
			gen.invoke(pushed && viaSuper(node), owner, getter, t);
			return getter.returnType;
		}
		if(field.isStatic()) {
			if(pushed)
				gen.pop(t);
		}
		else if(!pushed) {
			checkInstance(node, field.name);
			gen.aload(0, t);
		}
		// The field's own owner is preferred, so an inherited field is referenced through the
		// class that declares it.
		gen.getField(field.owner != null ? field.owner : owner, field, t);
		return field.type;
	}

	/**
	* Whether member is the name in super.member, whose property methods are called as super's.
	*/
	boolean viaSuper(SimpleNode member)
	{
		// member's parent is the MemberAccessNode, whose first child is the object expression.
		return child(member.jjtGetParent(), 0) instanceof ASTSuper;
	}

	/**
	* MemberAccessNode[object, Identifier | CallNode].
	*/
	TypeSpecifier memberAccess(SimpleNode node, int t)
		throws Exception
	{
		SimpleNode object = child(node, 0);
		SimpleNode member = child(node, 1);
		if(member instanceof ASTCallNode)
			return call(object, member, t);
		if(!(member instanceof ASTIdentifier))
			throw err(node, "unsupported expression");
		String name = member.str;
		// super.x loads this and reads the superclass field with the object already pushed.
		if(object instanceof ASTSuper) {
			checkInstance(object, "super");
			FieldDescription field = curClass.superClass.getField(name);
			if(field == null)
				throw err(member, "cannot find symbol " + name);
			gen.aload(0, t);
			return readField(curClass.superClass, field, true, member, t);
		}
		TypeSpecifier type = expr(object, t);
		// On an array value only length exists, read with arraylen.
		if(type.kind == TypeSpecifier.REF && type.arrayDepth > 0 && !type.isStatic) {
			if(!name.equals("length"))
				throw err(member, "cannot find symbol " + name);
			gen.arraylen(t);
			return TypeSpecifier.TYPE_INT;
		}
		// Primitives, null and class-less references have no members.
		if(type.kind != TypeSpecifier.REF || type.classType == null || type.equals(TypeSpecifier.TYPE_NULL))
			throw err(node, typeName(type) + " cannot be dereferenced");
		ensureLoaded(type.classType);
		FieldDescription field = type.classType.getField(name);
		if(field == null)
			throw err(member, "cannot find symbol " + name + " in class " + type.classType.className);
		// Through a class name, only static fields and constants can be read.
		if(type.isStatic && !field.isStatic() && !field.isConstant())
			throw err(member, "non-static variable " + name + " cannot be referenced from a static context");
		return readField(type.classType, field, !type.isStatic, member, t);
	}

	/**
	* CallNode[Identifier, Arguments], called on object (null: this or the current class).
	*/
	TypeSpecifier call(SimpleNode object, SimpleNode node, int t)
		throws Exception
	{
		SimpleNode nameNode = child(node, 0);
		// super(...) and this(...) get here only when they are not the first statement of a
		// constructor, since compileConstructor takes that one.
		if(nameNode instanceof ASTSuper || nameNode instanceof ASTThis)
			throw err(node, "call to " + (nameNode instanceof ASTSuper ? "super" : "this") + " must be first statement in constructor");
		String name = nameNode.str;
		// Argument types are computed before any code, to choose the overload.
		TypeSpecifier[] args = argumentTypes(child(node, 1));
		boolean isSuper = object instanceof ASTSuper;
		ClassDescription owner;
		TypeSpecifier objectType = null;
		if(object == null)
			owner = curClass;
		else if(isSuper) {
			checkInstance(object, "super");
			owner = curClass.superClass;
		}
		else {
			// Only the receiver's type is worked out here. Its code is emitted after the method is
			// chosen.
			objectType = type(object);
			if(objectType.kind != TypeSpecifier.REF || objectType.classType == null || objectType.arrayDepth != 0 || objectType.equals(TypeSpecifier.TYPE_NULL))
				throw err(node, typeName(objectType) + " cannot be dereferenced");
			owner = objectType.classType;
		}
		MethodDescription method = findMethod(owner, name, args, node);
		checkAccess(method.isPrivate(), method.owner, name, node);
		// A method found only in an interface is copied with the class as owner, so the call goes
		// through the class.
		if(method.owner.isInterface() && !owner.isInterface()) {
			// only an interface of the class declares it: called through the class, as invokevirtual
			method = new MethodDescription(method.methodName, method.returnType, method.argumentTypes, method.thrownTypes, method.flags);
			method.owner = owner;
		}
		// Receiver: implicit this for an instance method, this for super, or the object
		// expression. Calling a static method on an object evaluates the object and then pops it.
		if(object == null) {
			if(!method.isStatic()) {
				if(bStatic)
					throw err(node, "non-static method " + method.toString() + " cannot be referenced from a static context");
				gen.aload(0, t);
			}
		}
		else if(isSuper)
			gen.aload(0, t);
		else {
			// The object expression is generated only now, after the overload check has passed.
			expr(object, t);
			if(objectType.isStatic) {
				if(!method.isStatic())
					throw err(node, "non-static method " + method.toString() + " cannot be referenced from a static context");
			}
			else if(method.isStatic())
				gen.pop(t);
		}
		// Each argument is converted to the chosen method's parameter type.
		arguments(child(node, 1), method, t);
		// a private method of this class is called as it is, not overridden (invokespecial)
		gen.invoke(isSuper || method.isPrivate() && !method.isStatic() && method.owner.equals(curClass), owner, method, t);
		return method.returnType;
	}

	TypeSpecifier[] argumentTypes(SimpleNode arguments)
		throws Exception
	{
		TypeSpecifier[] types = new TypeSpecifier[arguments.jjtGetNumChildren()];
		for(int i = 0; i < types.length; i++) {
			types[i] = type(child(arguments, i));
			// Class names and void calls cannot be arguments.
			if(types[i].isStatic || types[i].equals(TypeSpecifier.TYPE_VOID))
				throw err(child(arguments, i), "illegal argument");
		}
		return types;
	}

	void arguments(SimpleNode arguments, MethodDescription method, int t)
		throws Exception
	{
		// Counts match, because findMethod only accepts methods with as many parameters as
		// arguments.
		for(int i = 0; i < arguments.jjtGetNumChildren(); i++)
			exprConv(child(arguments, i), method.argumentTypes[i], t);
	}

	/**
	* Finds the method name of owner (its superclasses and interfaces) best fitting args.
	*/
	MethodDescription findMethod(ClassDescription owner, String name, TypeSpecifier[] args, SimpleNode node)
		throws Exception
	{
		ensureLoaded(owner);
		Vector candidates = new Vector();
		Hashtable htSeen = new Hashtable();
		// Candidates come from owner first, then its superclasses and interfaces.
		collectMethods(owner, name, candidates, htSeen);
		MethodDescription best = null;
		boolean ambiguous = false;
		for(int i = 0; i < candidates.size(); i++) {
			MethodDescription m = (MethodDescription)candidates.elementAt(i);
			if(!applicable(m.argumentTypes, args))
				continue;
			// m replaces best when m's parameters fit best's but not the reverse, so m is more
			// specific. For a byte argument with f(int) and f(long), f(int) wins. When neither is
			// more specific, ambiguous is set, and only a later, more specific candidate clears
			// it.
			if(best == null || applicable(best.argumentTypes, m.argumentTypes) && !applicable(m.argumentTypes, best.argumentTypes)) {
				best = m;
				ambiguous = false;
			}
			else if(!applicable(m.argumentTypes, best.argumentTypes))
				ambiguous = true;
		}
		// No applicable method, or no single most specific one, is an error naming the argument
		// types.
		if(best == null || ambiguous) {
			StringBuffer buf = new StringBuffer(name.equals("<init>") ? "constructor " + owner.className : "method " + name);
			buf.append('(');
			for(int i = 0; i < args.length; i++)
				buf.append(i == 0 ? "" : ", ").append(typeName(args[i]));
			buf.append(')');
			throw err(node, (ambiguous ? "reference to " : "cannot find ") + buf.toString() + (ambiguous ? " is ambiguous" : ""));
		}
		return best;
	}

	void collectMethods(ClassDescription desc, String name, Vector candidates, Hashtable htSeen)
		throws Exception
	{
		ensureLoaded(desc);
		// Entries of htMethodsByName are Vectors of Object[] holding the method at index 1.
		Vector methods = (Vector)desc.htMethodsByName.get(name);
		for(int i = 0; methods != null && i < methods.size(); i++) {
			MethodDescription m = (MethodDescription)((Object[])methods.elementAt(i))[1];
			// htSeen is keyed by specifier. Because subclasses are visited first, an override
			// hides the inherited method with the same specifier.
			if(htSeen.put(m.methodSpecifier, m) == null)
				candidates.addElement(m);
		}
		// constructors are not inherited
		if(name.equals("<init>"))
			return;
		if(desc.superClass != null)
			collectMethods(desc.superClass, name, candidates, htSeen);
		if(desc.superInterfaces != null)
			for(int i = 0; i < desc.superInterfaces.length; i++)
				collectMethods(desc.superInterfaces[i], name, candidates, htSeen);
	}

	boolean applicable(TypeSpecifier[] params, TypeSpecifier[] args)
	{
		// The parameter count must match, and each argument must be assignable without literal
		// narrowing, since node is null.
		if(params.length != args.length)
			return false;
		for(int i = 0; i < args.length; i++)
			if(!assignable(params[i], args[i], null))
				return false;
		return true;
	}

	/**
	* Binary operator whose left operand (of type left) is already on the stack.
	*/
	TypeSpecifier binary(TypeSpecifier left, int op, SimpleNode rightNode, SimpleNode node, int t)
		throws Exception
	{
		// Only the right operand's type is needed before choosing an operation. Its code comes
		// later, after the left value is converted.
		TypeSpecifier right = type(rightNode);
		if(left.isStatic || right.isStatic)
			throw err(node, "cannot find symbol " + (left.isStatic ? left : right).classType.className);
		// If either side is a String, + concatenates. The left value is turned into a String, then
		// the right is generated and converted, then String.concat joins them.
		if(op == OP_PLUS && (isString(left) || isString(right))) {
			// For a compound assignment the node is not an AdditiveNode, so no left node is passed
			// and the left value always goes through valueOf.
			toStringValue(left, node instanceof ASTAdditiveNode ? child(node, 0) : null, t);
			right = expr(rightNode, t);
			toStringValue(right, rightNode, t);
			gen.invoke(false, stringType().classType, findMethod(stringType().classType, "concat", new TypeSpecifier[] {stringType()}, node), t);
			return stringType();
		}
		// For +, -, *, / and % on an object, the class's operator method is called on it with the
		// right operand as the argument. A static operator method is rejected.
		if(op <= OP_REM && left.kind == TypeSpecifier.REF && left.arrayDepth == 0 && left.classType != null && !left.equals(TypeSpecifier.TYPE_NULL)) {
			MethodDescription method = findMethod(left.classType, OP_METHODS[op], new TypeSpecifier[] {right}, node);
			if(method.isStatic())
				throw err(node, "operator " + OP_SYMBOLS[op] + " cannot be applied to " + typeName(left) + ", " + typeName(right));
			exprConv(rightNode, method.argumentTypes[0], t);
			gen.invoke(false, left.classType, method, t);
			return method.returnType;
		}
		TypeSpecifier result;
		// In a shift, the result type comes from the left operand alone, and the count is
		// converted to int. long << int is long, and int << long converts the count with l2i.
		if(op >= OP_SHL && op <= OP_USHR) {
			if(!isIntegral(left) || !isIntegral(right))
				throw badOperands(node, op, left, right);
			result = promote(left, TypeSpecifier.TYPE_INT);
			convert(left, result, t);
			expr(rightNode, t);
			convert(right, TypeSpecifier.TYPE_INT, t);
		}
		else {
			// &, | and ^ (OP_AND and above) on two booleans give a boolean. Otherwise they need
			// integral operands, and the other operators need numeric ones.
			if(op >= OP_AND && is(left, TypeSpecifier.BOOL) && is(right, TypeSpecifier.BOOL))
				result = TypeSpecifier.TYPE_BOOL;
			else if(op >= OP_AND ? isIntegral(left) && isIntegral(right) : isNumeric(left) && isNumeric(right))
				result = promote(left, right);
			else
				throw badOperands(node, op, left, right);
			// The left value is already on the stack, so it is converted before the right one is
			// pushed.
			convert(left, result, t);
			expr(rightNode, t);
			convert(right, result, t);
		}
		arithmetic(op, result, t);
		return result;
	}

	void arithmetic(int op, TypeSpecifier type, int t)
		throws Exception
	{
		// Boolean and all int-like types use the int instructions.
		int k = type.atomType;
		boolean isLong = k == TypeSpecifier.LONG, isFloat = k == TypeSpecifier.FLOAT, isDouble = k == TypeSpecifier.DOUBLE;
		switch(op) {
		case OP_PLUS: if(isLong) gen.ladd(t); else if(isFloat) gen.fadd(t); else if(isDouble) gen.dadd(t); else gen.iadd(t); break;
		case OP_MINUS: if(isLong) gen.lsub(t); else if(isFloat) gen.fsub(t); else if(isDouble) gen.dsub(t); else gen.isub(t); break;
		case OP_MUL: if(isLong) gen.lmul(t); else if(isFloat) gen.fmul(t); else if(isDouble) gen.dmul(t); else gen.imul(t); break;
		case OP_DIV: if(isLong) gen.ldiv(t); else if(isFloat) gen.fdiv(t); else if(isDouble) gen.ddiv(t); else gen.idiv(t); break;
		case OP_REM: if(isLong) gen.lrem(t); else if(isFloat) gen.frem(t); else if(isDouble) gen.drem(t); else gen.irem(t); break;
		case OP_SHL: if(isLong) gen.lshl(t); else gen.ishl(t); break;
		case OP_SHR: if(isLong) gen.lshr(t); else gen.ishr(t); break;
		case OP_USHR: if(isLong) gen.lushr(t); else gen.iushr(t); break;
		case OP_AND: if(isLong) gen.land(t); else gen.iand(t); break;
		case OP_OR: if(isLong) gen.lor(t); else gen.ior(t); break;
		case OP_XOR: if(isLong) gen.lxor(t); else gen.ixor(t); break;
		}
	}

	/**
	* Turns the value on the stack (of valueNode, when known) into a String with String.valueOf; a
	* String too, so that null gives "null" rather than failing in concat, unless it is a constant or
	* a concatenation.
	*/
	void toStringValue(TypeSpecifier type, SimpleNode valueNode, int t)
		throws Exception
	{
		// String literals, concatenations and constants are never null, so they skip valueOf.
		if(isString(type) && (valueNode instanceof ASTStringLiteral || valueNode instanceof ASTAdditiveNode
			|| valueNode instanceof ASTIdentifier && constValue(valueNode) != null))
			return;
		TypeSpecifier arg;
		// References use valueOf(Object). Char keeps valueOf(char) so it prints as a character,
		// and byte and short use valueOf(int).
		if(type.kind == TypeSpecifier.REF)
			arg = objectClass().type;
		else if(isIntLike(type) && !is(type, TypeSpecifier.CHAR))
			arg = TypeSpecifier.TYPE_INT;
		else
			arg = type;
		// The method is looked up by exact specifier in String's own table.
		MethodDescription method = (MethodDescription)stringType().classType.htMethods.get(MethodDescription.buildSpecifier("valueOf", new TypeSpecifier[] {arg}));
		if(method == null)
			throw new JccCompilerException(unitPath, lastLine, "cannot find method String.valueOf(" + typeName(arg) + ")");
		gen.invoke(false, stringType().classType, method, t);
	}

	/**
	* AssignNode[lhs, op, rhs], simple or compound.
	*/
	TypeSpecifier assign(SimpleNode node, int t, boolean needValue)
		throws Exception
	{
		SimpleNode opNode = child(node, 1);
		// lvalue first pushes whatever the store needs: an object, or an array and an index.
		Object[] lv = lvalue(child(node, 0), t);
		TypeSpecifier type = (TypeSpecifier)lv[1];
		// A plain = just converts the right side to the variable's type.
		if(opNode instanceof ASTAssign)
			exprConv(child(node, 2), type, t);
		else {
			// A compound assignment loads the current value on top of what lvalue pushed, so
			// binary sees it as its left operand.
			lvalueLoad(lv, node, t);
			TypeSpecifier result = binary(type, opKind(opNode), child(node, 2), node, t);
			// The result is narrowed back to the variable's type. For a byte b, b += 1 computes an
			// int and ends with i2b. A non-numeric result, such as String +=, must be assignable
			// instead.
			if(isNumeric(result) && isNumeric(type))
				convert(result, type, t);
			else if(!assignable(type, result, null))
				throw incompatible(node, typeName(type), result);
		}
		// With needValue, a copy of the new value is placed below the lvalue words, so it stays on
		// the stack after the store.
		if(needValue)
			dupValue(lv, t);
		lvalueStore(lv, node, t);
		return type;
	}

	/**
	* ++x, --x, x++ and x--.
	*/
	TypeSpecifier incDec(SimpleNode node, int t, boolean needValue)
		throws Exception
	{
		boolean post = node instanceof ASTPostfixNode;
		// In the postfix form, child 1 is the ++ or -- operator.
		boolean inc = post ? child(node, 1) instanceof ASTPlusPlus : node instanceof ASTPreIncrementExpression;
		Object[] lv = lvalue(child(node, 0), t);
		TypeSpecifier type = (TypeSpecifier)lv[1];
		if(!isNumeric(type))
			throw err(node, "operator " + (inc ? "++" : "--") + " cannot be applied to " + typeName(type));
		// An int local is changed in place. For x++ the old value is loaded first, and for ++x the
		// new value is loaded after.
		if(((Integer)lv[0]).intValue() == LV_LOCAL && is(type, TypeSpecifier.INT)) {
			int slot = ((Integer)lv[3]).intValue();
			if(needValue && post)
				gen.iload(slot, t);
			if(inc)
				gen.iinc(slot, t);
			else
				gen.idec(slot, t);
			if(needValue && !post)
				gen.iload(slot, t);
			return type;
		}
		// Other places load, add or subtract 1 in the promoted type, convert back, and store. For
		// a short s++, the value becomes int, 1 is added, and i2s narrows it. For long, the int 1
		// is widened to long.
		lvalueLoad(lv, node, t);
		if(needValue && post)
			dupValue(lv, t);
		// The copy for x++ is taken before the change, and the copy for ++x after it.
		TypeSpecifier promoted = promote(type, TypeSpecifier.TYPE_INT);
		convert(type, promoted, t);
		constant(new Integer(1), t);
		convert(TypeSpecifier.TYPE_INT, promoted, t);
		arithmetic(inc ? OP_PLUS : OP_MINUS, promoted, t);
		convert(promoted, type, t);
		if(needValue && !post)
			dupValue(lv, t);
		lvalueStore(lv, node, t);
		return type;
	}

	/**
	* Pushes what a store into node needs (object, array and index).
	* @return Object[]
	* {Integer kind, TypeSpecifier type, FieldDescription field, Integer slot or ClassDescription owner}
	*/
	Object[] lvalue(SimpleNode node, int t)
		throws Exception
	{
		// The result is {kind, type, field, slot or owner}. Properties add getter, setter, static
		// flag and super flag at indices 4 to 7.
		if(node instanceof ASTIdentifier) {
			Object[] local = findLocal(node.str);
			if(local != null) {
				// Final locals cannot be assigned after their declaration.
				if(local[2] == Boolean.TRUE)
					throw err(node, "cannot assign a value to final variable " + node.str);
				return new Object[] {new Integer(LV_LOCAL), local[0], null, local[1]};
			}
			FieldDescription field = curClass.getField(node.str);
			if(field == null)
				throw err(node, "cannot find symbol " + node.str);
			return fieldLvalue(curClass, field, false, node, t);
		}
		else if(node instanceof ASTMemberAccessNode && child(node, 1) instanceof ASTIdentifier) {
			// For obj.name the object is evaluated now, so it is on the stack below the value.
			SimpleNode object = child(node, 0);
			String name = child(node, 1).str;
			ClassDescription owner;
			boolean isStatic;
			if(object instanceof ASTSuper) {
				checkInstance(object, "super");
				gen.aload(0, t);
				owner = curClass.superClass;
				isStatic = false;
			}
			else {
				TypeSpecifier type = expr(object, t);
				// An array's length is read-only.
				if(type.kind == TypeSpecifier.REF && type.arrayDepth > 0 && name.equals("length"))
					throw err(node, "cannot assign a value to final variable length");
				if(type.kind != TypeSpecifier.REF || type.classType == null || type.arrayDepth > 0)
					throw err(node, typeName(type) + " cannot be dereferenced");
				owner = type.classType;
				isStatic = type.isStatic;
			}
			ensureLoaded(owner);
			FieldDescription field = owner.getField(name);
			if(field == null)
				throw err(child(node, 1), "cannot find symbol " + name + " in class " + owner.className);
			// Through a class name, only static fields may be assigned.
			if(isStatic && !field.isStatic())
				throw err(node, "non-static variable " + name + " cannot be referenced from a static context");
			return fieldLvalue(owner, field, !isStatic, child(node, 1), t);
		}
		else if(node instanceof ASTElementAccessNode) {
			// The array and the converted index stay on the stack for the final array store.
			TypeSpecifier type = expr(child(node, 0), t);
			if(type.kind != TypeSpecifier.REF || type.arrayDepth == 0 || type.isStatic)
				throw err(node, "array required, but " + typeName(type) + " found");
			exprConv(child(node, 1), TypeSpecifier.TYPE_INT, t);
			return new Object[] {new Integer(LV_ARRAY), new TypeSpecifier(type, type.arrayDepth - 1), null, null};
		}
		throw err(node, "unexpected type, required: variable, found: value");
	}

	Object[] fieldLvalue(ClassDescription owner, FieldDescription field, boolean pushed, SimpleNode node, int t)
		throws Exception
	{
		checkAccess(field.isPrivate(), field.owner, field.name, node);
		// The setter and the getter are searched separately up the superclass chain. A missing one
		// is reported only when the place is actually written or read.
		if(field.isProperty()) {
			MethodDescription getter = null, setter = null;
			for(ClassDescription c = owner; c != null && setter == null; c = c.superClass)
				setter = c.getPropertySet(field.name);
			for(ClassDescription c = owner; c != null && getter == null; c = c.superClass)
				getter = c.getPropertyGet(field.name);
			boolean isStatic = (field.flags & FieldDescription.STATIC) != 0;
			if(isStatic && pushed)
				gen.pop(t);
			else if(!isStatic && !pushed) {
				checkInstance(node, field.name);
				gen.aload(0, t);
			}
			// Indices 6 and 7 record whether the property is static and whether it was named
			// through super.
			return new Object[] {new Integer(LV_PROPERTY), field.type, field, owner, getter, setter, isStatic ? Boolean.TRUE : Boolean.FALSE,
				pushed && viaSuper(node) ? Boolean.TRUE : Boolean.FALSE};
		}
		// Constants are never assignable. Final fields can be assigned only in their own class,
		// while generating initializers (curMethod null) or a constructor.
		if(field.isConstant() || field.isFinal() && (!curClass.equals(field.owner) || curMethod != null && !curMethod.methodName.equals("<init>")))
			throw err(node, "cannot assign a value to final variable " + field.name);
		// A static field needs no object, so one already pushed is popped.
		if(field.isStatic()) {
			if(pushed)
				gen.pop(t);
			return new Object[] {new Integer(LV_STATIC), field.type, field, field.owner != null ? field.owner : owner};
		}
		if(!pushed) {
			checkInstance(node, field.name);
			gen.aload(0, t);
		}
		return new Object[] {new Integer(LV_FIELD), field.type, field, field.owner != null ? field.owner : owner};
	}

	/**
	* Number of stack words pushed by lvalue().
	*/
	int lvalueWords(Object[] lv)
	{
		// Locals and static fields push nothing, fields push their object, arrays push the array
		// and the index, and an instance property pushes its object.
		switch(((Integer)lv[0]).intValue()) {
		case LV_FIELD: return 1;
		case LV_ARRAY: return 2;
		case LV_PROPERTY: return lv[6] == Boolean.TRUE ? 0 : 1;
		}
		return 0;
	}

	/**
	* Loads the current value of an lvalue, keeping what lvalue() pushed.
	*/
	void lvalueLoad(Object[] lv, SimpleNode node, int t)
		throws Exception
	{
		// Each case leaves what lvalue pushed and adds the current value on top.
		TypeSpecifier type = (TypeSpecifier)lv[1];
		switch(((Integer)lv[0]).intValue()) {
		case LV_LOCAL:
			load(type, ((Integer)lv[3]).intValue(), t);
			break;
		case LV_STATIC:
			gen.getField((ClassDescription)lv[3], (FieldDescription)lv[2], t);
			break;
		case LV_FIELD:
			// The object is duplicated so one copy remains for the later setField.
			gen.dup(t);
			gen.getField((ClassDescription)lv[3], (FieldDescription)lv[2], t);
			break;
		case LV_ARRAY:
			// Array and index are duplicated so the load consumes the copies.
			gen.dup2(t);
			arrayLoad(type, t);
			break;
		case LV_PROPERTY:
			// Reading a property needs a getter, for example for a compound assignment or ++.
			if(lv[4] == null)
				throw err(node, "property " + ((FieldDescription)lv[2]).name + " cannot be read");
			// An instance property's object is duplicated so it remains for the setter call.
			if(lvalueWords(lv) == 1)
				gen.dup(t);
			gen.invoke(lv[7] == Boolean.TRUE, (ClassDescription)lv[3], (MethodDescription)lv[4], t);
			break;
		}
	}

	void lvalueStore(Object[] lv, SimpleNode node, int t)
		throws Exception
	{
		TypeSpecifier type = (TypeSpecifier)lv[1];
		switch(((Integer)lv[0]).intValue()) {
		case LV_LOCAL:
			store(type, ((Integer)lv[3]).intValue(), t);
			break;
		case LV_STATIC:
		case LV_FIELD:
			gen.setField((ClassDescription)lv[3], (FieldDescription)lv[2], t);
			break;
		case LV_ARRAY:
			arrayStore(type, t);
			break;
		case LV_PROPERTY:
			// Writing a property needs a setter. The value on the stack becomes its argument.
			if(lv[5] == null)
				throw err(node, "property " + ((FieldDescription)lv[2]).name + " cannot be written");
			gen.invoke(lv[7] == Boolean.TRUE, (ClassDescription)lv[3], (MethodDescription)lv[5], t);
			break;
		}
	}

	/**
	* Copies the value on top of the stack below what lvalue() pushed.
	*/
	void dupValue(Object[] lv, int t)
		throws Exception
	{
		// The copy goes below the lvalue words so it survives the store. For a[i] = v with int v,
		// the stack array, index, v becomes v, array, index, v after dup_x2. Long and double
		// values use the dup2 forms.
		int words = lvalueWords(lv);
		if(size((TypeSpecifier)lv[1]) == 2) {
			if(words == 0)
				gen.dup2(t);
			else if(words == 1)
				gen.dup2_x1(t);
			else
				gen.dup2_x2(t);
		}
		else {
			if(words == 0)
				gen.dup(t);
			else if(words == 1)
				gen.dup_x1(t);
			else
				gen.dup_x2(t);
		}
	}

	// ------------------------------------------------------------------ conditions

	/**
	* Jumps to label when the condition node is when, falls through otherwise.
	*/
	void branch(SimpleNode node, Object label, boolean when, int t)
		throws Exception
	{
		// ! flips when, so !(a < b) costs no extra code.
		if(node instanceof ASTNotNode && child(node, 0) instanceof ASTNot) {
			branch(child(node, 1), label, !when, t);
		}
		else if(node instanceof ASTAndNode || node instanceof ASTOrNode) {
			// a && b jumps when true only if both are; a || b jumps when false only if both are
			boolean and = node instanceof ASTAndNode;
			// a && b jumping when true, and a || b jumping when false, need both parts. If the
			// first part already decides the other way, control goes to lSkip. Otherwise each part
			// can jump to the label by itself.
			if(when == and) {
				Object lSkip = gen.newLabel(t);
				branch(child(node, 0), lSkip, !when, t);
				branch(child(node, 1), label, when, t);
				gen.placeLabel(lSkip, t);
			}
			else {
				branch(child(node, 0), label, when, t);
				branch(child(node, 1), label, when, t);
			}
		}
		else if(node instanceof ASTBooleanLiteral) {
			// A literal condition becomes an unconditional goto or nothing.
			if((child(node, 0) instanceof ASTTrue) == when)
				gen.gotoLabel(label, t);
		}
		else if(node instanceof ASTRelationalNode || node instanceof ASTEqualityNode) {
			SimpleNode op = child(node, 1);
			int cmp = op instanceof ASTLess ? CMP_LT : op instanceof ASTLessEqual ? CMP_LE : op instanceof ASTGreater ? CMP_GT
				: op instanceof ASTGreaterEqual ? CMP_GE : op instanceof ASTEquals ? CMP_EQ : CMP_NE;
			// Jumping when false uses the opposite comparison. < (1) becomes >= (4), and == (0)
			// becomes != (5).
			if(!when)
				cmp = 5 - cmp;
			TypeSpecifier left = type(child(node, 0));
			TypeSpecifier right = type(child(node, 2));
			// Both numeric operands are converted to their promoted type. Int values compare
			// directly, and long, float and double first compare into an int that the if
			// instruction tests.
			if(isNumeric(left) && isNumeric(right)) {
				TypeSpecifier type = promote(left, right);
				exprConv(child(node, 0), type, t);
				exprConv(child(node, 2), type, t);
				if(is(type, TypeSpecifier.INT)) {
					compareInts(cmp, label, t);
					return;
				}
				if(is(type, TypeSpecifier.LONG))
					gen.lcmp(t);
				else if(is(type, TypeSpecifier.FLOAT))
					gen.fcmp(op instanceof ASTLess || op instanceof ASTLessEqual, t);
				else
					gen.dcmp(op instanceof ASTLess || op instanceof ASTLessEqual, t);
				// The flag given to fcmp and dcmp above comes from the written operator, so it
				// does not change when cmp is negated.
				switch(cmp) {
				case CMP_EQ: gen.ifeq(label, t); break;
				case CMP_NE: gen.ifne(label, t); break;
				case CMP_LT: gen.iflt(label, t); break;
				case CMP_LE: gen.ifle(label, t); break;
				case CMP_GT: gen.ifgt(label, t); break;
				default: gen.ifge(label, t);
				}
			}
			else if(node instanceof ASTRelationalNode)
				throw err(node, "operator " + (op instanceof ASTLess ? "<" : op instanceof ASTLessEqual ? "<=" : op instanceof ASTGreater ? ">" : ">=")
					+ " cannot be applied to " + typeName(left) + ", " + typeName(right));
			else if(is(left, TypeSpecifier.BOOL) && is(right, TypeSpecifier.BOOL)) {
				// Two booleans compare as ints, with == or !=.
				expr(child(node, 0), t);
				expr(child(node, 2), t);
				compareInts(cmp, label, t);
			}
			else if(left.kind == TypeSpecifier.REF && right.kind == TypeSpecifier.REF && !left.isStatic && !right.isStatic
				&& (assignable(left, right, null) || assignable(right, left, null)
					|| left.classType != null && left.classType.isInterface() || right.classType != null && right.classType.isInterface())) {
				// Two references compare by identity. cmp is EQ or NE here, because relational
				// operators were rejected above.
				expr(child(node, 0), t);
				expr(child(node, 2), t);
				if(cmp == CMP_EQ)
					gen.if_acmpeq(label, t);
				else
					gen.if_acmpne(label, t);
			}
			else
				throw err(node, "incomparable types: " + typeName(left) + " and " + typeName(right));
		}
		else {
			// Any other condition is a boolean value, and nonzero means true.
			exprConv(node, TypeSpecifier.TYPE_BOOL, t);
			if(when)
				gen.ifne(label, t);
			else
				gen.ifeq(label, t);
		}
	}

	void compareInts(int cmp, Object label, int t)
		throws Exception
	{
		// Used for int and boolean operands.
		switch(cmp) {
		case CMP_EQ: gen.if_icmpeq(label, t); break;
		case CMP_NE: gen.if_icmpne(label, t); break;
		case CMP_LT: gen.if_icmplt(label, t); break;
		case CMP_LE: gen.if_icmple(label, t); break;
		case CMP_GT: gen.if_icmpgt(label, t); break;
		default: gen.if_icmpge(label, t);
		}
	}

	/**
	* True for the literal true, so that while(true) and for(;;) never complete normally.
	*/
	boolean isTrue(SimpleNode node)
	{
		return node instanceof ASTBooleanLiteral && child(node, 0) instanceof ASTTrue;
	}

	// ------------------------------------------------------------------ types

	TypeSpecifier parseType(SimpleNode node)
		throws Exception
	{
		SimpleNode typeNode = child(node, 0);
		// Every child after the first is one [] suffix.
		int arrayDepth = node.jjtGetNumChildren() - 1;
		if(typeNode instanceof ASTPrimitiveType) {
			typeNode = child(typeNode, 0);
			int atom = typeNode instanceof ASTBoolNode ? TypeSpecifier.BOOL : typeNode instanceof ASTCharNode ? TypeSpecifier.CHAR
				: typeNode instanceof ASTByteNode ? TypeSpecifier.BYTE : typeNode instanceof ASTShortNode ? TypeSpecifier.SHORT
				: typeNode instanceof ASTIntNode ? TypeSpecifier.INT : typeNode instanceof ASTLongNode ? TypeSpecifier.LONG
				: typeNode instanceof ASTFloatNode ? TypeSpecifier.FLOAT : typeNode instanceof ASTDoubleNode ? TypeSpecifier.DOUBLE
				: TypeSpecifier.VOID;
			// void may only appear without array suffixes.
			if(atom == TypeSpecifier.VOID && arrayDepth != 0)
				throw err(typeNode, "Invalid use of 'void'");
			return new TypeSpecifier(atom, arrayDepth);
		}
		String className = Compiler.parseClassName(typeNode);
		ClassDescription desc = classStore.getClassDescription(className, this);
		if(desc == null)
			throw err(typeNode, "cannot find class " + className);
		ensureLoaded(desc);
		return new TypeSpecifier(desc, arrayDepth);
	}

	void ensureLoaded(ClassDescription desc)
		throws Exception
	{
		// meta classes fill their description when they are loaded
		if(desc != null)
			classStore.loadClass(desc.fullName, this);
	}

	ClassDescription objectClass()
	{
		return meta.java.lang.Object.desc;
	}

	TypeSpecifier stringType()
		throws Exception
	{
		ensureLoaded(meta.java.lang.String.desc);
		return meta.java.lang.String.typeSpecifier;
	}

	static boolean is(TypeSpecifier type, int atom)
	{
		return type.kind == TypeSpecifier.ATOM && type.atomType == atom;
	}

	static boolean isIntLike(TypeSpecifier type)
	{
		// Relies on CHAR through INT being consecutive atom codes, covering all the int-like
		// kinds.
		return type.kind == TypeSpecifier.ATOM && type.atomType >= TypeSpecifier.CHAR && type.atomType <= TypeSpecifier.INT;
	}

	static boolean isIntegral(TypeSpecifier type)
	{
		return isIntLike(type) || is(type, TypeSpecifier.LONG);
	}

	static boolean isNumeric(TypeSpecifier type)
	{
		// The numeric kinds are the atom codes CHAR through DOUBLE.
		return type.kind == TypeSpecifier.ATOM && type.atomType >= TypeSpecifier.CHAR && type.atomType <= TypeSpecifier.DOUBLE;
	}

	static boolean isString(TypeSpecifier type)
	{
		return type.kind == TypeSpecifier.REF && type.arrayDepth == 0 && !type.isStatic && type.classType != null
			&& type.classType.fullName.equals("java/lang/String");
	}

	static int size(TypeSpecifier type)
	{
		// Void takes no stack words, long and double take two, and every other type, references
		// included, takes one.
		if(is(type, TypeSpecifier.VOID))
			return 0;
		return is(type, TypeSpecifier.LONG) || is(type, TypeSpecifier.DOUBLE) ? 2 : 1;
	}

	/**
	* Binary numeric promotion: int, long, float or double.
	*/
	static TypeSpecifier promote(TypeSpecifier a, TypeSpecifier b)
	{
		// Int-like types count as int, and the larger code wins. Byte with char gives int, and int
		// with float gives float.
		int k = Math.max(isIntLike(a) ? TypeSpecifier.INT : a.atomType, isIntLike(b) ? TypeSpecifier.INT : b.atomType);
		return k == TypeSpecifier.LONG ? TypeSpecifier.TYPE_LONG : k == TypeSpecifier.FLOAT ? TypeSpecifier.TYPE_FLOAT
			: k == TypeSpecifier.DOUBLE ? TypeSpecifier.TYPE_DOUBLE : TypeSpecifier.TYPE_INT;
	}

	/**
	* Whether a value of type from may be assigned to type to; node, when given, lets an int
	* constant narrow to byte, short or char.
	*/
	boolean assignable(TypeSpecifier to, TypeSpecifier from, SimpleNode node)
	{
		// A class name is never assignable, and nothing can be assigned to one.
		if(from.isStatic || to.isStatic)
			return false;
		if(to.equals(from))
			return true;
		if(to.kind == TypeSpecifier.ATOM) {
			if(!isNumeric(to) || !isNumeric(from))
				return false;
			int f = from.atomType, k = to.atomType;
			// Widening rules: char to int or wider, byte to short or wider except char, and short
			// or wider to any larger code. For example, int to long is widening.
			if(f == TypeSpecifier.CHAR && k >= TypeSpecifier.INT || f == TypeSpecifier.BYTE && k >= TypeSpecifier.SHORT && k != TypeSpecifier.CHAR
				|| f >= TypeSpecifier.SHORT && k > f)
				return true;
			// an int constant that fits narrows to byte, short or char
			if(node != null && isIntLike(from) && (node instanceof ASTIntLiteral || node instanceof ASTCharLiteral)) {
				try {
					Object val = literal(node);
					int v = val instanceof Character ? ((Character)val).charValue() : val instanceof Integer ? ((Integer)val).intValue() : Integer.MIN_VALUE;
					// The int literal must fit the target's range. byte b = 200 fails, and char
					// accepts 0 to 65535.
					return k == TypeSpecifier.BYTE ? v >= -128 && v <= 127 : k == TypeSpecifier.SHORT ? v >= -32768 && v <= 32767 : v >= 0 && v <= 0xffff;
				}
				catch(Exception e) {
					return false;
				}
			}
			return false;
		}
		if(from.kind != TypeSpecifier.REF)
			return false;
		// null is assignable to any reference type, and every reference, arrays included, to
		// Object.
		if(from.equals(TypeSpecifier.TYPE_NULL))
			return true;
		if(to.arrayDepth == 0 && to.classType.equals(objectClass()))
			return true;
		if(to.arrayDepth != from.arrayDepth)
			return false;
		// For equal depths, the base kinds must match. Primitive bases must be the same, and class
		// bases follow subclassing.
		if(to.subkind != from.subkind)
			return false;
		if(to.subkind == TypeSpecifier.ATOM)
			return to.atomType == from.atomType;
		return isSubclass(from.classType, to.classType);
	}

	static boolean isSubclass(ClassDescription c, ClassDescription d)
	{
		if(c == null)
			return false;
		// A class matches itself, any of its superclasses and interfaces, and always Object.
		if(c.equals(d) || d.fullName.equals("java/lang/Object"))
			return true;
		if(isSubclass(c.superClass, d))
			return true;
		for(int i = 0; c.superInterfaces != null && i < c.superInterfaces.length; i++)
			if(isSubclass(c.superInterfaces[i], d))
				return true;
		return false;
	}

	/**
	* Converts the primitive value on the stack from one type to another.
	*/
	void convert(TypeSpecifier from, TypeSpecifier to, int t)
		throws Exception
	{
		// Non-numeric types and types that are already equal need no instruction.
		if(!isNumeric(from) || !isNumeric(to) || from.atomType == to.atomType)
			return;
		// Int-like sources convert like int. A first instruction reaches int, long, float or
		// double, then a second narrows int to byte, char or short. Double to byte gives d2i then
		// i2b, and int to char gives only i2c.
		int f = isIntLike(from) ? TypeSpecifier.INT : from.atomType;
		int k = to.atomType;
		if(f == TypeSpecifier.INT) {
			if(k == TypeSpecifier.LONG)
				gen.i2l(t);
			else if(k == TypeSpecifier.FLOAT)
				gen.i2f(t);
			else if(k == TypeSpecifier.DOUBLE)
				gen.i2d(t);
		}
		else if(f == TypeSpecifier.LONG) {
			if(k == TypeSpecifier.FLOAT)
				gen.l2f(t);
			else if(k == TypeSpecifier.DOUBLE)
				gen.l2d(t);
			else
				gen.l2i(t);
		}
		else if(f == TypeSpecifier.FLOAT) {
			if(k == TypeSpecifier.LONG)
				gen.f2l(t);
			else if(k == TypeSpecifier.DOUBLE)
				gen.f2d(t);
			else
				gen.f2i(t);
		}
		else {
			if(k == TypeSpecifier.LONG)
				gen.d2l(t);
			else if(k == TypeSpecifier.FLOAT)
				gen.d2f(t);
			else
				gen.d2i(t);
		}
		// narrowing to byte, short and char; byte widens to short unchanged
		if(k == TypeSpecifier.BYTE)
			gen.i2b(t);
		else if(k == TypeSpecifier.CHAR)
			gen.i2c(t);
		else if(k == TypeSpecifier.SHORT && from.atomType != TypeSpecifier.BYTE)
			gen.i2s(t);
	}

	static String typeName(TypeSpecifier type)
	{
		// The null type gets its own name in messages.
		if(type.equals(TypeSpecifier.TYPE_NULL))
			return "null";
		return type.toString();
	}

	// ------------------------------------------------------------------ helpers

	static SimpleNode child(Node node, int i)
	{
		return (SimpleNode)node.jjtGetChild(i);
	}

	static int opKind(SimpleNode op)
	{
		// Plain and compound operator nodes map to the same kind. Any node not listed counts as
		// XOR.
		if(op instanceof ASTPlus || op instanceof ASTPlusAssign)
			return OP_PLUS;
		if(op instanceof ASTMinus || op instanceof ASTMinusAssign)
			return OP_MINUS;
		if(op instanceof ASTMul || op instanceof ASTMulAssign)
			return OP_MUL;
		if(op instanceof ASTDiv || op instanceof ASTDivAssign)
			return OP_DIV;
		if(op instanceof ASTRem || op instanceof ASTRemAssign)
			return OP_REM;
		if(op instanceof ASTLShift || op instanceof ASTLShiftAssign)
			return OP_SHL;
		if(op instanceof ASTRShift || op instanceof ASTRSignedShiftAssign)
			return OP_SHR;
		if(op instanceof ASTRUShift || op instanceof ASTRUnsignedShiftAssign)
			return OP_USHR;
		if(op instanceof ASTBitAndNode || op instanceof ASTAndAssign)
			return OP_AND;
		if(op instanceof ASTInclusiveOrNode || op instanceof ASTOrAssign)
			return OP_OR;
		return OP_XOR;
	}

	/**
	* Rejects this and instance members in a static context.
	*/
	void checkInstance(SimpleNode node, String name)
		throws JccCompilerException
	{
		if(bStatic)
			throw err(node, "non-static variable " + name + " cannot be referenced from a static context");
	}

	/**
	* Private members are visible to the classes of their own file.
	*/
	void checkAccess(boolean isPrivate, ClassDescription owner, String name, SimpleNode node)
		throws JccCompilerException
	{
		// Hashtable.contains searches values, so any class declared in this file may use a private
		// member of another.
		if(isPrivate && owner != null && !owner.equals(curClass) && !htUnitClasses.contains(owner))
			throw err(node, name + " has private access in " + owner.className);
	}

	/**
	* Emits a line marker for a statement on a new line.
	*/
	void line(SimpleNode node)
		throws Exception
	{
		int line = lineOf(node);
		// Consecutive statements on the same line share one marker, and lines of 0 or less are
		// never emitted.
		if(line > 0 && line != lastLine) {
			gen.line(line, target);
			lastLine = line;
		}
	}

	/**
	* Line of the first token of node or of its first child that has one; nodes made by the
	* compiler (ClassName) have no token.
	*/
	static int lineOf(Node node)
	{
		SimpleNode n = (SimpleNode)node;
		if(n.jjtGetFirstToken() != null)
			return n.jjtGetFirstToken().beginLine;
		// A node without a token takes the first line found among its children, then its parent's,
		// stopping at the compilation unit.
		for(int i = 0; i < n.jjtGetNumChildren(); i++) {
			int line = lineOf(n.jjtGetChild(i));
			if(line > 0)
				return line;
		}
		return n.jjtGetParent() != null && !(n.jjtGetParent() instanceof ASTCompilationUnit) ? lineOf(n.jjtGetParent()) : 0;
	}

	static int endLine(SimpleNode node)
	{
		// The last token's line lets "missing return statement" point at the closing brace.
		return node.jjtGetLastToken() != null ? node.jjtGetLastToken().beginLine : lineOf(node);
	}

	JccCompilerException err(Node node, String message)
	{
		// Every compiler error carries the file path and the node's line.
		return new JccCompilerException(unitPath, lineOf(node), message);
	}

	JccCompilerException incompatible(Node node, String required, TypeSpecifier found)
	{
		return err(node, "incompatible types, " + required + " required, but " + typeName(found) + " found");
	}

	JccCompilerException badOperands(Node node, int op, TypeSpecifier left, TypeSpecifier right)
	{
		return err(node, "operator " + OP_SYMBOLS[op] + " cannot be applied to " + typeName(left) + ", " + typeName(right));
	}
}
