/*
 * Orders game objects by descending y of their bounds, breaking ties by descending depth.
 */
package jp.cysara.a.a.cache;

import java.util.Comparator;

import jp.cysara.engine.framework.GameObject;

public class EntityComparator implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		// Both arguments are cast, so a non-GameObject throws ClassCastException.
		return compareEntities((GameObject)obj1, (GameObject)obj2);
	}
	
	public int compareEntities(GameObject e1, GameObject e2)
	{
		int result = -1;
		
		// Larger y comes first: with y 5 against 3 the result is -1, so the y=5 object sorts
		// earlier.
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
