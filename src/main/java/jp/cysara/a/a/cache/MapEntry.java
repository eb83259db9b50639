/*
 * Serializable map entry record: key, label, image path, position, a links list and four boolean
 * flags, all public and mutable; the constructor only stores its arguments, keeping the caller's
 * links list itself.
 */
package jp.cysara.a.a.cache;

import java.io.Serializable;
import java.util.ArrayList;

public class MapEntry implements Serializable {
    // プロパティ
    public String key, label, imagePath;
    public boolean visible, enabled, flagged, locked;
    public float x, y;
    public ArrayList links;


    public MapEntry(String key, String label, ArrayList links, float x, float y, String imagePath, boolean visible, boolean enabled, boolean flagged, boolean locked)
    {
        // プロパティの指定
        this.key = key;
        this.label = label;
        this.links = links;
        this.x = x;
        this.y = y;
        this.imagePath = imagePath;
        this.visible = visible;
        this.enabled = enabled;
        this.flagged = flagged;
        this.locked = locked;
    }
}
