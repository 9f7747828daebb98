/*
 * Tree node class; both constructors pass the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTTryStatement extends SimpleNode {
	public ASTTryStatement(int id) {
		super(id);
	}

	public ASTTryStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
