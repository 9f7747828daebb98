/*
 * Tree node class; both constructors forward the id, and the parser when given, to SimpleNode.
 */
package jcc3.parser;

public
class ASTStatementExpressionList extends SimpleNode {
	public ASTStatementExpressionList(int id) {
		super(id);
	}

	public ASTStatementExpressionList(Jcc3Parser p, int id) {
		super(p, id);
	}
}
