package unnamed;

public interface ElementFactory
{
	// elem factory
	public PageLoader createElement(ParseContext ctx);
}
