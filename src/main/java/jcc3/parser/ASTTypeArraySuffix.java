/*
 * Tree node class adding no behaviour; each constructor forwards its arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTTypeArraySuffix extends SimpleNode {
	public ASTTypeArraySuffix(int id) {
		super(id);
	}

	public ASTTypeArraySuffix(Jcc3Parser p, int id) {
		super(p, id);
	}
}
