/*
 * Tree node class; both constructors pass the id, with or without the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTRem extends SimpleNode {
	public ASTRem(int id) {
		super(id);
	}

	public ASTRem(Jcc3Parser p, int id) {
		super(p, id);
	}
}
