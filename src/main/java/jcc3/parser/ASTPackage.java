/*
 * Tree node class whose two constructors hand the id, and optionally the parser, to SimpleNode.
 */
package jcc3.parser;

public
class ASTPackage extends SimpleNode {
	public ASTPackage(int id) {
		super(id);
	}

	public ASTPackage(Jcc3Parser p, int id) {
		super(p, id);
	}
}
