/*
 * Tree node class adding no fields; both constructors defer to SimpleNode with the same arguments.
 */
package jcc3.parser;

public
class ASTSwitchLabel extends SimpleNode {
	public ASTSwitchLabel(int id) {
		super(id);
	}

	public ASTSwitchLabel(Jcc3Parser p, int id) {
		super(p, id);
	}
}
