package jcc3.parser;

/**
 * Thrown by the parser on a syntax error. Checked in so that the build keeps it instead of
 * JavaCC's own, whose static initializer calls System.getProperty(String, String): MicroEmulator
 * rewrites that call into one it does not have, so the first syntax error of a Build on the phone
 * threw NoSuchMethodError.
 */
public
class ParseException extends Exception {
	/** The last token consumed; its next is the token that did not fit. */
	public Token currentToken;
	public int[][] expectedTokenSequences;
	public String[] tokenImage;

	/**
	 * Used by the generated parser's generateParseException.
	 */
	public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
		// Needs currentToken and its next to be non-null: the message names the token after the
		// last one consumed.
		super("Encountered \"" + currentToken.next.image + "\" at line " + currentToken.next.beginLine
			+ ", column " + currentToken.next.beginColumn + ".");
		this.currentToken = currentToken;
		this.expectedTokenSequences = expectedTokenSequences;
		this.tokenImage = tokenImage;
	}

	/**
	 * These constructors leave currentToken, expectedTokenSequences and tokenImage null.
	 */
	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}
}
