/*
 * Removes the loading screen: the title text, spinner and progress bar come out of their boxes,
 * and their rows come out of the root layout. Each view is removed from its box just before the
 * matching row leaves rootLayout.
 */
package jp.cysara.a.a.ui;

class RemoveViewsRunnable implements Runnable
{
	final GameActivity owner;
	
	RemoveViewsRunnable(GameActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		this.owner.titleBox.removeView(this.owner.titleView);
		this.owner.rootLayout.removeView(this.owner.titleRow);
		this.owner.progressBox.removeView(this.owner.spinner);
		this.owner.rootLayout.removeView(this.owner.progressRow);
		this.owner.barBox.removeView(this.owner.progressBar);
		this.owner.rootLayout.removeView(this.owner.barRow);
	}
}
