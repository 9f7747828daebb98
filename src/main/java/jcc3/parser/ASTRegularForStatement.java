/*
 * Tree node class; both constructors forward the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTRegularForStatement extends SimpleNode {
	public ASTRegularForStatement(int id) {
		super(id);
	}

	public ASTRegularForStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
