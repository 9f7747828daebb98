/*
 * Tree node class; its two constructors pass the id, and optionally the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTRUShift extends SimpleNode {
	public ASTRUShift(int id) {
		super(id);
	}

	public ASTRUShift(Jcc3Parser p, int id) {
		super(p, id);
	}
}
