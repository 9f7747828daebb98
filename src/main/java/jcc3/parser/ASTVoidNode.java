/*
 * Tree node class adding no members beyond two constructors that forward to SimpleNode.
 */
package jcc3.parser;

public
class ASTVoidNode extends SimpleNode {
	public ASTVoidNode(int id) {
		super(id);
	}

	public ASTVoidNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
