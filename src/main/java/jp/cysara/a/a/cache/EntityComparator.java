package jp.cysara.a.a.cache;

import java.util.Comparator;

import jp.cysara.game.engine.Actor;

/**
 * Sorts actors by bounds y descending, and on equal y by depth descending.
 */
public class EntityComparator implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareEntities((Actor)obj1, (Actor)obj2);
	}
	
	/**
	 * Actors with both y and depth equal compare as 0, so their order is left to the sort
	 * algorithm.
	 */
	public int compareEntities(Actor e1, Actor e2)
	{
		int result = -1;
		
		if (e1.bounds.position.y > e2.bounds.position.y)
            result = -1;
        else if (e1.bounds.position.y < e2.bounds.position.y)
            result = 1;
        else
        {
            if (e1.depth < e2.depth)
                result = 1;
            else if (e1.depth == e2.depth)
                result = 0;
            else
                result = -1;
        }
		
		return result;
	}
}
