/*
 * Tree node class adding no members beyond two constructors that forward to SimpleNode.
 */
package jcc3.parser;

public
class ASTShiftNode extends SimpleNode {
	public ASTShiftNode(int id) {
		super(id);
	}

	public ASTShiftNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
