/*
 * Tree node class adding no behaviour; constructors pass id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTPreDecrementExpression extends SimpleNode {
	public ASTPreDecrementExpression(int id) {
		super(id);
	}

	public ASTPreDecrementExpression(Jcc3Parser p, int id) {
		super(p, id);
	}
}
