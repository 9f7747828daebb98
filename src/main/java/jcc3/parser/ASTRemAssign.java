/*
 * Tree node class with no state; each constructor forwards id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTRemAssign extends SimpleNode {
	public ASTRemAssign(int id) {
		super(id);
	}

	public ASTRemAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
