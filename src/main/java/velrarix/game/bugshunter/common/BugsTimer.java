/*
 * Counts down and draws the remaining value as digit images, starting at the horizontal middle of
 * Main. startTimer schedules a task every 100 ms that, on the UI thread, draws time / 100 and then
 * subtracts 100. Once time is zero or below, the task clears the digits and cancels both the Timer
 * and the task. Each tick draws through a new BugsFunction, while lstPiTimer carries the last
 * drawn digits so they are removed before the next draw.
 */
package velrarix.game.bugshunter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import velrarix.game.bugshunter.model.BugImageButton;

public class BugsTimer extends Activity {

	private Context AppContext;
	private int TextWidth;
	private int LayoutWidth;
	private int LayoutHeight;
	private int TextHeight;
	private RelativeLayout Main;
	private int TextMarginTop;
	ArrayList<BugImageButton> lstPiTimer = new ArrayList<BugImageButton>();
	/**
	 * Drops by 100 per tick, e.g. 3000 shows 30, 29 … 1 over 30 ticks, and the next tick, at 0,
	 * clears the display.
	 */
	int time = 0;
	Timer t;
	TimerTask task;

	public BugsTimer(int totalTimer, Context appContext, int textWidth, int textHeight, int textMarginTop,
			int layoutWidth, int layoutHeight, RelativeLayout main) {
		time = totalTimer;
		AppContext = appContext;
		TextWidth = textWidth;
		LayoutWidth = layoutWidth;
		LayoutHeight = layoutHeight;
		TextHeight = textHeight;
		Main = main;
		TextMarginTop = textMarginTop;
	}
	
	private void DrawTimer(String timer){
		// The number's left edge, not its centre, sits at half the layout width.
		int timerMarginLeft = LayoutWidth / 2;
		// Animation is off, so the digits are redrawn every 100 ms without scaling.
		lstPiTimer = new BugsFunction(AppContext, TextWidth, TextHeight, TextMarginTop, LayoutWidth, LayoutHeight, Main)
				.DrawString(lstPiTimer, timer, timerMarginLeft, false);
	}
	
	public void startTimer() {
		t = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, so the view changes are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if(time > 0){
							DrawTimer(time / 100 + "");
							time -= 100;
						}
						else {
							DrawTimer("");
							// After cancel the Timer runs no more tasks; calling startTimer again
							// makes a new Timer and task.
							t.purge();
							t.cancel();
							task.cancel();
						}
					}
				});
			}
		};
		// Runs every 100 milliseconds (deci-second), to simulate the timer.
		t.scheduleAtFixedRate(task, 0, 100);
	}

	public Context getAppContext() {
		return AppContext;
	}

	public void setAppContext(Context appContext) {
		AppContext = appContext;
	}

	public int getTextWidth() {
		return TextWidth;
	}

	public void setTextWidth(int textWidth) {
		TextWidth = textWidth;
	}

	public int getLayoutWidth() {
		return LayoutWidth;
	}

	public void setLayoutWidth(int layoutWidth) {
		LayoutWidth = layoutWidth;
	}

	public int getLayoutHeight() {
		return LayoutHeight;
	}

	public void setLayoutHeight(int layoutHeight) {
		LayoutHeight = layoutHeight;
	}

	public int getTextHeight() {
		return TextHeight;
	}

	public void setTextHeight(int textHeight) {
		TextHeight = textHeight;
	}

	public RelativeLayout getMain() {
		return Main;
	}

	public void setMain(RelativeLayout main) {
		Main = main;
	}

	public ArrayList<BugImageButton> getLstPiTimer() {
		return lstPiTimer;
	}

	public void setLstPiTimer(ArrayList<BugImageButton> lstPiTimer) {
		this.lstPiTimer = lstPiTimer;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		// Changing time while the timer runs takes effect on the next tick.
		this.time = time;
	}

	public Timer getT() {
		return t;
	}

	public void setT(Timer t) {
		this.t = t;
	}

	public TimerTask getTask() {
		return task;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}
}
