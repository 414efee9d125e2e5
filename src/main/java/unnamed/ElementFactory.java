/*
 * Builds one page element from the parser's current parse context.
 */
package unnamed;

public interface ElementFactory
{
	// elem factory
	public WebPage createElement(ParseContext ctx);
}
