/*
 * Tree node class; both constructors hand the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTRShift extends SimpleNode {
	public ASTRShift(int id) {
		super(id);
	}

	public ASTRShift(Jcc3Parser p, int id) {
		super(p, id);
	}
}
