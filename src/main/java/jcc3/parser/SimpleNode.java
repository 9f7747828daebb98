package jcc3.parser;

/**
 * Base of every tree node. str, num and num2 carry what the grammar records (token text,
 * modifier and flag bits); Compiler reads them and rewrites str when it folds constants.
 */
public
class SimpleNode implements Node {
	protected Node parent;
	protected Node[] children;
	protected int id;
	protected Jcc3Parser parser;
	protected Token firstToken;
	protected Token lastToken;

	public String str;
	public int num;
	public int num2;

	public SimpleNode(int id) {
		this.id = id;
	}

	public SimpleNode(Jcc3Parser p, int id) {
		this(id);
		parser = p;
	}

	public void jjtOpen() {
	}

	/**
	 * A node starts at its leftmost token: a definite node such as AdditiveNode is opened at its
	 * last operand, so an earlier first token of a child is taken over.
	 */
	public void jjtClose() {
		for(int i = 0; i < jjtGetNumChildren(); i++) {
			// Every child must be a non-null SimpleNode here; a slot left empty by jjtAddChild
			// fails with NullPointerException.
			Token t = ((SimpleNode)children[i]).firstToken;
			// Earlier means a smaller line, or the same line and a smaller column; children
			// without a first token are skipped.
			if(t != null && (firstToken == null || t.beginLine < firstToken.beginLine
					|| t.beginLine == firstToken.beginLine && t.beginColumn < firstToken.beginColumn))
				firstToken = t;
		}
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	/**
	 * Stores n at index i, replacing what is there and growing the array when needed; Compiler
	 * relies on this to replace folded nodes in place.
	 */
	public void jjtAddChild(Node n, int i) {
		if(children == null) {
			children = new Node[i + 1];
		}
		else if(i >= children.length) {
			// Grows to exactly i + 1: adding at 4 to two slots gives five, with slots 2 and 3 left
			// null.
			Node c[] = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		return (children == null) ? 0 : children.length;
	}

	public int getId() {
		return id;
	}

	public Token jjtGetFirstToken() {
		return firstToken;
	}

	public void jjtSetFirstToken(Token token) {
		firstToken = token;
	}

	public Token jjtGetLastToken() {
		return lastToken;
	}

	public void jjtSetLastToken(Token token) {
		lastToken = token;
	}
}
