/*
 * Keeps a Hashtable capped at maxSize entries by evicting the earliest-inserted key when
 * putEvicting adds a new one; vector records insertion order, keys() enumerates it, and remove
 * drops keys from both.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BoundedHashtable extends Hashtable
{
	private Vector vector = new Vector();
	private int maxSize = 25;

	public final Enumeration keys()
	{
		return vector.elements();
	}

	public final void putEvicting(Object key, Object value)
	{
		// An existing key is left untouched, value included.
		if (!containsKey(key))
		{
			if (size() >= maxSize)
			{
				// Eliminar el mas antiguo
				try
				{
					String o = (String) vector.elementAt(0);
					if (o != null) remove(o);
				}
				catch (Exception e)
				{
				}
			}

			put(key, value);
			vector.addElement(key);
		}
	}

	public final Object remove(Object key)
	{
		Object removed = super.remove(key);
		vector.removeElement(key);
		return removed;
	}

	public BoundedHashtable(int initialCapacity)
	{
		super(initialCapacity);
	}
}
