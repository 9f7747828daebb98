/*
 * Tree node class; both constructors hand the id, with or without the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTTypeSpecifier extends SimpleNode {
	public ASTTypeSpecifier(int id) {
		super(id);
	}

	public ASTTypeSpecifier(Jcc3Parser p, int id) {
		super(p, id);
	}
}
