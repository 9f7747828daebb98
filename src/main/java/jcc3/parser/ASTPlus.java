package jcc3.parser;

/**
 * Tree node named ASTPlus; pairs with JJTASTPLUS (20), not JJTPLUS (72).
 */
public
class ASTPlus extends SimpleNode {
	public ASTPlus(int id) {
		super(id);
	}

	public ASTPlus(Jcc3Parser p, int id) {
		super(p, id);
	}
}
