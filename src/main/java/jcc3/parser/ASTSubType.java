/*
 * Tree node class with no state; each constructor forwards its arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTSubType extends SimpleNode {
	public ASTSubType(int id) {
		super(id);
	}

	public ASTSubType(Jcc3Parser p, int id) {
		super(p, id);
	}
}
