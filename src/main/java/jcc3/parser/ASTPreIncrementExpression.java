/*
 * Tree node class; both constructors pass the id and, if given, the parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTPreIncrementExpression extends SimpleNode {
	public ASTPreIncrementExpression(int id) {
		super(id);
	}

	public ASTPreIncrementExpression(Jcc3Parser p, int id) {
		super(p, id);
	}
}
