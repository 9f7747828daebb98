/*
 * Tree node class; both constructors forward the id, and optionally the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTTilda extends SimpleNode {
	public ASTTilda(int id) {
		super(id);
	}

	public ASTTilda(Jcc3Parser p, int id) {
		super(p, id);
	}
}
