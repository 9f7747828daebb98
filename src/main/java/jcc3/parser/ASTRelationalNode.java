/*
 * Tree node class adding nothing to SimpleNode; both constructors only forward their arguments.
 */
package jcc3.parser;

public
class ASTRelationalNode extends SimpleNode {
	public ASTRelationalNode(int id) {
		super(id);
	}

	public ASTRelationalNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
