/*
 * Tree node class adding no fields; both constructors forward their arguments to SimpleNode.
 */
package jcc3.parser;

public
class ASTPlusPlus extends SimpleNode {
	public ASTPlusPlus(int id) {
		super(id);
	}

	public ASTPlusPlus(Jcc3Parser p, int id) {
		super(p, id);
	}
}
