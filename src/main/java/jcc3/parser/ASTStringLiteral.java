/*
 * Tree node class; both constructors only hand the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTStringLiteral extends SimpleNode {
	public ASTStringLiteral(int id) {
		super(id);
	}

	public ASTStringLiteral(Jcc3Parser p, int id) {
		super(p, id);
	}
}
