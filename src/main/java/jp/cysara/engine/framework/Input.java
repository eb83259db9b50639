package jp.cysara.engine.framework;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;
import android.view.View;

/**
 * Collects the touches of the view it listens to; each frame the screen takes those that came
 * since its last call.
 */
public class Input implements View.OnTouchListener
{
	final List<TouchEvent> buffer = new ArrayList<TouchEvent>();

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// onTouch runs on the UI thread and getTouchEvents on the GL thread; both lock this.
		synchronized (this)
		{
			int action = event.getActionMasked();
			// The action index names the finger only for down and up events; a move reports every
			// finger.
			int pointerIndex = event.getActionIndex();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				add(TouchEvent.TOUCH_DOWN, event, pointerIndex);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancelled gesture ends as an up, so no finger stays held down.
			case MotionEvent.ACTION_CANCEL:
				add(TouchEvent.TOUCH_UP, event, pointerIndex);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++)
					add(TouchEvent.TOUCH_DRAGGED, event, i);
				break;
			}
			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		}
	}

	void add(int type, MotionEvent event, int pointerIndex)
	{
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.type = type;
		// Truncated to whole pixels.
		touchEvent.x = (int) event.getX(pointerIndex);
		touchEvent.y = (int) event.getY(pointerIndex);
		// The id stays the same for a finger from down to up, while its index may change.
		touchEvent.pointerId = event.getPointerId(pointerIndex);
		buffer.add(touchEvent);
	}

	public List<TouchEvent> getTouchEvents()
	{
		synchronized (this)
		{
			// A list of its own each call, so a screen set during another's loop never refills it
			List<TouchEvent> touchEvents = new ArrayList<TouchEvent>(buffer);
			buffer.clear();
			return touchEvents;
		}
	}
}
