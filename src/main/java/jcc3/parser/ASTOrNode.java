/*
 * Tree node class with no state of its own; both constructors defer to SimpleNode.
 */
package jcc3.parser;

public
class ASTOrNode extends SimpleNode {
	public ASTOrNode(int id) {
		super(id);
	}

	public ASTOrNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
