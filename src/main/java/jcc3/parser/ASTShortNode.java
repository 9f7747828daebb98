/*
 * Tree node class; both constructors forward id and optional parser to the SimpleNode
 * constructors.
 */
package jcc3.parser;

public
class ASTShortNode extends SimpleNode {
	public ASTShortNode(int id) {
		super(id);
	}

	public ASTShortNode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
