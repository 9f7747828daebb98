/*
 * Tree node class with no fields; both constructors defer to the matching SimpleNode constructor.
 */
package jcc3.parser;

public
class ASTRUnsignedShiftAssign extends SimpleNode {
	public ASTRUnsignedShiftAssign(int id) {
		super(id);
	}

	public ASTRUnsignedShiftAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
