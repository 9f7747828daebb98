/*
 * Tree node class; both constructors forward the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTVoidStatement extends SimpleNode {
	public ASTVoidStatement(int id) {
		super(id);
	}

	public ASTVoidStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
