/*
 * Tree node class with no fields; each constructor passes its arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTWhileStatement extends SimpleNode {
	public ASTWhileStatement(int id) {
		super(id);
	}

	public ASTWhileStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
