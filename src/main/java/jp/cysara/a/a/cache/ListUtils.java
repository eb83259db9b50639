/*
 * Copies nested Integer lists so cached grids can be handed out without exposing the cached lists.
 * Every list level is newly built, while the Integer elements themselves are shared, which
 * Integer's immutability allows.
 */
package jp.cysara.a.a.cache;

import java.util.ArrayList;

public class ListUtils
{
	public static ArrayList copyNestedInts(ArrayList original)
	{
		// Null input returns null; every element must be a list of lists of Integers, or the casts
		// throw ClassCastException.
		if (original != null)
		{
			ArrayList copy = new ArrayList();

			for (int i = 0; i < original.size(); i++)
			{
				ArrayList search = new ArrayList();
				for (int t = 0; t < ((ArrayList) original.get(i)).size(); t++)
				{
					ArrayList search2 = new ArrayList();
					for (int v = 0; v < ((ArrayList) ((ArrayList) original.get(i)).get(t)).size(); v++)
					{
						search2.add((Integer) ((ArrayList) ((ArrayList) original.get(i)).get(t)).get(v));
					}
					search.add(search2);
				}
				copy.add(search);
			}
			return copy;
		}
		else
		{
			return null;
		}
	}
	
	public static ArrayList copyIntLists(ArrayList original)
	{
		if (original != null)
		{
			ArrayList copy = new ArrayList();

			for (int i = 0; i < original.size(); i++)
			{
				ArrayList search = new ArrayList();

				for (int t = 0; t < ((ArrayList) original.get(i)).size(); t++)
				{
					search.add((Integer) ((ArrayList) original.get(i)).get(t));
				}
				copy.add(search);
			}
			return copy;
		}
		else
		{
			return null;
		}
	}
}
