/*
 * Tree node class; all construction work happens in SimpleNode, given id and optional parser.
 */
package jcc3.parser;

public
class ASTPlusAssign extends SimpleNode {
	public ASTPlusAssign(int id) {
		super(id);
	}

	public ASTPlusAssign(Jcc3Parser p, int id) {
		super(p, id);
	}
}
