/*
 * Tree node class; both constructors hand the id, and optionally the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTXorAssign extends SimpleNode {
	public ASTXorAssign(int id) {
		super(id);
	}

	public ASTXorAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
