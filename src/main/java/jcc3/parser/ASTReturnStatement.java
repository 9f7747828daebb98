/*
 * Tree node class; both constructors hand the id and, if given, the parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTReturnStatement extends SimpleNode {
	public ASTReturnStatement(int id) {
		super(id);
	}

	public ASTReturnStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
