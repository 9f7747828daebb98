/*
 * Tree node class adding no state; both constructors forward id and parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTRSignedShiftAssign extends SimpleNode {
	public ASTRSignedShiftAssign(int id) {
		super(id);
	}

	public ASTRSignedShiftAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
