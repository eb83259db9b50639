/*
 * Holds one save slot's listing data: its label, whether it exists, stage number, save time and
 * note. It is Serializable, so Java serialization can store it.
 */
package jp.cysara.game;

import java.io.Serializable;

public class SaveSlot implements Serializable
{
	public String label;
	public boolean exists;	// FALSE:未生成、TRUE:生成済み
	public int stage;		// ステージNo
	public String savedAt;	// セーブした日時
	public String note;		// 付記

	public SaveSlot(String label, boolean exists, int stage, String savedAt, String note)
	{
		this.label = label;
		this.exists = exists;
		this.stage = stage;
		this.savedAt = savedAt;
		this.note = note;
	}
}
