/*
 * Draws a string of digits as a row of digit images on a RelativeLayout, and saves booleans to the
 * default shared preferences. DrawString takes the list it drew last time and removes those views
 * from Main. It then builds one BugImageButton per character from the NUMBER table, placing them
 * left to right one TextWidth apart, and returns the new list. The caller must keep that returned
 * list and pass it back on the next call so the old digits get removed.
 */
package velrarix.game.bugshunter.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import velrarix.game.bugshunter.model.BugImageButton;

public class BugsFunction implements BugsConstant {
	private Context AppContext;
	private int TextWidth;
	private int LayoutWidth;
	private int LayoutHeight;
	private int TextHeight;
	/**
	 * False after the Context-only constructor and true after the full one; each four-argument
	 * DrawString call overwrites it for later calls as well.
	 */
	private Boolean IsUseAnim = false;
	/**
	 * Null after the Context-only constructor, in which case DrawString neither removes old views
	 * nor adds new ones, and every size stays zero.
	 */
	private RelativeLayout Main;
	private int TextMarginTop;

	// Clear Constructor
	public BugsFunction(Context appContext) {
		AppContext = appContext;
	}

	// Basic Constructor
	public BugsFunction(Context appContext, int textWidth, int textHeight, int textMarginTop,
			int layoutWidth, int layoutHeight, RelativeLayout main) {
		IsUseAnim = true;
		AppContext = appContext;
		TextWidth = textWidth;
		LayoutWidth = layoutWidth;
		LayoutHeight = layoutHeight;
		TextHeight = textHeight;
		Main = main;
		TextMarginTop = textMarginTop;
	}

	/*
	 * Draw Integer Parameters: (string) stringToDraw -> string will be draw
	 * margin -> start Left of string (Boolean) isUseAnim -> is use animation to
	 * draw string? return: List BugImageButton drawed
	 */
	public ArrayList<BugImageButton> DrawString(ArrayList<BugImageButton> arrString, String stringToDraw, int marginLeft,
			Boolean isUseAnim) {
		IsUseAnim = isUseAnim;
		return DrawString(arrString, stringToDraw, marginLeft);
	}

	/*
	 * Draw Integer Parameters: (string) stringToDraw -> string will be draw
	 * margin -> start Left of string return: List BugImageButton drawed
	 */
	public ArrayList<BugImageButton> DrawString(ArrayList<BugImageButton> arrString, String stringToDraw, int marginLeft) {
		if (Main != null) {
			for (int i = 0; i < arrString.size(); i++) {
				arrString.get(i).setVisibility(View.GONE);
				Main.removeView(arrString.get(i));
			}
		}
		arrString = new ArrayList<BugImageButton>();
		// Any string containing a minus sign is drawn as a single zero, e.g. "-3" shows 0.
		if (stringToDraw.contains("-")) {
			stringToDraw = "0";
		}
		int i = 0;
		// Each character must be a digit 0-9 or parseInt throws NumberFormatException; an empty
		// string gives an empty list, which only clears the old digits.
		while (stringToDraw.length() > 0) {
			arrString.add(new BugImageButton(AppContext, marginLeft, TextMarginTop,
					LayoutWidth, LayoutHeight, NUMBER[Integer
							.parseInt(String.valueOf(stringToDraw.charAt(0)))],
					TextWidth, TextHeight));
			// E.g. "42" at margin 100 with TextWidth 30 puts the 4 at 100 and the 2 at 130.
			marginLeft = marginLeft + TextWidth;
			arrString.get(i).setVisibility(View.VISIBLE);
			if (IsUseAnim) {
				// Grows each digit to twice its size around its centre over 100 ms.
				ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
			            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(100);
				arrString.get(i).startAnimation(scaleAnim);
			}
			if (Main != null) {
				Main.addView(arrString.get(i));
			}
			i++;
			stringToDraw = stringToDraw.substring(1);
		}
		return arrString;
	}

	public void SaveSP(String key, Boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		editor.commit();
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

	public Boolean getIsUseAnim() {
		return IsUseAnim;
	}

	public void setIsUseAnim(Boolean isUseAnim) {
		IsUseAnim = isUseAnim;
	}

	public RelativeLayout getMain() {
		return Main;
	}

	public void setMain(RelativeLayout main) {
		Main = main;
	}
}
