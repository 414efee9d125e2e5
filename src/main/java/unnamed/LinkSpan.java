/*
 * A plain mutable record of a link's position and type; the three-argument constructor leaves
 * width at 0.
 */
package unnamed;

public final class LinkSpan
{
	public final String toString()
	{
		return new StringBuffer().append("(").append(x).append(", ")
			.append(y).append(", type = ").append(type).append(")")
			.toString();
	}

	public int x, y, width;
	public byte type;

	public LinkSpan(int x, int y, byte type)
	{
		this.x = x; this.y = y; this.type = type;
	}

	public LinkSpan(int x, int y, byte type, int width)
	{
		this(x, y, type); this.width = width;
	}

}
