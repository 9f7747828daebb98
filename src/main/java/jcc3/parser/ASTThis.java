/*
 * Tree node class with no members beyond two constructors forwarding to SimpleNode.
 */
package jcc3.parser;

public
class ASTThis extends SimpleNode {
	public ASTThis(int id) {
		super(id);
	}

	public ASTThis(Jcc3Parser p, int id) {
		super(p, id);
	}
}
