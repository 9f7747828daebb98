/*
 * Tree node class with no state; both constructors forward id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTUnaryMinus extends SimpleNode {
	public ASTUnaryMinus(int id) {
		super(id);
	}

	public ASTUnaryMinus(Jcc3Parser p, int id) {
		super(p, id);
	}
}
