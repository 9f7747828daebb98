/*
 * Tree node class adding no state; both constructors pass their arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTThrownExceptions extends SimpleNode {
	public ASTThrownExceptions(int id) {
		super(id);
	}

	public ASTThrownExceptions(Jcc3Parser p, int id) {
		super(p, id);
	}
}
