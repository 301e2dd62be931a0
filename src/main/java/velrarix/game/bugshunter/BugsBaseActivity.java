/*
 * Gives subclasses a RelativeLayout as their content view, plus digit sizes worked out from the
 * default display's pixel size.
 */
package velrarix.game.bugshunter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import velrarix.game.bugshunter.common.BugsConstant;

public class BugsBaseActivity extends Activity implements BugsConstant {

	protected Context AppContext;
	protected RelativeLayout main;
	protected int layoutHeight = 0;
	protected int layoutWidth = 0;
	protected int textWidth = 0;
	protected int textHeight = 0;
	protected int textMarginTop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext = getApplicationContext();
		// Create root layout
		main = new RelativeLayout(this);

		// Set content
		setContentView(main);

		// Get layout size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		layoutWidth = metrics.widthPixels;
		layoutHeight = metrics.heightPixels;

		// Each digit is half of one twelfth of the screen width, truncated at each division, e.g.
		// a 720 px wide screen gives (720 / 12) / 2 = 30 px.
		textWidth = (layoutWidth / 12) / 2;
		textHeight = layoutHeight / 10;
		textMarginTop = layoutHeight / 25;
	}
}
