/*
 * Tree node class; both constructors pass the id and, if given, the parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTVariableDeclarator extends SimpleNode {
	public ASTVariableDeclarator(int id) {
		super(id);
	}

	public ASTVariableDeclarator(Jcc3Parser p, int id) {
		super(p, id);
	}
}
