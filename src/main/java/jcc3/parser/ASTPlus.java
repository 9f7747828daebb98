package jcc3.parser;

/**
 * Tree node named ASTPlus; the parser builds it as #Plus with JJTPLUS (72), in expressions and
 * operator declarators alike, so JJTASTPLUS (20) stays unused.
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
