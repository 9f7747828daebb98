/*
 * Tree node class with no members beyond two constructors that forward to SimpleNode.
 */
package jcc3.parser;

public
class ASTPrimitiveType extends SimpleNode {
	public ASTPrimitiveType(int id) {
		super(id);
	}

	public ASTPrimitiveType(Jcc3Parser p, int id) {
		super(p, id);
	}
}
