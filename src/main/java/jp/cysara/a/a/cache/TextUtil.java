package jp.cysara.a.a.cache;

import java.util.ArrayList;

public class TextUtil {

    /**
     * Replaces every occurrence of find with insert. Example: ("a,b", ",", ";") gives "a;b". An empty find never ends the
     * scan.
     */
    public static String replaceAll(String src, String find, String insert)
    {
        String insertTo = src;

        // find の出現位置で区切り、区切りごとに insert を挟んで連結し直す
        if (insertTo.indexOf(find) != -1)
        {
            ArrayList subStrings = new ArrayList();
            String temp = "";
			int i = 0;

            while(insertTo.indexOf(find, i) != -1)
            {
                subStrings.add(insertTo.substring(i, insertTo.indexOf(find, i)));
                i = insertTo.indexOf(find, i) + find.length();
            }
            subStrings.add(insertTo.substring(i));

            for(i = 0; i < subStrings.size(); i++)
            {
                temp += (String) subStrings.get(i);
                if (i < subStrings.size() - 1)
                    temp += insert;
            }

            insertTo = temp;
        }

        return insertTo;
    }
}
