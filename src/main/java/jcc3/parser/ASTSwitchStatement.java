/*
 * Tree node class; both constructors forward the id and optional parser to SimpleNode.
 */
package jcc3.parser;

public
class ASTSwitchStatement extends SimpleNode {
	public ASTSwitchStatement(int id) {
		super(id);
	}

	public ASTSwitchStatement(Jcc3Parser p, int id) {
		super(p, id);
	}
}
