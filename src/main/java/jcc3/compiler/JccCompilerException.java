/*
 * Compiler error whose message reads "file:line: text", keeping only the part of fileName after
 * its last slash; the Node form takes the line from the node's first token.
 */
package jcc3.compiler;

import jcc3.parser.Node;
import jcc3.parser.SimpleNode;

public class JccCompilerException extends Exception
{
	public JccCompilerException(int line, String message)
	{
		super("" + line + ": " + message);
	}
	public JccCompilerException(String fileName, int line, String message)
	{
		super((fileName.indexOf('/') != -1?fileName.substring(fileName.lastIndexOf('/') + 1):fileName) + ":" + line + ": " + message);
	}
	public JccCompilerException(String fileName, Node node, String message)
	{
		super((fileName.indexOf('/') != -1?fileName.substring(fileName.lastIndexOf('/') + 1):fileName) + ":" + ((SimpleNode)node).jjtGetFirstToken().beginLine + ": " + message);
	}
}
