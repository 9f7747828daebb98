/*
 * Tree node class; each constructor hands the id and, if given, the parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTThrowStatement extends SimpleNode {
	public ASTThrowStatement(int id) {
		super(id);
	}

	public ASTThrowStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
