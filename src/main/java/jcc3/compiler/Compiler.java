/*
 * Compiles a set of source files in fixed phases that share one ClassStore and keep one
 * CompilationUnit per file in htUnits. The constructor parses each named file, then every file
 * listed in classStore.htRequiredSource. After each parse it runs firstPass, which registers the
 * file's package, imports and class descriptions and rewrites class-qualified member accesses.
 * Once all classes exist, secondPass adds supertypes, fields, methods, properties, operators and
 * constructors, and folds constant expressions to literals. resolveConstants then retries static
 * final initializers, and only after that is each unit's compile called. The order matters because
 * every phase looks up what the phase before it recorded.
 */
package jcc3.compiler;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.parser.ASTAdditiveNode;
import jcc3.parser.ASTBoolNode;
import jcc3.parser.ASTBooleanLiteral;
import jcc3.parser.ASTByteNode;
import jcc3.parser.ASTCharLiteral;
import jcc3.parser.ASTCharNode;
import jcc3.parser.ASTClassDeclaration;
import jcc3.parser.ASTClassName;
import jcc3.parser.ASTCompilationUnit;
import jcc3.parser.ASTConstructorDeclaration;
import jcc3.parser.ASTDiv;
import jcc3.parser.ASTDoubleNode;
import jcc3.parser.ASTFieldDeclaration;
import jcc3.parser.ASTFloatLiteral;
import jcc3.parser.ASTFloatNode;
import jcc3.parser.ASTIdentifier;
import jcc3.parser.ASTImport;
import jcc3.parser.ASTIntLiteral;
import jcc3.parser.ASTIntNode;
import jcc3.parser.ASTLongNode;
import jcc3.parser.ASTMemberAccessNode;
import jcc3.parser.ASTMethodDeclaration;
import jcc3.parser.ASTMinus;
import jcc3.parser.ASTMul;
import jcc3.parser.ASTMultiplicativeNode;
import jcc3.parser.ASTOperatorDeclaration;
import jcc3.parser.ASTPackage;
import jcc3.parser.ASTPlus;
import jcc3.parser.ASTPrimitiveType;
import jcc3.parser.ASTRem;
import jcc3.parser.ASTShortNode;
import jcc3.parser.ASTStaticCode;
import jcc3.parser.ASTStringLiteral;
import jcc3.parser.ASTTrue;
import jcc3.parser.ASTTypeSpecifier;
import jcc3.parser.ASTUnaryMinus;
import jcc3.parser.ASTVoidNode;
import jcc3.parser.Jcc3Parser;
import jcc3.parser.Jcc3ParserTreeConstants;
import jcc3.parser.Node;
import jcc3.parser.ParseException;
import jcc3.parser.SimpleNode;
import jcc3.parser.Token;
import jcc3.parser.TokenMgrError;

/**
* The main part of compiler, this class handles all files, creates
* CompilationUnit for each file, encouters all class members
*/
public class Compiler
{
	/**
	* Generates JAVA ByteCode.
	*/
	public static final int JCC_GENERATOR = 1;
	/**
	* Generates JASMIN Code.
	*/
	public static final int JASMIN_GENERATOR = 2;
	
	/**
	* Message level: information.
	*/
	public static final int INFO = 1;
	/**
	* Message level: warning.
	*/
	public static final int WARNING = 2;
	/**
	* Message level: error.
	*/
	public static final int ERROR = 3;

	/**
	* Resource finder that locates files.
	*/
	public static ResourceFinder resourceFinder;
	/**
	* Full class scan flag.
	*/
	boolean bFullClassScan = true;
	/**
	* Path to the main module
	*/
	public static String rootPath;
	/**
	* The holder for classes.
	*/
	ClassStore classStore;
	/**
	* Hash table to store units parsed during 1st pass
	*/
	Hashtable htUnits;
	/**
	* Hash table to store proessed filed names
	*/
	Hashtable htProcessedFiles;
	/**
	* Set of class names to resolve
	*/
	Hashtable htResolveClasses;
	/**
	* Vector of static final fields with non-ovbious intializers
	*/
	Vector constantsToResolve;
	/**
	* Vector of file names parsed during 1st pass
	*/
	Vector vFirstPassed;
	/**
	* Generator to be user, set by construcotr
	* @see #Compiler
	*/
	public static int generatorType;
	/**
	* Stream to log process to.
	*/
	PrintStream log;

	/**
	* Creates new Compiler instance, prepares classStore, compiles each of given Units, compiles new Units
	* that had been added during compile.
	* @param files
	* file names to compile.
	* @param _resourceFinder
	* resource finder to be used for file location
	* @param _log
	* where to log messages
	* @param generatorIn
	* type of generator to use for generating code
	* @see #JCC_GENERATOR
	* @see #JASMIN_GENERATOR
	* @exception Exception
	* in case of fatal error
	*/
	public Compiler(String[] files, ResourceFinder _resourceFinder, PrintStream _log, int generatorIn)
		throws Exception
	{
		// The finder, the generator type and rootPath are static, so each new Compiler overwrites
		// the values that an earlier instance set.
		resourceFinder = _resourceFinder;
		generatorType = generatorIn;
		// A null log falls back to standard output, so the later log.println calls need no null
		// check.
		log = _log == null ? System.out : _log;

		classStore = new ClassStore();
		htUnits = new Hashtable();
		htProcessedFiles = new Hashtable();
		constantsToResolve = new Vector();
		vFirstPassed = new Vector();

		// first pass - Class declaration & package dependency - parsing
		for(int i = 0; i < files.length; i++) {
			// The table of processed paths works as a set whose values are empty strings. A path
			// named twice in the array, or already pulled in, is parsed only once.
			if(htProcessedFiles.containsKey(files[i]))
				continue;
			htProcessedFiles.put(files[i], "");
			Resource file = resourceFinder.openResource(files[i], false);
			// rootPath becomes the directory part of the path, up to and including the last '/';
			// for example "src/app/Main.jc3" gives "src/app/". firstPass may shorten it when the
			// file's package path matches the tail of this directory.
			rootPath = files[i].substring(0, files[i].lastIndexOf('/') + 1);

			log.println("Parsing " + files[i]);
			ASTCompilationUnit unit;
			// The resource is closed in finally even when parse throws. The exception still leaves
			// the constructor, so the whole compilation ends at the first syntax error.
			try {
				Jcc3Parser parser = new Jcc3Parser(file.openDataInputStream());
				unit = parse(parser, files[i]);
			}
			finally {
				file.close();
			}

			// firstPass runs right after each parse, so this file's classes are registered before
			// the next file is read.
			firstPass(unit, files[i]);
		}

		// scan & parse required source files
		while(!classStore.htRequiredSource.isEmpty()) {
			// Drains the queue of required source files. Each name is removed before it is parsed,
			// and names already processed are just dropped. The outer loop repeats until a sweep
			// leaves the table empty, so a file queued while firstPass handles another queued file
			// is picked up in a later sweep.
			Enumeration en = classStore.htRequiredSource.elements();
			while(en.hasMoreElements()) {
				String filename = (String)en.nextElement();

				if(htProcessedFiles.containsKey(filename)) {
					classStore.htRequiredSource.remove(filename);
					continue;
				}
				htProcessedFiles.put(filename, "");
				classStore.htRequiredSource.remove(filename);

				// vFirstPassed is a second guard that records each file handed to firstPass from
				// this queue.
				if(vFirstPassed.contains(filename))
					continue;
				vFirstPassed.addElement(filename);
				Resource file = resourceFinder.openResource(filename, false);

				log.println("Parsing " + filename);
				ASTCompilationUnit unit;
				try {
					Jcc3Parser parser = new Jcc3Parser(file.openDataInputStream());
					unit = parse(parser, filename);
				}
				finally {
					file.close();
				}

				firstPass(unit, filename);
			}
		}

		// secondPass runs only after every file has been through firstPass, because superclass,
		// interface and member types are looked up as class descriptions that any of the files may
		// define.
		Enumeration en = htUnits.elements();
		while(en.hasMoreElements()) {
			CompilationUnit unit = (CompilationUnit)en.nextElement();
			secondPass(unit);
		}

		// Static final fields are resolved only after all second passes, since an initializer may
		// name a constant of a class declared in another file.
		resolveConstants();

		// Code generation comes last, once all members and constant values are known, and every
		// unit writes to the same log stream.
		en = htUnits.elements();
		while(en.hasMoreElements()) {
			CompilationUnit unit = (CompilationUnit)en.nextElement();
			unit.log = log;
			unit.compile();
        }
    }

	/**
	* Parses a file; syntax errors are reported with the file name and line.
	* @param parser
	* parser over the file
	* @param unitPath
	* path of the file
	* @return ASTCompilationUnit
	* the tree of the file
	* @exception JccCompilerException
	* on a syntax error
	*/
	static ASTCompilationUnit parse(Jcc3Parser parser, String unitPath)
		throws JccCompilerException
	{
		try {
			return parser.CompilationUnit();
		}
		catch(ParseException e) {
			String message = e.getMessage();
			int at = message.lastIndexOf(" at line ");
			// the parser's own checks ("not a statement") give only "<message> at line N, column M."
			if(e.currentToken == null)
				throw new JccCompilerException(unitPath, Integer.parseInt(message.substring(at + 9, message.indexOf(',', at))), message.substring(0, at));
			// Otherwise the offending token is the one after the last consumed token. Kind 0 is
			// the end-of-file kind in a JavaCC token set and is reported as reaching the end of
			// the file; any other token is quoted by its image.
			Token token = e.currentToken.next;
			throw new JccCompilerException(unitPath, token.beginLine, token.kind == 0 ? "reached end of file while parsing" : "syntax error at '" + token.image + "'");
		}
		catch(TokenMgrError e) {
			// the message reads "Lexical error at line N, column M. ..."
			String message = e.getMessage();
			int line = message.indexOf("line ") + 5;
			throw new JccCompilerException(unitPath, Integer.parseInt(message.substring(line, message.indexOf(',', line))), "illegal character");
		}
	}

	/**
	* Firts pass of compilation - define classes
	* @param unit
	* new compilation unit to process
	* @param unitPath
	* path of file, used for error reporting
	* @exception Exception
	* in case of any compilation error
	*/
	final void firstPass(ASTCompilationUnit unit, String unitPath)
		throws Exception
	{
		// The unit is stored under its file path before any check runs, so secondPass and compile
		// later find it through htUnits.
		CompilationUnit compilationUnit = new CompilationUnit(unitPath, unit, classStore);
		htUnits.put(unitPath, compilationUnit);

		// The expected class name is the file name without directory or extension; for example
		// "src/app/Main.jc3" gives "Main". Classes with any other name in this file are handled
		// below as secondary classes.
		String mainClassName = unitPath.substring(unitPath.lastIndexOf('/') + 1, unitPath.lastIndexOf('.'));
		String packagePath = "";
		// htResolveClasses is replaced for each file, so the names gathered by processClassNames
		// belong to this unit only. It is cleared again at the end of the method.
		htResolveClasses = new Hashtable();

        // set default
		compilationUnit.packageName = "";
		// A file with no package declaration stays in the root package, with an empty package
		// name.
		compilationUnit.pack = classStore.rootPackage;

		for(int i = 0; i < unit.jjtGetNumChildren(); i++) {
			SimpleNode node = (SimpleNode)unit.jjtGetChild(i);
            // The line is taken from the first token of each top-level node and is used in this
            // node's error messages.
            int line = node.jjtGetFirstToken().beginLine;

			if(node instanceof ASTPackage) {
				// The package's identifiers are joined with '/' and a trailing '/' is added, so
				// "package app.util;" gives "app/util/".
				packagePath = ((SimpleNode)node.jjtGetChild(0)).str;
				for(int j = 1; j < node.jjtGetNumChildren(); j++) {
					packagePath += "/" + ((SimpleNode)node.jjtGetChild(j)).str;
                }
                packagePath += "/";

                // If the directory of the file being parsed ends with the package path, the part
                // before it is the source root. For rootPath "src/app/util/" and package path
                // "app/util/" the root becomes "src/". Here rootPath is only shortened, never
                // lengthened.
                String thisRootPath = rootPath;
                // handle packagePath in separate directory which is under module's directory
                if(thisRootPath.endsWith(packagePath))
                    thisRootPath = thisRootPath.substring(0, thisRootPath.length() - packagePath.length());
                if(rootPath.length() > thisRootPath.length())
                    rootPath = thisRootPath;

                // The file's directory must equal the root plus the package path.
                // "src/app/util/List.jc3" declaring package app.util passes with root "src/". The
                // same declaration in "src/app/List.jc3" fails with the placement error.
                if(!(rootPath + packagePath).equals(unitPath.substring(0, unitPath.lastIndexOf('/') + 1)))
					throw new JccCompilerException(line, "file must be placed in '" + rootPath + packagePath + "' instead of '" + unitPath.substring(0, unitPath.lastIndexOf('/') + 1) + "'");

				// The trailing '/' is removed before the name is stored, so the unit's package
				// name reads "app/util".
				if(packagePath.endsWith("/"))
					packagePath = packagePath.substring(0, packagePath.length() - 1);
				compilationUnit.packageName = packagePath;
				compilationUnit.pack = classStore.getPackage(packagePath, true);
			}
			else if(node instanceof ASTImport) {
				String importPath = ((SimpleNode)node.jjtGetChild(0)).str;
				for(int j = 1; j < node.jjtGetNumChildren(); j++) {
					importPath += "/" + ((SimpleNode)node.jjtGetChild(j)).str;
				}

				if(!classStore.loadClass(importPath, compilationUnit)) {
					throw new JccCompilerException(compilationUnit.unitPath, 0, "cannot import " + importPath);
				}

				// The import's last identifier becomes an alias from the simple name to the full
				// path, here "List" to "app/util/List". Names found in this table are skipped by
				// the check at the end of this method.
				String className = ((SimpleNode)node.jjtGetChild(node.jjtGetNumChildren() - 1)).str;
				compilationUnit.htClassAliases.put(className, importPath);
			}
			else if(node instanceof ASTClassDeclaration) {
				String className = ((SimpleNode)node.jjtGetChild(0)).str;
				int classflags = 0;
				// Modifier bits come from the parser. In num, 1 is public, 2 static, 4 protected,
				// 8 private, 16 final and 32 abstract. In num2, 2 marks an interface, 4 an extends
				// clause and 8 an implements clause. An interface is always marked abstract as
				// well, and final on an interface is an error.
				if((node.num2 & 2) != 0) {
					classflags |= ClassDescription.INTERFACE;
					classflags |= ClassDescription.ABSTRACT;
				}
				if((node.num & 1) != 0)
					classflags |= ClassDescription.PUBLIC;
				if((node.num & 2) != 0)
					throw new JccCompilerException(unitPath, line, "static not allowed here");
				if((node.num & 4) != 0)
					throw new JccCompilerException(unitPath, line, "protected not allowed here");
				if((node.num & 8) != 0)
					classflags |= ClassDescription.PRIVATE;
				if((node.num & 16) != 0) {
					if((classflags & ClassDescription.INTERFACE) != 0)
						throw new JccCompilerException(unitPath, line, "invalid combination of modifiers: interface and final");
					classflags |= ClassDescription.FINAL;
				}
				if((node.num & 32) != 0)
					classflags |= ClassDescription.ABSTRACT;
				if((classflags & ClassDescription.PUBLIC) != 0 && (classflags & ClassDescription.PRIVATE) != 0)
					throw new JccCompilerException(unitPath, line, "invalid modifier set");
				if((classflags & ClassDescription.PRIVATE) != 0 && (classflags & ClassDescription.PUBLIC) != 0)
					throw new JccCompilerException(unitPath, line, "invalid modifier set");

				// A class whose name differs from the file name must not be public. It is renamed
				// with the file's class as prefix and made private, so class "Node" in "Main.jc3"
				// becomes "Main$Node". The class named like the file must not be private and is
				// forced public.
				if(!className.equals(mainClassName)) {
					if((classflags & ClassDescription.PUBLIC) != 0)
						throw new JccCompilerException(unitPath, line, "class " + className + "is public, should be declared in a file named " + className + ".jc3 (or .java)");
					className = mainClassName + "$" + className;
					classflags |= ClassDescription.PRIVATE;
				}
				else {
					if((classflags & ClassDescription.PRIVATE) != 0)
						throw new JccCompilerException(unitPath, line, "class " + className + " should be public");
					classflags |= ClassDescription.PUBLIC;
                }

				// Every class starts with java.lang.Object as its superclass, and secondPass
				// replaces it when an extends clause is present.
				ClassDescription classDesc = new ClassDescription(className, packagePath, classflags);
                classDesc.superClass = meta.java.lang.Object.desc;
                classStore.addClass(classDesc, compilationUnit);
				// Unit-local lookup uses the simple name. For "Main$Node" the key is "Node", the
				// text after the first '$', so secondPass can find the description again by the
				// declared name.
				compilationUnit.htUnitClasses.put(className.indexOf('$') == -1 ? className : className.substring(className.indexOf('$') + 1), classDesc);

				SimpleNode nodeExtends = null;
				SimpleNode nodeImplements = null;
				SimpleNode nodeBody = null;
				// A class declaration's children are the name, then the extends node if present,
				// then the implements node if present, then the body. The body therefore sits at
				// index 1, 2 or 3, depending on how many clauses appear. With only an implements
				// clause, for example, implements is child 1 and the body is child 2.
				if((node.num2 & 4) != 0) {
					nodeExtends = (SimpleNode)node.jjtGetChild(1);
				}
				if((node.num2 & 8) != 0) {
					nodeImplements = (SimpleNode)node.jjtGetChild(nodeExtends == null ? 1 : 2);
				}
				if(nodeExtends == null && nodeImplements == null)
					nodeBody = (SimpleNode)node.jjtGetChild(1);
				else if(nodeExtends != null && nodeImplements == null || nodeExtends == null && nodeImplements != null)
					nodeBody = (SimpleNode)node.jjtGetChild(2);
				else
					nodeBody = (SimpleNode)node.jjtGetChild(3);

				if(nodeExtends != null) {
					// parseClassName reads the superclass name from child 0 of the extends node,
					// with its parts joined by '/'.
					String extendsName = parseClassName(nodeExtends.jjtGetChild(0));
					if(!classStore.loadClass(extendsName, compilationUnit) && htResolveClasses.get(extendsName) != null)
						htResolveClasses.put(extendsName, nodeExtends);
                }

				if(nodeImplements != null) {
					for(int j = 0; j < nodeImplements.jjtGetNumChildren(); j++) {
						String implementsName = parseClassName(nodeImplements.jjtGetChild(j));
						if(!classStore.loadClass(implementsName, compilationUnit) && htResolveClasses.get(implementsName) != null)
							htResolveClasses.put(implementsName, nodeImplements.jjtGetChild(j));
                    }
                }

				// Each member is scanned for class names in its type specifiers and for
				// member-access chains that start with a class or package name. A field starts
				// with an empty table of locals. Methods, operators and constructors seed the
				// table with their parameter names, so a parameter named like a class is not
				// rewritten as one.
				for(int j = 0; j < nodeBody.jjtGetNumChildren(); j++) {
					SimpleNode bodyNode = (SimpleNode)nodeBody.jjtGetChild(j);

					if(bodyNode instanceof ASTFieldDeclaration) {
						// In a field declaration, child 0 is the type and every later child is a
						// declarator whose initializer may name classes.
						processClassNames((SimpleNode)bodyNode.jjtGetChild(0), unitPath);
						for(int k = 1; k < bodyNode.jjtGetNumChildren(); k++) {
							processClassNames((SimpleNode)bodyNode.jjtGetChild(k), unitPath);
							processIndirectClassUses((SimpleNode)bodyNode.jjtGetChild(k), compilationUnit,	classDesc, new Hashtable());
                            }
                        }
					else if(bodyNode instanceof ASTMethodDeclaration || bodyNode instanceof ASTOperatorDeclaration) {
						processClassNames((SimpleNode)bodyNode.jjtGetChild(0), unitPath);

						// In a method or operator, child 0 is the return type and child 1 the
						// declarator, which holds the name or operator at 0 and the parameter list
						// at 1. Child 2, when present, is the body. Each parameter has its type at
						// 0 and its name at 1.
						SimpleNode declaratorNode = ((SimpleNode)bodyNode.jjtGetChild(1));
						Node parametersNode = declaratorNode.jjtGetChild(1);

						Hashtable htLocals = new Hashtable();
						for(int k = 0; k < parametersNode.jjtGetNumChildren(); k++)
						{
							processClassNames((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(0), unitPath);
							htLocals.put(((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(1)).str, "");
						}

						if(bodyNode.jjtGetNumChildren() > 2) {
							processClassNames((SimpleNode)bodyNode.jjtGetChild(2), unitPath);
							processIndirectClassUses((SimpleNode)bodyNode.jjtGetChild(2), compilationUnit,	classDesc, htLocals);
                            }
                        }
					else if(bodyNode instanceof ASTConstructorDeclaration) {
						// A constructor has no return type, so its declarator is child 0 and its
						// body child 1.
						SimpleNode declaratorNode = (SimpleNode)bodyNode.jjtGetChild(0);
						Node parametersNode = declaratorNode.jjtGetChild(1);

						Hashtable htLocals = new Hashtable();
						for(int k = 0; k < parametersNode.jjtGetNumChildren(); k++)
						{
							processClassNames((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(0), unitPath);
							htLocals.put(((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(1)).str, "");
						}
						processClassNames((SimpleNode)bodyNode.jjtGetChild(1), unitPath);
						processIndirectClassUses((SimpleNode)bodyNode.jjtGetChild(1), compilationUnit, classDesc, htLocals);
                        }
					else if(bodyNode instanceof ASTStaticCode) {
						processClassNames((SimpleNode)bodyNode.jjtGetChild(0), unitPath);
						processIndirectClassUses(bodyNode.jjtGetChild(0), compilationUnit, classDesc, new Hashtable());
                        }
                    }
				}
		}

		// Every class name recorded for this unit must be an import alias or loadable by
		// classStore. Otherwise the error is reported at the node stored for that name, which is
		// the last place the name was seen.
		Enumeration en = htResolveClasses.keys();
		while(en.hasMoreElements()) {
			String name = (String)en.nextElement();

			if(compilationUnit.htClassAliases.containsKey(name))
				continue;
			if(!classStore.loadClass(name, compilationUnit))
				throw new JccCompilerException(compilationUnit.unitPath, (Node)htResolveClasses.get(name), "undefined class " + name);
		}
		htResolveClasses.clear();
	}

	/**
	* Second pass - create entries for members
	* @param compilationUnit
	* compilation unit to process
	* @exception Exception
	* on first occurence of any problem
	*/
	final void secondPass(CompilationUnit compilationUnit)
		throws Exception
	{
		String unitPath = compilationUnit.unitPath;
		ASTCompilationUnit unit = compilationUnit.unit;

		for(int i = 0; i < unit.jjtGetNumChildren(); i++) {
			SimpleNode node = (SimpleNode)unit.jjtGetChild(i);
			int line = node.jjtGetFirstToken().beginLine;

			if(node instanceof ASTClassDeclaration) {
				String className = ((SimpleNode)node.jjtGetChild(0)).str;
				// The description is found by the declared simple name, the same key firstPass
				// used in htUnitClasses, which also covers renamed secondary classes.
				ClassDescription classDescription = (ClassDescription)compilationUnit.htUnitClasses.get(className);

				SimpleNode nodeExtends = null;
				SimpleNode nodeImplements = null;
				SimpleNode nodeBody = null;
				// The body index is worked out exactly as in firstPass: 1 plus the number of
				// extends and implements clauses present.
				if((node.num2 & 4) != 0) {
					nodeExtends = (SimpleNode)node.jjtGetChild(1);
                }
				if((node.num2 & 8) != 0) {
					nodeImplements = (SimpleNode)node.jjtGetChild(nodeExtends == null ? 1 : 2);
                }
				if(nodeExtends == null && nodeImplements == null)
					nodeBody = (SimpleNode)node.jjtGetChild(1);
				else if(nodeExtends != null && nodeImplements == null || nodeExtends == null && nodeImplements != null)
					nodeBody = (SimpleNode)node.jjtGetChild(2);
				else
					nodeBody = (SimpleNode)node.jjtGetChild(3);

				if(nodeExtends != null) {
					String extendsName = parseClassName(nodeExtends.jjtGetChild(0));
					// The extends target must be a known class and must not be final, and a class
					// may not extend an interface. When these checks pass, the named class
					// replaces the Object default that firstPass set.
					ClassDescription extendsDesc = classStore.getClassDescription(extendsName, compilationUnit);
					if(extendsDesc == null) {
						throw new JccCompilerException(unitPath, line, "cannot find class " + extendsName);
                    }
					else if(extendsDesc.isFinal()) {
						throw new JccCompilerException(unitPath, line, "class " + extendsName + " is final, cannot be subclassed");
                    }
					else if(!classDescription.isInterface() && extendsDesc.isInterface()) {
						throw new JccCompilerException(unitPath, line, "class " + extendsName + " is an interface, cannot be subclassed");
                    }
					classDescription.superClass = extendsDesc;
				}

				if(nodeImplements != null) {
					// superInterfaces has one slot per name in the implements clause. Each slot is
					// filled only after the named class is found and proves to be an interface.
					classDescription.superInterfaces = new ClassDescription[nodeImplements.jjtGetNumChildren()];
					for(int j = 0; j < nodeImplements.jjtGetNumChildren(); j++) {
						String implementsName = parseClassName(nodeImplements.jjtGetChild(j));
						ClassDescription implementsDesc = classStore.getClassDescription(implementsName, compilationUnit);
						if(implementsDesc == null)
							throw new JccCompilerException(unitPath, line, "cannot find class " + implementsName);
						else if(!implementsDesc.isInterface())
							throw new JccCompilerException(unitPath, line, "class " + implementsName + " is not an interface");
						classDescription.superInterfaces[j] = implementsDesc;
                    }
                }

				for(int j = 0; j < nodeBody.jjtGetNumChildren(); j++) {
					SimpleNode bodyNode = (SimpleNode)nodeBody.jjtGetChild(j);
					int classLine = bodyNode.jjtGetFirstToken().beginLine;

					if(bodyNode instanceof ASTFieldDeclaration) {
						// Fields use the same modifier bits as classes. Abstract is rejected, at
						// most one of public, protected and private may appear, and a field with
						// none of them is made public. In an interface, private is rejected and
						// the flags are replaced outright by public static final.
						TypeSpecifier type = parseTypeSpecifier((SimpleNode)bodyNode.jjtGetChild(0), compilationUnit);
						int flags = 0;
						if((bodyNode.num & 1) != 0)
							flags |= FieldDescription.PUBLIC;
						if((bodyNode.num & 2) != 0)
							flags |= FieldDescription.STATIC;
						if((bodyNode.num & 4) != 0)
							flags |= FieldDescription.PROTECTED;
						if((bodyNode.num & 8) != 0)
							flags |= FieldDescription.PRIVATE;
						if((bodyNode.num & 16) != 0)
							flags |= FieldDescription.FINAL;
						if((bodyNode.num & 32) != 0) {
							flags |= FieldDescription.ABSTRACT;
							throw new JccCompilerException(unitPath, line, "abstract not allowed here");
						}

						// The sum of two masked flags is non-zero exactly when either bit is set.
						// Each of these tests therefore rejects a pair of access modifiers, such
						// as public together with private.
						if((flags & FieldDescription.PUBLIC) != 0 && ((flags & FieldDescription.PROTECTED) + (flags & FieldDescription.PRIVATE) != 0))
							throw new JccCompilerException(unitPath, line, "invalid modifier set");
						if((flags & FieldDescription.PROTECTED) != 0 && ((flags & FieldDescription.PUBLIC) + (flags & FieldDescription.PRIVATE) != 0))
							throw new JccCompilerException(unitPath, line, "invalid modifier set");
						if((flags & FieldDescription.PRIVATE) != 0 && ((flags & FieldDescription.PUBLIC) + (flags & FieldDescription.PROTECTED) != 0))
							throw new JccCompilerException(unitPath, line, "invalid modifier set");
                        // set default access
						if(((flags & FieldDescription.PRIVATE) + (flags & FieldDescription.PUBLIC) + (flags & FieldDescription.PROTECTED)) == 0)
							flags |= FieldDescription.PUBLIC;

						if(classDescription.isInterface()) {
							if((flags & FieldDescription.PRIVATE) != 0)
								throw new JccCompilerException(unitPath, line, "invalid modifier set");

							flags = FieldDescription.PUBLIC | FieldDescription.STATIC | FieldDescription.FINAL;
                        }

						// Each declarator in "int a = 1, b;" gets its own FieldDescription with
						// the same type and flags. addField returning false means the class
						// already has a field of that name.
						for(int k = 1; k < bodyNode.jjtGetNumChildren(); k++) {
							Node declarator = bodyNode.jjtGetChild(k);
							String fieldName = ((SimpleNode)declarator.jjtGetChild(0)).str;

							FieldDescription field = new FieldDescription(fieldName, type, flags);
							// An initializer is folded first. A static final field with an
							// initializer is then queued as {field, declarator, unit, class}, the
							// order in which resolveConstants unpacks it.
							if(declarator.jjtGetNumChildren() > 1) {
								processConstantValues(declarator.jjtGetChild(1), compilationUnit, classDescription);
								if(field.isStatic() && field.isFinal())
									constantsToResolve.addElement(new Object[] {field, declarator, compilationUnit, classDescription});
                            }
							if(!classDescription.addField(field))
								throw new JccCompilerException(unitPath, classLine, "class " + className + " already has field " + fieldName);
                        }
					}
					else if(bodyNode instanceof ASTMethodDeclaration) {
						TypeSpecifier returnType = parseTypeSpecifier((SimpleNode)bodyNode.jjtGetChild(0), compilationUnit);

						SimpleNode declaratorNode = ((SimpleNode)bodyNode.jjtGetChild(1));
						String methodName = ((SimpleNode)declaratorNode.jjtGetChild(0)).str;
						Node parametersNode = declaratorNode.jjtGetChild(1);

						TypeSpecifier[] argumentTypes = new TypeSpecifier[parametersNode.jjtGetNumChildren()];
						Hashtable htLocals = new Hashtable();
						for(int k = 0; k < argumentTypes.length; k++)
						{
							argumentTypes[k] = parseTypeSpecifier((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(0), compilationUnit);
							htLocals.put(((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(1)).str, this);
						}

						// Thrown types come from child 2 of the declarator, and each one must name
						// a known type or parseTypeSpecifier fails.
						TypeSpecifier[] thrownTypes = new TypeSpecifier[declaratorNode.jjtGetChild(2).jjtGetNumChildren()];
						for(int k = 0; k < thrownTypes.length; k++) {
							thrownTypes[k] = parseTypeSpecifier((SimpleNode)declaratorNode.jjtGetChild(2).jjtGetChild(k), compilationUnit);
                        }

						// Abstract methods must not have a body, that is more than two children,
						// and a non-abstract method of a class must have one. Interface methods
						// may not have a body, static or final, and are always made abstract.
						int flags = 0;
						if((bodyNode.num & 1) != 0)
							flags |= MethodDescription.PUBLIC;
						if((bodyNode.num & 2) != 0)
							flags |= MethodDescription.STATIC;
						if((bodyNode.num & 4) != 0)
							flags |= MethodDescription.PROTECTED;
						if((bodyNode.num & 8) != 0)
							flags |= MethodDescription.PRIVATE;
						if((bodyNode.num & 16) != 0)
							flags |= MethodDescription.FINAL;
						if((bodyNode.num & 32) != 0) {
							flags |= MethodDescription.ABSTRACT;
							if(bodyNode.jjtGetNumChildren() > 2)
								throw new JccCompilerException(unitPath, line, "abstract methods cannot have a body");
						}
						else if(!classDescription.isInterface() && bodyNode.jjtGetNumChildren() < 3)
							throw new JccCompilerException(unitPath, line, "missing method body, or declare abstract");

						if(classDescription.isInterface()) {
							if(bodyNode.jjtGetNumChildren() > 2)
								throw new JccCompilerException(unitPath, line, "interface methods cannot have a body");
							if((flags & MethodDescription.STATIC) != 0)
								throw new JccCompilerException(unitPath, line, "modifier static not allowed here");
							if((flags & MethodDescription.FINAL) != 0)
								throw new JccCompilerException(unitPath, line, "modifier final not allowed here");
							flags |= MethodDescription.ABSTRACT;
                        }

                        // Access modifiers are checked pairwise as for fields, and a method with
                        // no access modifier becomes public.
                        if((flags & MethodDescription.PUBLIC) != 0 && ((flags & MethodDescription.PROTECTED) + (flags & MethodDescription.PRIVATE) != 0))
                            throw new JccCompilerException(unitPath, line, "invalid modifier set");
                        if((flags & MethodDescription.PROTECTED) != 0 && ((flags & MethodDescription.PUBLIC) + (flags & MethodDescription.PRIVATE) != 0))
                            throw new JccCompilerException(unitPath, line, "invalid modifier set");
                        if((flags & MethodDescription.PRIVATE) != 0 && ((flags & MethodDescription.PUBLIC) + (flags & MethodDescription.PROTECTED) != 0))
                            throw new JccCompilerException(unitPath, line, "invalid modifier set");
                        // set default access
                        if(((flags & MethodDescription.PRIVATE) + (flags & MethodDescription.PUBLIC) + (flags & MethodDescription.PROTECTED)) == 0)
                            flags |= MethodDescription.PUBLIC;

						MethodDescription methodDescription = new MethodDescription(methodName, returnType, argumentTypes, thrownTypes, flags);
						// getMethod is looked up with the new method's specifier. A hit whose
						// owner is a different class is the inherited method that this declaration
						// overrides.
						String specifier = MethodDescription.getSpecifier(methodDescription);
						MethodDescription superMethod = classDescription.getMethod(specifier);
						// An override cannot replace a final method and must keep the inherited
						// method's PRIVATE flag unchanged.
						if(superMethod != null && !superMethod.owner.equals(classDescription)) {
							if(superMethod.isFinal())
								throw new JccCompilerException(unitPath, classLine, "method " + superMethod.toString() + " declared in " + superMethod.owner.className + " as final, cannot be overriden");
							if((superMethod.flags & MethodDescription.PRIVATE) != (methodDescription.flags & MethodDescription.PRIVATE))
								throw new JccCompilerException(unitPath, classLine, "method " + superMethod.toString() + " declared in " + superMethod.owner.className + " has different access modifiers");
						}

						// Declarator bit 2 marks a property getter and bit 4 a setter. A getter
						// must return a value and take no arguments, and a setter must return void
						// and take exactly one. Both must agree with any property type already
						// recorded under the same name, so a getter returning int and a setter
						// taking long are rejected. Each accessor is registered both as a property
						// half and as an ordinary method.
						if((declaratorNode.num & 2) != 0) {
							if(returnType.equals(TypeSpecifier.TYPE_VOID))
								throw new JccCompilerException(unitPath, classLine, "invalid property declaration");
							else if(argumentTypes.length != 0)
								throw new JccCompilerException(unitPath, classLine, "invalid property declaration");
							TypeSpecifier propertyType = classDescription.getPropertyType(methodName);
							if(propertyType != null && !propertyType.equals(returnType))
								throw new JccCompilerException(unitPath, classLine, "incompatible types, " + propertyType.toString() + " required, but " + returnType.toString() + " found");
							if(!classDescription.addPropertyGet(methodDescription)) {
								throw new JccCompilerException(unitPath, classLine, "class " + className + " already has property " + methodName + ".get");
							}
							if(!classDescription.addMethod(methodDescription))
								throw new JccCompilerException(unitPath, classLine, "class " + className + " already has method " + methodDescription.toString());
                        }
						else if((declaratorNode.num & 4) != 0) {
							if(!returnType.equals(TypeSpecifier.TYPE_VOID))
								throw new JccCompilerException(unitPath, classLine, "invalid property declaration");
							else if(argumentTypes.length != 1)
								throw new JccCompilerException(unitPath, classLine, "invalid property declaration");
							TypeSpecifier propertyType = classDescription.getPropertyType(methodName);
							if(propertyType != null && !propertyType.equals(argumentTypes[0]))
								throw new JccCompilerException(unitPath, classLine, "incompatible types, " + propertyType.toString() + " required, but " + argumentTypes[0].toString() + " found");
							if(!classDescription.addPropertySet(methodDescription)) {
								throw new JccCompilerException(unitPath, classLine, "class " + className + " already has property " + methodName + ".set");
							}
							if(!classDescription.addMethod(methodDescription))
								throw new JccCompilerException(unitPath, classLine, "class " + className + " already has method " + methodDescription.toString());
						}
						else if(!classDescription.addMethod(methodDescription))
							throw new JccCompilerException(unitPath, classLine, "class " + className + " already has method " + methodDescription.toString());
						// Method bodies are only folded here; firstPass already rewrote their
						// class references.
						if(bodyNode.jjtGetNumChildren() > 2) {
							Node body = bodyNode.jjtGetChild(2);
							processConstantValues(body, compilationUnit, classDescription);
                            }
                        }
 					else if(bodyNode instanceof ASTOperatorDeclaration) {
						// Operators are allowed only in classes. +, -, *, / and % map to
						// operator$plus, operator$minus, operator$mul, operator$div and
						// operator$rem, and each of these must take exactly one argument. Any
						// other operator node leaves the name null.
						if(classDescription.isInterface())
							throw new JccCompilerException(unitPath, line, "interface cannot have an operator");
						TypeSpecifier returnType = parseTypeSpecifier((SimpleNode)bodyNode.jjtGetChild(0), compilationUnit);

						SimpleNode declaratorNode = ((SimpleNode)bodyNode.jjtGetChild(1));
						Node operatorNode = declaratorNode.jjtGetChild(0);
						Node parametersNode = declaratorNode.jjtGetChild(1);

						TypeSpecifier[] argumentTypes = new TypeSpecifier[parametersNode.jjtGetNumChildren()];
						Hashtable htLocals = new Hashtable();
						for(int k = 0; k < argumentTypes.length; k++)
						{
							argumentTypes[k] = parseTypeSpecifier((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(0), compilationUnit);
							htLocals.put(((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(1)).str, this);
						}

						String methodName = null;
						if(operatorNode instanceof ASTPlus)
							methodName = "operator$plus";
						else if(operatorNode instanceof ASTMinus)
							methodName = "operator$minus";
						else if(operatorNode instanceof ASTMul)
							methodName = "operator$mul";
						else if(operatorNode instanceof ASTDiv)
							methodName = "operator$div";
						else if(operatorNode instanceof ASTRem)
							methodName = "operator$rem";

						if((operatorNode instanceof ASTPlus || operatorNode instanceof ASTMinus || operatorNode instanceof ASTMul || operatorNode instanceof ASTDiv || operatorNode instanceof ASTRem) && argumentTypes.length != 1)
							throw new JccCompilerException(unitPath, classLine, "invalid operator declaration");

						// The operator method is built with the shorter MethodDescription
						// constructor, so it has no thrown types and no flags.
						MethodDescription methodDescription = new MethodDescription(methodName, returnType, argumentTypes);
						if(!classDescription.addMethod(methodDescription))
							throw new JccCompilerException(unitPath, classLine, "class " + className + " already has operator " + methodDescription.toString());
						processConstantValues(bodyNode.jjtGetChild(2), compilationUnit, classDescription);
                        }
					else if(bodyNode instanceof ASTConstructorDeclaration) {
						if(classDescription.isInterface())
							throw new JccCompilerException(unitPath, line, "interface cannot have a constructor");
						TypeSpecifier returnType = TypeSpecifier.TYPE_VOID;

						SimpleNode declaratorNode = ((SimpleNode)bodyNode.jjtGetChild(0));
						String methodName = ((SimpleNode)declaratorNode.jjtGetChild(0)).str;
						// In a secondary class, the declared constructor name gets the class
						// name's text up to and including '$' as a prefix. "Node" in class
						// "Main$Node" therefore becomes "Main$Node" and matches. A mismatch is an
						// invalid constructor name.
						if(classDescription.isPrivate())
							methodName = classDescription.className.substring(0, classDescription.className.indexOf('$') + 1) + methodName;

 						if(!methodName.equals(classDescription.className))
							throw new JccCompilerException(unitPath, declaratorNode, "invalid constructor name");
						TypeSpecifier[] thrownTypes = new TypeSpecifier[declaratorNode.jjtGetChild(2).jjtGetNumChildren()];
						for(int k = 0; k < thrownTypes.length; k++) {
							thrownTypes[k] = parseTypeSpecifier((SimpleNode)declaratorNode.jjtGetChild(2).jjtGetChild(k), compilationUnit);
                        }

						// Constructors accept public, protected and private, while static and
						// final are errors. Unlike methods, a constructor gets no default access.
						int flags = 0;
						if((bodyNode.num & 1) != 0)
							flags |= MethodDescription.PUBLIC;
						if((bodyNode.num & 2) != 0)
							throw new JccCompilerException(unitPath, declaratorNode, "static not allowed here");
						if((bodyNode.num & 4) != 0)
							flags |= MethodDescription.PROTECTED;
						if((bodyNode.num & 8) != 0)
							flags |= MethodDescription.PRIVATE;
						if((bodyNode.num & 16) != 0)
							throw new JccCompilerException(unitPath, declaratorNode, "final not allowed here");

						Node parametersNode = declaratorNode.jjtGetChild(1);
						TypeSpecifier[] argumentTypes = new TypeSpecifier[parametersNode.jjtGetNumChildren()];
						Hashtable htLocals = new Hashtable();
						for(int k = 0; k < argumentTypes.length; k++)
						{
							argumentTypes[k] = parseTypeSpecifier((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(0), compilationUnit);
							htLocals.put(((SimpleNode)parametersNode.jjtGetChild(k).jjtGetChild(1)).str, this);
						}

						// All constructors are registered under the name "<init>" with a void
						// return, so two constructors with the same parameter types collide in
						// addMethod.
						MethodDescription methodDescription = new MethodDescription("<init>", returnType, argumentTypes, thrownTypes, flags);
						if(!classDescription.addMethod(methodDescription))
							throw new JccCompilerException(unitPath, classLine, "class " + className + " already has constructor " + methodDescription.toString());
                        processConstantValues(bodyNode.jjtGetChild(1), compilationUnit, classDescription);
                        }
					else if(bodyNode instanceof ASTStaticCode) {
						// Static initializer blocks are only folded; they add no member to the
						// class.
						Node body = bodyNode.jjtGetChild(0);
						processConstantValues(body, compilationUnit, classDescription);
                        }
                    }

				// Concrete classes without a declared constructor get a synthetic no-argument
				// constructor, public in a public class.
				if(!classDescription.isInterface() && !classDescription.bHasCustomConstructor) {
				    // create default constructor
					classDescription.addMethod(new MethodDescription("<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[0], classDescription.isPublic() ? MethodDescription.PUBLIC : 0));
					classDescription.bHasSyntheticConstructor = true;
                }

				// test for abstract methods
				if(classDescription.isAbstract() || classDescription.isInterface())
					continue;
				// A concrete class must declare, in its own method table, every abstract method
				// held in its direct superclass's htMethods, matched by specifier.
				Enumeration en = classDescription.superClass.htMethods.elements();
				while(en.hasMoreElements()) {
					MethodDescription superMethod = (MethodDescription)en.nextElement();
					if(superMethod.isAbstract()) {
						MethodDescription thisMethod = (MethodDescription)classDescription.htMethods.get(MethodDescription.getSpecifier(superMethod));
						if(thisMethod == null) {
							throw new JccCompilerException(unitPath, node, "class " + classDescription.className + " is not abstract and does not override abstract method " + superMethod.toString());
                        }
                    }
                }

				// test for abstract methods
				if(classDescription.superInterfaces == null)
					continue;

				// For each direct interface, getMethod must find every abstract method by its
				// specifier, or the class is reported as not abstract.
				for(int j = 0; j < classDescription.superInterfaces.length; j++) {
					en = classDescription.superInterfaces[j].htMethods.elements();
					while(en.hasMoreElements()) {
						MethodDescription superMethod = (MethodDescription)en.nextElement();
						if(superMethod.isAbstract() && classDescription.getMethod(MethodDescription.getSpecifier(superMethod)) == null)
							throw new JccCompilerException(unitPath, node, "class " + classDescription.className + " is not abstract and does not override abstract method " + superMethod.toString());
                    }
                }
			}
		}
	}

	/**
	* Locates and modifies class references directly inside code of method.
	* It may modify nodes parent links, adding necessary for simpler parsing
	* during code generation
	* @param code
	* code to process
	* @param unit
	* currently processed unit
	* @param curClass
	* curClass of current method
	* @param htLocals
	* searches hashtable for local variables names
	* @exception JccCompilerException
	* in case of compilation error
	*/
	void processIndirectClassUses(Node code, CompilationUnit unit, ClassDescription curClass, Hashtable htLocals)
		throws JccCompilerException
	{
		// A local variable declaration inside code adds its names to the shared htLocals, so later
		// expressions in the same method treat them as locals. Each initializer is scanned as
		// well.
		if(code instanceof ASTFieldDeclaration) {
			for(int i = 1; i < code.jjtGetNumChildren(); i++) {
				htLocals.put(((SimpleNode)code.jjtGetChild(i).jjtGetChild(0)).str, this);
				if(code.jjtGetChild(i).jjtGetNumChildren() > 1)
					processIndirectClassUses(code.jjtGetChild(i).jjtGetChild(1), unit, curClass, htLocals);
				}
			}
		else if(code instanceof ASTMemberAccessNode) {
			// For "a.b.c.d" the tree is access(access(access(a, b), c), d). The right side d is
			// scanned first, then the loop walks left, collecting c, b and finally a. The result
			// is the chain [a, b, c], which leaves out the last member d.
			Vector chain = new Vector();

			Node leftNode = code.jjtGetChild(0);
			Node rightNode = code.jjtGetChild(1);
			processIndirectClassUses(rightNode, unit, curClass, htLocals);

			SimpleNode cur;

			// extract reference chain
			while(true) {
				if(leftNode instanceof ASTIdentifier) {
					chain.insertElementAt(leftNode, 0);
					break;
					}
				else if(leftNode instanceof ASTMemberAccessNode) {
					// Each step moves one access node further left and puts its identifier at the
					// front of the chain, so the chain keeps source order.
					rightNode = leftNode.jjtGetChild(1);
					if(rightNode instanceof ASTIdentifier) {
						chain.insertElementAt(rightNode, 0);
						leftNode = leftNode.jjtGetChild(0);
						}
					else {
						// we have (a().b).c
						processIndirectClassUses(leftNode, unit, curClass, htLocals);
						return;
						}
					}
				else
				{
					// leftNode can be any expression (?:,array...)
					for(int i = 0; i < leftNode.jjtGetNumChildren(); i++) {
						// A left end that is neither an identifier nor an access, such as a call,
						// a conditional or an array index, cannot begin a class name. Only its
						// children are scanned, and the chain collected so far is dropped.
						processIndirectClassUses(leftNode.jjtGetChild(i), unit, curClass, htLocals);
                        }
					return;
				}
			}

			// If the first identifier is a local or a field of the current class, the chain is a
			// value access and is left as parsed.
			cur = (SimpleNode)chain.elementAt(0);
			if((htLocals != null) && htLocals.containsKey(cur.str)) {
				return; // local identifier
				}
			if(curClass.getField(cur.str) != null) {
				return; // field identifier
				}

			ASTClassName classNode = new ASTClassName(Jcc3ParserTreeConstants.JJTCLASSNAME);
			String curPackName = "";
			for(int i = 0; i < chain.size(); i++) {
				cur = (SimpleNode)chain.elementAt(i);
				// Walks the chain, extending the package path while each prefix names a package.
				// The first prefix that names a class (loaded, or its source queued, here) becomes
				// an ASTClassName child, and the remaining identifiers are rewrapped as member
				// accesses inserted at child 0 of the original node.
				if(classStore.packageExists(curPackName + (curPackName.length() != 0 ? "/" : "") + cur.str)) {
					curPackName += (curPackName.length() != 0 ? "/" : "") + cur.str;
					continue;
					}
				else if(classStore.loadClass(curPackName + (curPackName.length() != 0 ? "/" : "") + cur.str, unit)) {
					for(int j = 0; j <= i; j++) {
						((Node)chain.elementAt(j)).jjtSetParent(classNode);
						classNode.jjtAddChild((Node)chain.elementAt(j), classNode.jjtGetNumChildren());
					}
					// Take package "app" and class "app/Util", with chain [app, Util, X] from
					// app.Util.X.y. At i = 1 this builds ClassName(app, Util), wraps it as
					// access(ClassName, X), and puts that at child 0 while child 1 still holds y.
					// When the class is the last element of the chain, the ClassName node itself
					// goes to child 0.
					if(i == (chain.size() - 1)) {
						classNode.jjtSetParent(code);
						code.jjtAddChild(classNode, 0);
					}
					else {
						Node prevNode = classNode;
						for(int j = i + 1; j < chain.size(); j++) {
							ASTMemberAccessNode newNode = new ASTMemberAccessNode(Jcc3ParserTreeConstants.JJTMEMBERACCESSNODE);
							prevNode.jjtSetParent(newNode);
							newNode.jjtAddChild(prevNode, 0);
							((SimpleNode)chain.elementAt(j)).jjtSetParent(newNode);
							newNode.jjtAddChild((Node)chain.elementAt(j), 1);
							prevNode = newNode;
							}
						prevNode.jjtSetParent(code);
						code.jjtAddChild(prevNode, 0);
					}
				}
				else {
					// An identifier that is neither a package nor a loadable class ends the walk
					// and leaves the tree as parsed.
					return;
					}
				}
				// Reached when every identifier in the chain named a package, in which case
				// nothing is rewritten.
				return;
			}
			else {
				// Any other node is scanned child by child with the same locals table.
				// Declarations in a block therefore stay visible to everything after them in the
				// method, later sibling blocks included.
				for(int i = 0; i < code.jjtGetNumChildren(); i++)
					processIndirectClassUses(code.jjtGetChild(i), unit, curClass, htLocals);
				}
	}

	/**
	* Add all names of parsed classes to hashtable, multiple entries are reused
	* @param node
	* node to parse
	* @param unitPath
	* represents current unit, used for error reporting
	*/
	void processClassNames(Node node, String unitPath)
	{
		// Only the first child of a type specifier is checked; it is the base type, and the
		// remaining children are array dimensions. A name seen twice keeps the node of its latest
		// occurrence.
		if(node instanceof ASTTypeSpecifier) {
			SimpleNode typeNode = (SimpleNode)node.jjtGetChild(0);
			if(typeNode instanceof ASTClassName) {
				String className = parseClassName(typeNode);
				htResolveClasses.put(className, typeNode);
				}
			}
		else {
			for(int i = 0; i < node.jjtGetNumChildren(); i++)
				processClassNames(node.jjtGetChild(i), unitPath);

    }
	}

	/**
	* Turns some expressions to constants (if can), used to detect constants in
	* code like (3 * 5).
	* Modifies node relings if processes etxpression
	* @param node
	* node to process
	* @param unit
	* unit currently processed.
	* @param curClass
	* curClass of field inside which this expression is encountered
	* @exception JccCompilerException
	* if fatal parsing error detected
	*/
	void processConstantValues(Node node, CompilationUnit unit, ClassDescription curClass)
		throws JccCompilerException
	{
		// first, for each child
		for(int i = 0; i < node.jjtGetNumChildren(); i++) {
			// Children are folded first. In "(1 + 2) * 3" the inner sum becomes the literal 3
			// before the product is tried, and the product then becomes the literal 9.
			SimpleNode exp = (SimpleNode)node.jjtGetChild(i);
			processConstantValues(exp, unit, curClass);
		}

		// The node's index in its parent is found by identity, so a folded literal can take the
		// same slot. The node must therefore have a parent that lists it among its children.
		Node parent = node.jjtGetParent();
		int iNode;
		for(iNode = 0; parent.jjtGetChild(iNode) != node; iNode++)
			;

		if(node instanceof ASTUnaryMinus) {
			SimpleNode sub = (SimpleNode)node.jjtGetChild(0);
			if(sub instanceof ASTIntLiteral) {
				// Folds unary minus into the literal by negating its value; the text becomes
				// decimal, with the L suffix kept for a long. A decimal literal is negated as text, as
				// the digits of -2147483648 alone do not fit.
				Object val = sub.str.toLowerCase().startsWith("0x") || sub.str.startsWith("-") ? getConstVal(sub, unit, curClass) : null;
				// "5" becomes "-5", and hex "0x10" reads as 16 and becomes "-16". "0x10L" becomes
				// "-16L". A literal already holding "-5" from earlier folding reads as -5 and
				// becomes "5".
				sub.str = val == null ? "-" + sub.str
					: val instanceof Long ? Long.toString(-((Long)val).longValue()) + "L" : Integer.toString(-((Integer)val).intValue());
			    sub.jjtSetParent(parent);
			    parent.jjtAddChild(sub, iNode);
		    }
			else if(sub instanceof ASTFloatLiteral) {
				// A float literal's sign is toggled in the text: "1.5" becomes "-1.5", and "-1.5"
				// becomes "1.5".
				sub.str = sub.str.startsWith("-") ? sub.str.substring(1) : "-" + sub.str;
			    sub.jjtSetParent(parent);
			    parent.jjtAddChild(sub, iNode);
		    }
	    }

		else if((node instanceof ASTAdditiveNode) || (node instanceof ASTMultiplicativeNode)) {
			// Children 0 and 2 are the operands and child 1 is the operator node. Folding happens
			// only when both operands are known constants and constCoercion brings them to one
			// type.
			Object nodeLeft = getConstVal((SimpleNode)node.jjtGetChild(0), unit, curClass);
			Object nodeRight = getConstVal((SimpleNode)node.jjtGetChild(2), unit, curClass);
			Node sign;

			// If either operand is not a known constant, such as a method call or a non-constant
			// field, the expression is left unchanged.
			if(nodeLeft == null || nodeRight == null)
				return;

			sign = node.jjtGetChild(1);

			// Pairs with no common type, such as a char and an int, give null and stay unfolded.
			Object coerced[] = constCoercion(nodeLeft, nodeRight);
			if(coerced == null || coerced[0] == null || coerced[1] == null)
				return;
			nodeLeft = coerced[0];
			nodeRight = coerced[1];
			// an integer division by zero is left to throw when it runs
			if((sign instanceof ASTDiv || sign instanceof ASTRem) && (nodeRight.equals(new Integer(0)) || nodeRight.equals(new Long(0))))
				return;

			// Int arithmetic wraps as Java int arithmetic does, so 2147483647 + 1 folds to
			// "-2147483648". The new literal takes the expression's first token, so it keeps the
			// expression's source position.
			if(nodeLeft instanceof Integer) {
				SimpleNode newNode = new ASTIntLiteral(Jcc3ParserTreeConstants.JJTINTLITERAL);
				newNode.jjtSetFirstToken(((SimpleNode)node).jjtGetFirstToken());
				if(sign instanceof ASTPlus)
					newNode.str = Integer.toString(((Integer)nodeLeft).intValue() + ((Integer)nodeRight).intValue());
				else if(sign instanceof ASTMinus)
					newNode.str = Integer.toString(((Integer)nodeLeft).intValue() - ((Integer)nodeRight).intValue());
				else if(sign instanceof ASTMul)
					newNode.str = Integer.toString(((Integer)nodeLeft).intValue() * ((Integer)nodeRight).intValue());
				else if(sign instanceof ASTDiv)
					newNode.str = Integer.toString(((Integer)nodeLeft).intValue() / ((Integer)nodeRight).intValue());
				else if(sign instanceof ASTRem)
					newNode.str = Integer.toString(((Integer)nodeLeft).intValue() % ((Integer)nodeRight).intValue());

				newNode.jjtSetParent(parent);
				parent.jjtAddChild(newNode, iNode);
				}
			else if(nodeLeft instanceof Float) {
				// Float results use Float.toString with no suffix. For example, 1.5f * 2.0f gives
				// "3.0", which getConstVal reads back as a Float because it has no 'd'.
				SimpleNode newNode = new ASTFloatLiteral(Jcc3ParserTreeConstants.JJTFLOATLITERAL);
				newNode.jjtSetFirstToken(((SimpleNode)node).jjtGetFirstToken());
				if(sign instanceof ASTPlus)
					newNode.str = Float.toString(((Float)nodeLeft).floatValue() + ((Float)nodeRight).floatValue());
				else if(sign instanceof ASTMinus)
					newNode.str = Float.toString(((Float)nodeLeft).floatValue() - ((Float)nodeRight).floatValue());
				else if(sign instanceof ASTMul)
					newNode.str = Float.toString(((Float)nodeLeft).floatValue() * ((Float)nodeRight).floatValue());
				else if(sign instanceof ASTDiv)
					newNode.str = Float.toString(((Float)nodeLeft).floatValue() / ((Float)nodeRight).floatValue());
				else if(sign instanceof ASTRem)
					newNode.str = Float.toString(((Float)nodeLeft).floatValue() % ((Float)nodeRight).floatValue());
				// "NaN" ends in 'N' and both infinities end in 'y', which the suffix test picks
				// out. For example, 1.0f / 0.0f gives "Infinity", and the division stays in the
				// tree.
				if(newNode.str.endsWith("N") || newNode.str.endsWith("y"))
					return; // NaN and Infinity have no literal

				newNode.jjtSetParent(parent);
				parent.jjtAddChild(newNode, iNode);
				}
			else if(nodeLeft instanceof Long) {
				// A folded long is stored as decimal text with an 'L' suffix, so getConstVal reads
				// it back as a Long.
				SimpleNode newNode = new ASTIntLiteral(Jcc3ParserTreeConstants.JJTINTLITERAL);
				newNode.jjtSetFirstToken(((SimpleNode)node).jjtGetFirstToken());
				if(sign instanceof ASTPlus)
					newNode.str = Long.toString(((Long)nodeLeft).longValue() + ((Long)nodeRight).longValue());
				else if(sign instanceof ASTMinus)
					newNode.str = Long.toString(((Long)nodeLeft).longValue() - ((Long)nodeRight).longValue());
				else if(sign instanceof ASTMul)
					newNode.str = Long.toString(((Long)nodeLeft).longValue() * ((Long)nodeRight).longValue());
				else if(sign instanceof ASTDiv)
					newNode.str = Long.toString(((Long)nodeLeft).longValue() / ((Long)nodeRight).longValue());
				else if(sign instanceof ASTRem)
					newNode.str = Long.toString(((Long)nodeLeft).longValue() % ((Long)nodeRight).longValue());
				newNode.str += "L";

				newNode.jjtSetParent(parent);
				parent.jjtAddChild(newNode, iNode);
				}
			else if(nodeLeft instanceof Double) {
				// Double results get a 'd' suffix, such as "3.0d", so getConstVal reads them back
				// as Double rather than Float.
				SimpleNode newNode = new ASTFloatLiteral(Jcc3ParserTreeConstants.JJTFLOATLITERAL);
				newNode.jjtSetFirstToken(((SimpleNode)node).jjtGetFirstToken());
				if(sign instanceof ASTPlus)
					newNode.str = Double.toString(((Double)nodeLeft).doubleValue() + ((Double)nodeRight).doubleValue());
				else if(sign instanceof ASTMinus)
					newNode.str = Double.toString(((Double)nodeLeft).doubleValue() - ((Double)nodeRight).doubleValue());
				else if(sign instanceof ASTMul)
					newNode.str = Double.toString(((Double)nodeLeft).doubleValue() * ((Double)nodeRight).doubleValue());
				else if(sign instanceof ASTDiv)
					newNode.str = Double.toString(((Double)nodeLeft).doubleValue() / ((Double)nodeRight).doubleValue());
				else if(sign instanceof ASTRem)
					newNode.str = Double.toString(((Double)nodeLeft).doubleValue() % ((Double)nodeRight).doubleValue());
				if(newNode.str.endsWith("N") || newNode.str.endsWith("y"))
					return; // NaN and Infinity have no literal
				newNode.str += "d";

				newNode.jjtSetParent(parent);
				parent.jjtAddChild(newNode, iNode);
				}
			else if(nodeLeft instanceof String) {
				// Only + is folded for strings. Both parts are joined and wrapped in quotes, so
				// "n=" + 5 becomes the literal "n=5". Operand pairs of other types, such as two
				// chars or two booleans, match none of these branches and stay as they are.
				SimpleNode newNode = new ASTStringLiteral(Jcc3ParserTreeConstants.JJTSTRINGLITERAL);
				newNode.jjtSetFirstToken(((SimpleNode)node).jjtGetFirstToken());
				if(sign instanceof ASTPlus)
					newNode.str = "\"" + (String)nodeLeft + (String)nodeRight + "\"";
				else
					return;

				newNode.jjtSetParent(parent);
				parent.jjtAddChild(newNode, iNode);
				}
			}
    }

	/**
	* Parses integer from string.
	* @param s
	* source string
	* @param radix
	* base to parse from
	* @return int
	* parsed data
	* @exception NumberFormatException
	* if incorrect string found
	*/
	public static int parseInt(String s, int radix) throws NumberFormatException
	{
		// Hex text is parsed as a long and mapped onto 32 bits. The low 31 bits are kept, and the
		// sign bit is set when any higher bit is set, so "ffffffff" gives -1 and "80000000" gives
		// Integer.MIN_VALUE. A decimal value must lie in the int range, so "2147483648" is
		// rejected while "-2147483648" is accepted. Every failure comes out as a
		// NumberFormatException carrying the text.
		int num = 0;
		try {
			long n = Long.parseLong(s, radix);
			if(radix == 16) {
			    num = (int)(n & 0x7FFFFFFFL);
			    if((n & ~0x7FFFFFFFL) != 0)
			      	num |= 0x80000000;
		    }
			else {
				if(n < Integer.MIN_VALUE || n > Integer.MAX_VALUE)
					throw new NumberFormatException(s);
				num = (int)n;
				}

			return num;
			}
		catch(Throwable t) {
			throw new NumberFormatException(s);
			}
    }

	/**
	* Smart method for getting constant values from code. Note - some of such code
	* may be a result of code-to-code optimization made by <code>processConstantValues</code>
	* @param node
	* node to get constant from
	* @param unit
	* unit currently parsed
	* @param desc
	* class to look up fields in
	* @return Object
	* null if object cannot be determined, the constant otherwise
	* @exception JccCompilerException
	* in case of parsing error
	*/
	private Object getConstVal(SimpleNode node, CompilationUnit unit, ClassDescription desc)
		throws JccCompilerException
	{
		if(node instanceof ASTIntLiteral) {
			// The text is lower-cased, and a "0x" prefix selects base 16. A trailing 'l' makes a
			// Long parsed by Long.parseLong, so "0x1fL" gives 31L. Other text goes through
			// parseInt, so "0xffffffff" gives -1. A parse failure becomes a compiler error at the
			// node.
			String sval = node.str.toLowerCase();
			int base = 10;
			if(sval.startsWith("0x")) {
				sval = sval.substring(2); // skip "0x"
				base = 16;
				}
			char c = sval.charAt(sval.length() - 1);
			if(c == 'l' || c == 'L') {
				try {
					long val = Long.parseLong(sval.substring(0, sval.length() - 1), base);
					return new Long(val);
					}
				catch(Exception ee) {
					throw new JccCompilerException(unit.unitPath, node, "invalid long literal");
					}
				}
			else {
				try {
					int val = parseInt(sval, base);
					return new Integer(val);
					}
				catch(NumberFormatException nex) {
					throw new JccCompilerException(unit.unitPath, node, "invalid integer literal");
					}
				}
			}
		else if(node instanceof ASTFloatLiteral) {
			try
			{
				// A 'd' or 'D' suffix makes a Double; any other text is read by Float.parseFloat,
				// which also accepts a trailing 'f'.
				if(node.str.endsWith("d") || node.str.endsWith("D"))
					return new Double(Double.parseDouble(node.str));
				float fval = Float.parseFloat(node.str);
				return new Float(fval);
				}
			catch(NumberFormatException ex) {
				try
				{
					double dval = Float.parseFloat(node.str);
					return new Double(dval);
					}
				catch(NumberFormatException ex2) {
					throw new JccCompilerException(unit.unitPath, node, "invalid float literal");
					}
				}
			}
		else if(node instanceof ASTBooleanLiteral) {
			if(node.jjtGetChild(0) instanceof ASTTrue)
				return Boolean.TRUE;
			return Boolean.FALSE;
			}
		else if(node instanceof ASTCharLiteral) {
			try
			{
				// The quotes are stripped and escapes are expanded by CompilationUnit.parseString.
				// The result must be exactly one character, so 'ab' is rejected.
				String s = CompilationUnit.parseString(node.str.substring(1, node.str.length() - 1));
				if(s.length() != 1)
					throw new JccCompilerException(unit.unitPath, node, "invalid character litral");
				return new Character(s.charAt(0));
				}
			catch(IllegalArgumentException ex) {
				throw new JccCompilerException(unit.unitPath, node, "invalid character literal");
				}
			}
		else if(node instanceof ASTStringLiteral) {
			// Only the surrounding quotes are removed; the text is returned as written, escape
			// sequences included.
			return new String(node.str.substring(1, node.str.length() - 1));
			}
		else if(node instanceof ASTIdentifier) {
			// A plain identifier counts only when it names a field of the given class whose
			// isConstant is true. Such a field that is not yet defined is a forward-reference
			// error, and any other field yields null at the end of the method.
			FieldDescription field = desc.getField(node.str);
			if(field == null)
				return null;
			else if(field.isConstant()) {
				if(!field.defined)
					throw new JccCompilerException(unit.unitPath, node, "illegal forward reference");
				return field.constant;
				}
			}
		else if(node instanceof ASTMemberAccessNode) {
			Node nodeLeft = node.jjtGetChild(0);
			SimpleNode nodeRight = (SimpleNode)node.jjtGetChild(1);
			// ClassName.field, the form that processIndirectClassUses produces, is looked up in
			// the named class. Unlike the plain identifier case, there is no forward-reference
			// check here.
			if((nodeLeft instanceof ASTClassName) && (nodeRight instanceof ASTIdentifier)) {
				ClassDescription classDesc = classStore.getClassDescription(parseClassName(nodeLeft), unit);
				if(classDesc != null) {
					FieldDescription field = classDesc.getField(nodeRight.str);
					if(field == null)
						return null;
					else if(field.isConstant())
						return field.constant;
					}
				}
			}
		return null;
		}

	/**
	* Tries to coerce two object to one type for simple operations
	* @param Left
	* left part of operation
	* @param Right
	* right part of operation
	* @return Object[]
	* array of exactly two values (left and right pair), all values may change types.
	*/
	private static Object[] constCoercion(Object Left, Object Right)
	{
		// Operands of the same class pass through unchanged, even types the caller cannot fold. A
		// String paired with a number or boolean turns the other side into its toString text, so
		// ("n=", 5) gives ("n=", "5").
		if(Left.getClass().equals(Right.getClass()))
			return new Object[] {Left, Right};

		// left is String
		if((Left instanceof String) && !(Right instanceof String))
		{
			if(Right instanceof Byte)
				return new Object[] {Left, ((Byte)Right).toString()};
			else if(Right instanceof Short)
				return new Object[] {Left, ((Short)Right).toString()};
			else if(Right instanceof Integer)
				return new Object[] {Left, ((Integer)Right).toString()};
			else if(Right instanceof Float)
				return new Object[] {Left, ((Float)Right).toString()};
			else if(Right instanceof Long)
				return new Object[] {Left, ((Long)Right).toString()};
			else if(Right instanceof Double)
				return new Object[] {Left, ((Double)Right).toString()};
			else if(Right instanceof Boolean)
				return new Object[] {Left, ((Boolean)Right).toString()};
			}
		// right is String
		else if(!(Left instanceof String) && (Right instanceof String)) {
			if(Left instanceof Byte)
				return new Object[] {((Byte)Left).toString(), Right};
			else if(Left instanceof Short)
				return new Object[] {((Short)Left).toString(), Right};
			else if(Left instanceof Integer)
				return new Object[] {((Integer)Left).toString(), Right};
			else if(Left instanceof Float)
				return new Object[] {((Float)Left).toString(), Right};
			else if(Left instanceof Long)
				return new Object[] {((Long)Left).toString(), Right};
			else if(Left instanceof Double)
				return new Object[] {((Double)Left).toString(), Right};
			else if(Left instanceof Boolean)
				return new Object[] {((Boolean)Left).toString(), Right};
			}
		// left is Double
		else if((Left instanceof Double) && !(Right instanceof Double)) {
			// A Double paired with a byte, short, int or float converts the other side to Double,
			// so (2.5d, 2) gives (2.5d, 2.0d).
			if(Right instanceof Byte)
				return new Object[] {Left, new Double(((Byte)Right).byteValue())};
				else if(Right instanceof Short)
					return new Object[] {Left, new Double(((Short)Right).shortValue())};
				else if(Right instanceof Integer)
					return new Object[] {Left, new Double(((Integer)Right).intValue())};
				else if(Right instanceof Float)
					return new Object[] {Left, new Double(((Float)Right).doubleValue())};
			}
		else if((Right instanceof Double) && !(Left instanceof Double)) {
			if(Left instanceof Byte)
				return new Object[] {new Double(((Byte)Left).byteValue()), Right};
				else if(Left instanceof Short)
					return new Object[] {new Double(((Short)Left).shortValue()), Right};
				else if(Left instanceof Integer)
					return new Object[] {new Double(((Integer)Left).intValue()), Right};
				else if(Left instanceof Float)
					return new Object[] {new Double(((Float)Left).doubleValue()), Right};
			}
		// After that come Float with byte, short, int or long, then Long with byte, short or int,
		// then Integer with byte or short. Pairs not listed reach the final null and are left
		// unfolded by the caller.
		if((Left instanceof Float) && !(Right instanceof Float)) {
			if(Right instanceof Byte)
				return new Object[] {Left, new Float(((Byte)Right).byteValue())};
				else if(Right instanceof Short)
					return new Object[] {Left, new Float(((Short)Right).shortValue())};
				else if(Right instanceof Integer)
					return new Object[] {Left, new Float(((Integer)Right).intValue())};
				else if(Right instanceof Long)
					return new Object[] {Left, new Float(((Long)Right).longValue())};
			}
		else if((Right instanceof Float) && !(Left instanceof Float)) {
			if(Left instanceof Byte)
				return new Object[] {new Float(((Byte)Left).byteValue()), Right};
				else if(Left instanceof Short)
					return new Object[] {new Float(((Short)Left).shortValue()), Right};
				else if(Left instanceof Integer)
					return new Object[] {new Float(((Integer)Left).intValue()), Right};
				else if(Left instanceof Long)
					return new Object[] {new Float(((Long)Left).longValue()), Right};
			}
		if((Left instanceof Long) && !(Right instanceof Long)) {
			if(Right instanceof Byte)
				return new Object[] {Left, new Long(((Byte)Right).byteValue())};
				else if(Right instanceof Short)
					return new Object[] {Left, new Long(((Short)Right).shortValue())};
				else if(Right instanceof Integer)
					return new Object[] {Left, new Long(((Integer)Right).intValue())};
			}
		else if((Right instanceof Long) && !(Left instanceof Long)) {
			if(Left instanceof Byte)
				return new Object[] {new Long(((Byte)Left).byteValue()), Right};
				else if(Left instanceof Short)
					return new Object[] {new Long(((Short)Left).shortValue()), Right};
				else if(Left instanceof Integer)
					return new Object[] {new Long(((Integer)Left).intValue()), Right};
			}
		else if((Left instanceof Integer) && !(Right instanceof Integer)) {
			if(Right instanceof Byte)
				return new Object[] {Left, new Integer(((Byte)Right).byteValue())};
				else if(Right instanceof Short)
					return new Object[] {Left, new Integer(((Short)Right).shortValue())};
			}
		else if((Right instanceof Integer) && !(Left instanceof Integer)) {
			if(Left instanceof Byte)
				return new Object[] {new Integer(((Byte)Right).byteValue()), Right};
				else if(Left instanceof Short)
					return new Object[] {new Integer(((Short)Right).shortValue()), Right};
			}

		return null;
		}
	
	/**
	* Gets fully qualified name of class
	* @param node
	* node retried from abstract tree
	* @return String
	* fully qualified name, levels separated with '/'
	*/
	public static String parseClassName(Node node)
	{
		// The child identifier nodes are joined with '/', so java, lang, String gives
		// "java/lang/String". The node must have at least one child.
		StringBuffer buf = new StringBuffer(((SimpleNode)node.jjtGetChild(0)).str);
		for(int j = 1; j < node.jjtGetNumChildren(); j++)
		{
			buf.append("/");
			buf.append(((SimpleNode)node.jjtGetChild(j)).str);
			}
		return buf.toString();
		}

	/**
	* Parses from abstract tree.
	* @param node
	* cur node
	* @param unit
	* currently parser unit.
	* @return TypeSpecifier
	* retrivied specifier.
	* @exception Exception
	* in wrong input data.
	*/
	private TypeSpecifier parseTypeSpecifier(SimpleNode node, CompilationUnit unit)
		throws Exception
	{
		TypeSpecifier type = null;
		SimpleNode typeNode = (SimpleNode)node.jjtGetChild(0);
		// Every child after the base type is one array dimension, so "int[][]" with three children
		// has depth 2. void may not have any dimensions.
		int arrayDepth = node.jjtGetNumChildren() - 1;

		if(typeNode instanceof ASTPrimitiveType) {
			typeNode = (SimpleNode)typeNode.jjtGetChild(0);

			if(typeNode instanceof ASTBoolNode)
				type = new TypeSpecifier(TypeSpecifier.BOOL, arrayDepth);
			else if(typeNode instanceof ASTCharNode)
				type = new TypeSpecifier(TypeSpecifier.CHAR, arrayDepth);
			else if(typeNode instanceof ASTByteNode)
				type = new TypeSpecifier(TypeSpecifier.BYTE, arrayDepth);
			else if(typeNode instanceof ASTShortNode)
				type = new TypeSpecifier(TypeSpecifier.SHORT, arrayDepth);
			else if(typeNode instanceof ASTIntNode)
				type = new TypeSpecifier(TypeSpecifier.INT, arrayDepth);
			else if(typeNode instanceof ASTLongNode)
				type = new TypeSpecifier(TypeSpecifier.LONG, arrayDepth);
			else if(typeNode instanceof ASTFloatNode)
				type = new TypeSpecifier(TypeSpecifier.FLOAT, arrayDepth);
			else if(typeNode instanceof ASTDoubleNode)
				type = new TypeSpecifier(TypeSpecifier.DOUBLE, arrayDepth);
			else if(typeNode instanceof ASTVoidNode) {
				if(arrayDepth != 0)
					throw new JccCompilerException(typeNode.jjtGetFirstToken().beginLine, "Invalid use of 'void'");
				type = new TypeSpecifier(TypeSpecifier.VOID, 0);
			}
		}
		else {
			// The name is resolved through classStore in the context of this unit, and an unknown
			// class is a compile error at the type's first line.
			String className = parseClassName(typeNode);
			ClassDescription classDesc = classStore.getClassDescription(className, unit);
			type = new TypeSpecifier(classDesc, arrayDepth);
			if(classDesc == null)
				throw new JccCompilerException(unit.unitPath, typeNode.jjtGetFirstToken().beginLine, "cannot find class " + className);
		}
		return type;
	}

	/**
	* Resolves constants that could be resolved yet.
	* Cycles until there will be no more (resolved) constants.
	* @exception JccCompilerException
	* in case of any compilation error
	*/
	final void resolveConstants()
		throws JccCompilerException
	{
		// Sweeps repeat while the last sweep resolved at least one entry, and each resolved entry
		// is removed. The loop ends when a sweep resolves nothing, leaving the unresolved entries
		// in constantsToResolve. With A = B * 2 queued before B = 3, the first sweep cannot fold A
		// but resolves B, and a later sweep folds A to 6.
		boolean hasChanges = true;
		while(hasChanges) {
			hasChanges = false;
			Enumeration en = constantsToResolve.elements();
				while(en.hasMoreElements()) {
					Object[] obj = (Object[])en.nextElement();
				FieldDescription field = (FieldDescription)obj[0];
				Node declarator = (Node)obj[1];
				CompilationUnit unit = (CompilationUnit)obj[2];
				ClassDescription classDescription = (ClassDescription)obj[3];

				// Folding again first lets constants resolved in earlier sweeps replace
				// identifiers in this initializer before its value is read.
				processConstantValues(declarator.jjtGetChild(1), unit, classDescription);
				Object constant = getConstVal((SimpleNode)declarator.jjtGetChild(1), unit, classDescription);
				if(constant != null) {
					hasChanges = true;
					// The field is marked defined and constant before its type is checked against
					// the value.
					field.defined = true;
					field.flags |= FieldDescription.CONSTANT;

                    // Only int, long, float, double and String fields become constants, and the
                    // folded value must have the field's type once widened: char to int, int to
                    // long, long to float or double, float to double.
                    if(constant instanceof Character)
                        constant = new Integer(((Character)constant).charValue());
                    // For "static final double D = 2;" the value goes from Integer 2 to Long 2 to
                    // Double 2.0. For "static final float F = 3;" it goes from Integer to Long to
                    // Float 3.0. For "static final long L = 1.5;" the Float value is not widened
                    // and fails the long check.
                    if(constant instanceof Integer && (field.type.equals(TypeSpecifier.TYPE_LONG) || field.type.equals(TypeSpecifier.TYPE_FLOAT)
                        || field.type.equals(TypeSpecifier.TYPE_DOUBLE)))
                        constant = new Long(((Integer)constant).intValue());
                    if(constant instanceof Long && field.type.equals(TypeSpecifier.TYPE_FLOAT))
                        constant = new Float(((Long)constant).longValue());
                    if(constant instanceof Long && field.type.equals(TypeSpecifier.TYPE_DOUBLE))
                        constant = new Double(((Long)constant).longValue());
                    if(constant instanceof Float && field.type.equals(TypeSpecifier.TYPE_DOUBLE))
                        constant = new Double(((Float)constant).floatValue());
                    // After widening, the value must match the field's type exactly; an int field
                    // initialized with 5L fails with "cannot convert to int".
                    if(field.type.equals(TypeSpecifier.TYPE_INT)) {
						if(!(constant instanceof Integer))
							throw new JccCompilerException(unit.unitPath, declarator, "cannot convert to int");
						field.constant = constant;
                    }
                    else if(field.type.equals(TypeSpecifier.TYPE_LONG)) {
						if(!(constant instanceof Long))
							throw new JccCompilerException(unit.unitPath, declarator, "cannot convert to long");
						field.constant = constant;
                    }
                    else if(field.type.equals(TypeSpecifier.TYPE_FLOAT)) {
						if(!(constant instanceof Float))
							throw new JccCompilerException(unit.unitPath, declarator, "cannot convert to float");
						field.constant = constant;
                    }
                    else if(field.type.equals(TypeSpecifier.TYPE_DOUBLE)) {
						if(!(constant instanceof Double))
							throw new JccCompilerException(unit.unitPath, declarator, "cannot convert to double");
						field.constant = constant;
                    }
                    else if(field.type.equals(meta.java.lang.String.typeSpecifier)) {
						if(!(constant instanceof String))
							throw new JccCompilerException(unit.unitPath, declarator, "cannot convert to String");
						field.constant = constant;
                    }
                    else {
                        // Fields of other types (boolean, char, byte, short) are not constants:
                        // the static initializer assigns them. The value is kept for case labels.
                        field.flags &= ~FieldDescription.CONSTANT;
                        field.defined = false;
                        field.constant = constant;
                    }

                    // The entry leaves the queue once handled, whether it was stored as a constant
                    // or kept only as a value.
                    constantsToResolve.removeElement(obj);
				}
			}
		}
	}
}
