/*
 * Tree node class; both constructors pass the id, with or without the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTSuper extends SimpleNode {
	public ASTSuper(int id) {
		super(id);
	}

	public ASTSuper(Jcc3Parser p, int id) {
		super(p, id);
	}
}
