/*
 * Static helpers that read a map's CSV assets through the storage of a MapFile, under paths built
 * as map/<mapKey>/... or event/..., and return them as untyped nested ArrayLists or HashMaps
 * holding Strings and Integers. Each reader catches I/O exceptions, logging most of them, and
 * returns whatever it had built so far, so callers get an empty or partial result rather than an
 * exception. The class also keeps screen scale, offset and density as static state written by init
 * and read by the pixel helpers. Distance helpers pick the nearest object, and formatters build
 * per-slot text for save slots 1 to 8.
 */
package jp.cysara.a.a.cache;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.framework.GameObject;
import jp.cysara.engine.framework.MapFile;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.character.Actor;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;

public class MapDataLoader {
    /**
     * Shared by every conversion helper below and written only by init; before init runs they are
     * all zero, so scaled results come out as 0 and offsets add nothing.
     */
    static float scaleX, scaleY, density;
    static int offsetX, offsetY;
    /**
     * Must run before the pixel helpers; density comes from the activity's display metrics, so it
     * matches the screen the activity is shown on.
     */
    public static void init(Activity activity, float sX, float sY, int oX, int oY)
    {
        scaleX = sX;
        scaleY = sY;
        offsetX = oX;
        offsetY = oY;
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * A dimension of exactly 0 selects the x scale and any other value selects y; the product is
     * truncated toward zero, e.g. scaleX 1.5 and pt 7 give 10.
     */
    public static int scaleToPixels(float pt, float dimension)
    {
        return dimension == 0 ? (int)(scaleX * pt) : (int)(scaleY * pt);
    }
    public static int scaleWithOffset(float pt, float dimension)
    {
        // The offset is added after truncation, so scaleX 1.5, pt 7 and offsetX 20 give 30.
        return dimension == 0 ? (int)(scaleX * pt) + offsetX : (int)(scaleY * pt) + offsetY;
    }
    public static int dpToPixels(int dp)
    {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: density 2.75
        // and 10 dp give 27.5 + 0.5, so 28 pixels.
        return (int)(dp * density + 0.5f);
    }


    /**
     * マップの座標等を取得する
     * @param mapKey マップキー
     * @return カメラマトリクス、各座標の順に格納された行ごとのArrayList
     */
    public static ArrayList loadPositions(MapFile file, String mapKey)
    {
        // One entry per CSV line; each entry is a list whose first element is the camera value
        // list and whose further elements are four-string position lists.
        ArrayList result = new ArrayList();

        try
        {
            // ここからCSV読み取り
            InputStream inp = file.getStorage().open("map/" + mapKey + "/position.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

            String line, value;
            int i;

            while((line = reader.readLine()) != null)
            {
                ArrayList temp = new ArrayList();

                // カメラマトリクス
                int start = line.indexOf("CAMERA:") + "CAMERA:".length();
                // The camera value runs from just after "CAMERA:" to the next comma, or to the end
                // of the line when no comma follows.
                int end = line.indexOf(",", start);
                if (end == -1)
                    end = line.length();
                value = line.substring(start, end);
                ArrayList values2 = new ArrayList();
                i = 0;
                // Only pieces closed by "_" are kept, so "1_2_3_" gives [1, 2, 3] while a final
                // piece without a trailing "_" is dropped; i ends just past the last "_" within
                // the camera value and is reused below as the start of the position search.
                while(value.indexOf("_", i) != -1)
                {
                    values2.add(value.substring(i, value.indexOf("_", i)));
                    i = value.indexOf("_", i) + 1;
                }
                temp.add(values2);

                // 位置座標（カメラ値の読み取り位置 i から続けて探す）
                while(line.indexOf(":", i) != -1)
                {
                    // Each position entry's name is the text between the next comma at or after i
                    // and the colon that follows it, and i then moves just past that colon.
                    value = line.substring(line.indexOf(",", i) + ",".length(), line.indexOf(":", line.indexOf(",", i) + ",".length()));
                    i = line.indexOf(":", line.indexOf(",", i) + ",".length()) + 1;
                    ArrayList values3 = new ArrayList();
                    values3.add(value);
                    // After the colon come three "_"-terminated fields, so ",door:10_20_1_" yields
                    // [door, 10, 20, 1]; every field, including the last, must end with "_" for
                    // the substring bounds to exist.
                    int underscore = line.indexOf("_", i);
                    values3.add(line.substring(i, underscore));

                    for(int i2 = 0; i2 < 2; i2++)
                    {
                        int from = underscore + 1;
                        underscore = line.indexOf("_", from);
                        values3.add(line.substring(from, underscore));
                    }

                    temp.add(values3);
                }

                // The inner loop stops when no colon remains at or after i, so a row holds the
                // camera list plus one list per name:a_b_c_ entry found.
                result.add(temp);
            }
            reader.close();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // A missing position file is caught silently and gives an empty list; other I/O errors are
        // logged and return the rows read so far.
        return result;
    }


    /**
     * マップ情報を返す
     * @param mapKey マップキー
     * @return マップ名
     */
    public static String loadMapName(MapFile file, String mapKey)
    {
        // Stays "" when the file cannot be opened or read, so callers get an empty name instead of
        // an exception.
        String value = "";

        try
        {
            // ここからCSV読み取り
            InputStream inp = file.getStorage().open("map/" + mapKey + "/mapname.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

            // Only the first line is used as the name; an empty file makes readLine return null,
            // which is then returned as is.
            value = reader.readLine();
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return value;
    }


    /**
     * レイヤーを返す
     * @param mapKey マップキー
     * @return マップのレイヤーを構成する各配列
     */
    public static ArrayList loadLayers(MapFile file, String mapKey)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            // Layer files are numbered from 1, so layer1.csv is the first element of the result.
            int i = 1;
            ArrayList layer;

            // 存在しない番号のファイルに当たるまで読み込む
            while (true)
            {
                // This loop has no exit besides an exception; when open fails for the first
                // missing number, the FileNotFoundException is caught silently and the layers
                // already added are returned, so a map with layer1 to layer3 yields three layers.
                inp = file.getStorage().open("map/" + mapKey + "/layer" + i + ".csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                layer = new ArrayList();

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    int i2 = 0, last = 0;
                    // An empty line never enters this loop and becomes an empty row.
                    while (i2 < line.length())
                    {
                        // Cells are split on commas; the final cell runs to the end of the line.
                        i2 = line.indexOf(",", last);

                        if (i2 == -1)
                            i2 = line.length();

                        try
                        {
                            // Cells that are empty or not integers become 0, so "3,,x,5" gives [3,
                            // 0, 0, 5].
                            temp.add(Integer.parseInt(line.substring(last, i2)));
                        }
                        catch(NumberFormatException ex)
                        {
                            temp.add(0);
                        }

                        // Skips the comma; with a trailing comma the next pass finds an empty
                        // final cell, so "1,2," gives [1, 2, 0].
                        last = i2 + 1;
                    }

                    layer.add(temp);
                }
                reader.close();
                // A layer is added only after its file was read to the end; an I/O error midway
                // leaves that layer out of the result.
                result.add(layer);

                i += 1;
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * through レイヤーを返す
     * @param mapKey マップキー
     * @return 各 through レイヤーを構成する配列
     */
    public static ArrayList loadThroughLayers(MapFile file, String mapKey)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            int i = 1;
            ArrayList layer;

            // 存在しない番号のファイルに当たるまで読み込む
            while (true)
            {
                // Works as loadLayers, with the same cell parsing and the same stop at the first
                // missing number, but reads through1.csv, through2.csv and so on into a separate
                // list.
                inp = file.getStorage().open("map/" + mapKey + "/through" + i + ".csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                layer = new ArrayList();

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    int i2 = 0, last = 0;
                    while (i2 < line.length())
                    {
                        i2 = line.indexOf(",", last);

                        if (i2 == -1)
                            i2 = line.length();

                        try
                        {
                            temp.add(Integer.parseInt(line.substring(last, i2)));
                        }
                        catch(NumberFormatException ex)
                        {
                            temp.add(0);
                        }

                        last = i2 + 1;
                    }

                    layer.add(temp);
                }
                reader.close();
                result.add(layer);

                i += 1;
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * マップデータをCSVから整数として読み込む
     */
    public static ArrayList loadIntCsv(MapFile file, String mapKey, String fileName)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            int i, i2;

            {
                // Reads one named file rather than a numbered series; a missing file is logged and
                // gives an empty list.
                inp = file.getStorage().open("map/" + mapKey + "/" + fileName + ".csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    i = 0;
                    i2 = 0;
                    while (i2 < line.length())
                    {
                        i2 = line.indexOf(",", i);

                        if (i2 == -1)
                            i2 = line.length();

                        try
                        {
                            // Parses cells as loadLayers does: empty or non-integer cells become 0
                            // and a trailing comma adds a final 0.
                            temp.add(Integer.parseInt(line.substring(i, i2)));
                        }
                        catch(NumberFormatException e)
                        {
                            temp.add(0);
                        }
                        i = i2 + 1;
                    }
                    result.add(temp);
                }
                reader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * マップのCSVを文字列として読み込む
     */
    public static ArrayList loadStringCsv(MapFile file, String mapKey, String fileName)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            int i, i2;

            {
                inp = file.getStorage().open("map/" + mapKey + "/" + fileName + ".csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    i = 0;
                    i2 = 0;
                    while (i2 < line.length())
                    {
                        i2 = line.indexOf(",", i);

                        if (i2 == -1)
                            i2 = line.length();

                        // Cells are kept as text with no trimming, and empty cells stay as "", so
                        // "a,,b," gives [a, "", b, ""].
                        temp.add(line.substring(i, i2));

                        i = i2 + 1;
                    }

                    result.add(temp);
                }
                reader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    // マップイベント情報を返す
    public static HashMap loadEventContents(MapFile file, String mapKey)
    {
        String line, eventKey, value;
        InputStream inp;
        BufferedReader reader;
        int i, i2, i3;
        ArrayList event, contents;

        HashMap result = new HashMap();

        try
        {
            inp = file.getStorage().open("map/" + mapKey + "/event_contents.csv");

            reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

            while((line = reader.readLine()) != null)
            {
                // The first field is the event key; a line with no comma becomes a key mapped to
                // an empty list, because i3 then starts past the line's end.
                i3 = line.indexOf(",");
                if (i3 == -1)
                    i3 = line.length();
                eventKey = line.substring(0, i3);
                i3++;

                event = new ArrayList();

                while(i3 < line.length())
                {
                    i = line.indexOf(",", i3);

                    if (i == -1)
                        i = line.length();

                    value = line.substring(i3, i);
                    contents = new ArrayList();
                    // A field without a colon ends parsing of the whole line, so any fields after
                    // it are dropped.
                    if(value.indexOf(":") == -1)
                        break;

                    // Each field name:a_b_ becomes [name, a, b]; only "_"-terminated parts after
                    // the colon are kept, e.g. "ev1,talk:hello_2_,move:3_4_" maps ev1 to [[talk,
                    // hello, 2], [move, 3, 4]].
                    contents.add(value.substring(0, value.indexOf(":")));

                    i2 = value.indexOf(":") + 1;
                    while(value.indexOf("_", i2) != -1)
                    {
                        contents.add(value.substring(i2, value.indexOf("_", i2)));
                        i2 = value.indexOf("_", i2) + 1;
                    }

                    event.add(contents);

                    i3 = i + 1;
                }

                // A key that appears on more than one line keeps only the list from its last line,
                // since put replaces the earlier value.
                result.put(eventKey, event);

            }
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    // CSVヘッダを読み取る
    public static ArrayList loadCsvHeader(MapFile file, String mapKey, String fileName)
    {
        String line = "";

        try
        {
            // Only the first line of the file is read and split; the rest of the file is ignored.
            InputStream inp = file.getStorage().open("map/" + mapKey + "/" + fileName + ".csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
            line = reader.readLine();
            reader.close();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        ArrayList result = new ArrayList();
        // If the file could not be read, line is ""; an empty file gives null, read as "" too.
        StringBuilder s = new StringBuilder(line == null ? "" : line);
        int i = 0, last = 0;

        while (i < s.length())
        {
            i = s.indexOf(",", last);

            if (i == -1)
                i = s.length();

            // Header cells keep any surrounding spaces; "id,name" gives [id, name], and an empty
            // or unreadable file gives an empty list.
            result.add(s.substring(last, i));

            last = i + 1;
        }

        return result;
    }

    // オートイベントを読み込む
    public static ArrayList loadAutoEvents(MapFile file, String mapKey, String key)
    {
        ArrayList result = new ArrayList();

        InputStream inp;
        BufferedReader reader;
        String line;

        ArrayList groups = new ArrayList();

        try
        {
            {
                // The map key "item" switches to the shared event/auto folder instead of a per-map
                // folder.
                if(mapKey.equals("item"))
                    inp = file.getStorage().open("event/auto/" + key + ".csv");
                else
                    inp = file.getStorage().open("map/" + mapKey + "/auto/" + key + ".csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                // All lines are collected before parsing, so when reading fails partway only the
                // lines read before the failure are parsed below.
                while ((line = reader.readLine()) != null)
                {
                    groups.add(line);
                }
                reader.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        for(int i = 0; i < groups.size(); i++)
        {
            line = (String)groups.get(i);

            ArrayList events = new ArrayList(), contents;
            int i2 = 0, i3 = 0;
            String event;

            while (i2 < line.length())
            {
                i2 = line.indexOf(",", i3);

                if (i2 == -1)
                    i2 = line.length();

                event = line.substring(i3, i2);

                // Unlike the other parsers, empty fields are skipped, so ",," between events adds
                // nothing.
                if(!event.equals(""))
                    events.add(event);

                i3 = i2 + 1;
            }

            contents = new ArrayList();
            for(int i4 = 0; i4 < events.size(); i4++)
            {
                String str = (String)events.get(i4);
                ArrayList strList = new ArrayList();
                // Each kept field is split at its first colon into a name plus its "_"-terminated
                // parts; "a:1_2_,,b:x_" gives [[a, 1, 2], [b, x]].
                int on = str.indexOf(":");
                int offset = on + 1;
                strList.add(str.substring(0, on));

                while(str.indexOf("_", offset) != -1)
                {
                    strList.add(str.substring(offset, str.indexOf("_", offset)));
                    offset = str.indexOf("_", offset) + 1;
                }

                contents.add(strList);
            }

            // The result has one list of events for each line of the file, in file order.
            result.add(contents);
        }

        return result;
    }


    // アイテムイベント情報を返す
    public static HashMap loadItemEvents(MapFile file)
    {
        String line, eventKey, value;
        InputStream inp;
        BufferedReader reader;
        int i, i2, i3;
        ArrayList event, contents;

        HashMap result = new HashMap();

        try
        {
            // Same line format and parsing as loadEventContents, read from the shared
            // event/item_event.csv.
            inp = file.getStorage().open("event/item_event.csv");

            reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

            while((line = reader.readLine()) != null)
            {
                i3 = line.indexOf(",");
                if (i3 == -1)
                    i3 = line.length();
                eventKey = line.substring(0, i3);
                i3++;

                event = new ArrayList();

                while(i3 < line.length())
                {
                    i = line.indexOf(",", i3);

                    if (i == -1)
                        i = line.length();

                    value = line.substring(i3, i);
                    contents = new ArrayList();
                    if(value.indexOf(":") == -1)
                        break;

                    contents.add(value.substring(0, value.indexOf(":")));

                    i2 = value.indexOf(":") + 1;
                    while(value.indexOf("_", i2) != -1)
                    {
                        contents.add(value.substring(i2, value.indexOf("_", i2)));
                        i2 = value.indexOf("_", i2) + 1;
                    }

                    event.add(contents);

                    i3 = i + 1;
                }

                result.put(eventKey, event);

            }
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    // アイテムメッセージ情報を返す
    public static ArrayList loadItemMessages(MapFile file)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            int i, i2;

            {
                // Parsed like loadStringCsv: one list of text cells per line, empty cells kept as
                // "".
                inp = file.getStorage().open("event/item_message.csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    i = 0;
                    i2 = 0;
                    while (i2 < line.length())
                    {
                        i2 = line.indexOf(",", i);

                        if (i2 == -1)
                            i2 = line.length();

                        temp.add(line.substring(i, i2));

                        i = i2 + 1;
                    }

                    result.add(temp);
                }
                reader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static ArrayList loadFileList(MapFile file)
    {
        ArrayList result = new ArrayList();

        try
        {
            String line;
            InputStream inp;
            BufferedReader reader;
            int i, i2;

            {
                // Same comma splitting as loadItemMessages, applied to event/file.csv.
                inp = file.getStorage().open("event/file.csv");

                reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                while ((line = reader.readLine()) != null)
                {
                    ArrayList temp = new ArrayList();

                    i = 0;
                    i2 = 0;
                    while (i2 < line.length())
                    {
                        i2 = line.indexOf(",", i);

                        if (i2 == -1)
                            i2 = line.length();

                        temp.add(line.substring(i, i2));

                        i = i2 + 1;
                    }

                    result.add(temp);
                }
                reader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return  result;
    }


    /**
     * 名前タグと改行記号を置き換え、フォントデータで折り返したメッセージを返す
     */
    public static ArrayList wrapMessage(String originalText, float x, float right, float size, int maxLines)
    {
        // Names are substituted before wrapping, so line breaks are computed from the real name
        // lengths.
        originalText = TextUtil.replaceAll(originalText, "[LASTNAME]", GameStorage.userLastName);
        originalText = TextUtil.replaceAll(originalText, "[FIRSTNAME]", GameStorage.userFirstName);
        // Turns the two-character sequence backslash-n stored in the text into a real newline,
        // which wrapLines then receives as an explicit break.
        originalText = TextUtil.replaceAll(originalText, "\\n", "\n");
        return GameAssets.fontData.wrapLines(originalText, x, right, size, maxLines);
    }


    public static Actor findByName(String name, ArrayList source)
    {
        Actor result = null;
        for(int i = 0; i < source.size(); i++)
            result = ((Actor)source.get(i)).spriteKey.equals(name) ? (Actor)source.get(i) : result;
        return result;
    }

    /**
     * Compares approximate distances from the player's position; candidates must not be empty,
     * since both branches read index 0.
     */
    public static GameObject findNearestEntry(Actor player, ArrayList candidates) {
        if(candidates.size() != 1) {
            float distance = 0;
            GameObject actor = (GameObject)candidates.get(0);
            distance = approximateDistance(player.position.x - actor.position.x, player.position.y - actor.position.y);
            distance = distance < 0 ? distance * -1 : distance;

            for (int i = 1; i < candidates.size(); i++)
            {
                float temp = approximateDistance(player.position.x - (((GameObject)candidates.get(i)).position.x), player.position.y - (((GameObject)candidates.get(i)).position.y));
                temp = temp < 0 ? temp * -1 : temp;
                // Strict comparison keeps the earlier candidate on a tie.
                if (temp < distance)
                {
                    actor = (GameObject)candidates.get(i);
                    distance = temp;
                }
            }
            return actor;
        } else {
            return (GameObject)candidates.get(0);
        }
    }


    public static GameObject findNearestToBounds(Rect rect, ArrayList candidates) {
        if(candidates.size() != 1) {
            float distance = 0;
            GameObject actor = (GameObject)candidates.get(0);
            // Distances are measured from the rectangle's center: a rect at (10, 20) with width 40
            // and height 10 gives (30, 25).
            float mx = rect.position.x + (rect.width / 2.0f),
                    my = rect.position.y + (rect.height / 2.0f);
            distance = approximateDistance(mx - actor.position.x, my - actor.position.y);
            distance = distance < 0 ? distance * -1 : distance;

            for (int i = 1; i < candidates.size(); i++)
            {
                float temp = approximateDistance(mx - (((GameObject)candidates.get(i)).position.x), my - (((GameObject)candidates.get(i)).position.y));
                temp = temp < 0 ? temp * -1 : temp;
                if (temp < distance)
                {
                    actor = (GameObject)candidates.get(i);
                    distance = temp;
                }
            }
            return actor;
        } else {
            return (GameObject)candidates.get(0);
        }
    }


    public static float approximateDistance(float size1, float size2)
    {
        // Values are scaled by 100 and truncated to ints, so the result keeps two decimals; each
        // axis must stay below about 21,000 in magnitude, or max * 1007 goes past int range.
        int kx = (int)(size1 * 100),
                ky = (int)(size2 * 100);

        // If x or y is negative, make it positive
        if (kx < 0) kx = -kx;
        if (ky < 0) ky = -ky;

        // x, y will be min and max (respectively)
        int min, max;
        if (kx < ky) {
            min = kx;
            max = ky;
        } else {
            min = ky;
            max = kx;
        }

        // Approximate distance
        int approx = (max * 1007) + (min * 441);
        // The correction applies unless max is at least 16 times min; for (3, 4) it subtracts
        // 16000, leaving 519100.
        if (max < (min << 4))
            approx -= max * 40;

        approx += (1 << 9); // round to nearest
        // Adding 512 and shifting by 10 divides by 1024 with rounding: 519612 >> 10 is 507, so (3,
        // 4) returns 5.07 rather than 5.
        final int finalDistance = (approx >> 10);
        return finalDistance / 100.0f;
    }

    public static float clampedDistance(float x, float y) {
        float distance = approximateDistance(x, y);
        // A third of the distance, clamped to [1.75, 8]: (3, 4) gives 5.07 / 3 = 1.69, raised to
        // 1.75, and (30, 40) gives 50.69 / 3, capped at 8.
        float step = distance / 3;
        step = step > 8f ? 8f : step;
        return step < 1.75f ? 1.75f : step;
    }

    public static ArrayList loadTitles() {
        ArrayList result = new ArrayList();
        // Slots 1 to 8, so the list index is the slot number minus one.
        for(int i = 1; i < 9; i++) {
            result.add(GameStorage.getUserFullName(i));
        }
        return result;
    }

    // 総合完了時間を返す
    public static ArrayList formatTimeStrings() {
        ArrayList result = new ArrayList();
        for(int i = 1; i < 9; i++) {
            long original = GameStorage.getTotalTime(i);
            // Zero total time gives a single space, which keeps the list aligned with the slot
            // numbers.
            if(original == 0)
                result.add(" ");
            else {
                // Example: 3725 gives "01:02:05".
                String hours = Integer.toString((int) ((original / 60) / 60)); // 時刻
                hours = hours.length() <= 1 ? "0" + hours : hours;
                // Reparsing the padded hours string is harmless because "01" parses as 1; hours of
                // 100 or more keep all their digits.
                long rest = original - (Integer.parseInt(hours) * 60 * 60);

                String minutes = Integer.toString((int) (rest / 60)); // 分
                minutes = minutes.length() <= 1 ? "0" + minutes : minutes;
                int seconds = (int) (rest - (Integer.parseInt(minutes) * 60));
                String secondsText = Integer.toString(seconds);
                secondsText = secondsText.length() <= 1 ? "0" + secondsText : secondsText;
                result.add(hours + ":" + minutes + ":" + secondsText);
            }
        }
        return result;
    }

    // 総合完了時間を返す
    public static String formatCompletionTime(long original) {
        // Same hour, minute and second split as formatTimeStrings, but with no special case for
        // zero, which gives 00, 00 and 00.
        String hours = Integer.toString((int)((original / 60) / 60)); // 時刻
        hours = hours.length() <= 1 ? "0" + hours : hours;
        long rest = original - (Integer.parseInt(hours) * 60 * 60);

        String minutes = Integer.toString((int)(rest / 60)); // 分
        minutes = minutes.length() <= 1 ? "0" + minutes : minutes;
        int seconds = (int)(rest - (Integer.parseInt(minutes) * 60));
        String secondsText = Integer.toString(seconds);
        secondsText = secondsText.length() <= 1 ? "0" + secondsText : secondsText;
        // 3725 gives 完成时间:01时间02分05秒.
        return "完成时间:" + hours + "时间" + minutes + "分" + secondsText + "秒";
    }

    public static ArrayList loadLabels() {
        ArrayList result = new ArrayList();
        // One save date per slot, 1 to 8, in slot order.
        for(int i = 1; i < 9; i++) {
            result.add(GameStorage.getSaveDate(i));
        }
        return result;
    }
}
