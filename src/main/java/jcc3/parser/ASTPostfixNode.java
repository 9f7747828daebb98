/*
 * Tree node class; each constructor forwards id, with or without the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTPostfixNode extends SimpleNode {
	public ASTPostfixNode(int id) {
		super(id);
	}

	public ASTPostfixNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
