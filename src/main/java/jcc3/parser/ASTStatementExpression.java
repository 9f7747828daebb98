/*
 * Tree node class with no fields; both constructors pass their arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTStatementExpression extends SimpleNode {
	public ASTStatementExpression(int id) {
		super(id);
	}

	public ASTStatementExpression(Jcc3Parser p, int id) {
		super(p, id);
	}
}
