/*
 * Adds the stored amount to the owner's progress bar each time it runs, so the increment can be
 * posted as a Runnable.
 */
package jp.cysara.a.a.ui;

class IncrementProgressRunnable implements Runnable
{
	final GameActivity owner;
	private final int amount;

	IncrementProgressRunnable(GameActivity owner, int amount)
	{
		this.owner = owner;
		this.amount = amount;
	}

	@Override
	public void run()
	{
		this.owner.progressBar.incrementProgressBy(amount);
	}
}
