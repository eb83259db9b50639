/*
 * Sets the owner's title view to the stored string when run, so a text change can be posted as a
 * Runnable.
 */
package jp.cysara.a.a.ui;

class SetTextRunnable implements Runnable
{
	final GameActivity owner;
	private final String text;
	
	SetTextRunnable(GameActivity owner, String text)
	{
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public void run()
	{
		this.owner.titleView.setText(text);
	}
}
