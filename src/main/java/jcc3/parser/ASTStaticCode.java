/*
 * Tree node class adding no behaviour; constructors forward id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTStaticCode extends SimpleNode {
	public ASTStaticCode(int id) {
		super(id);
	}

	public ASTStaticCode(Jcc3Parser p, int id) {
		super(p, id);
	}
}
