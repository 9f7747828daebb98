/*
 * Tree node class; both constructors only pass the id, and the parser when given, to SimpleNode.
 */
package jcc3.parser;

public
class ASTOrAssign extends SimpleNode {
	public ASTOrAssign(int id) {
		super(id);
	}

	public ASTOrAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
