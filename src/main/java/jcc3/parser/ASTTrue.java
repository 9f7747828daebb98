/*
 * Tree node class with no fields; both constructors defer to the matching SimpleNode constructor.
 */
package jcc3.parser;

public
class ASTTrue extends SimpleNode {
	public ASTTrue(int id) {
		super(id);
	}

	public ASTTrue(Jcc3Parser p, int id) {
		super(p, id);
	}
}
