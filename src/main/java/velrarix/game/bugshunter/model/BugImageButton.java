/*
 * An image view that shows one drawable and is placed in a RelativeLayout by its left and top
 * margins. It is sized either to a third of given display dimensions or to an explicit width and
 * height. OnTouch dims the drawable on press and restores it on release or cancel; a caller must
 * forward events to it.
 */
package velrarix.game.bugshunter.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velrarix.game.bugshunter.common.BugsConstant;

public class BugImageButton extends ImageView implements BugsConstant {

	public BugImageButton(Context context) {
		super(context);

	}

	/**
	 * Integer division truncates, so a 1000 by 640 display gives a 333 by 213 view.
	 */
	public BugImageButton(Context context, int left, int top, int widthDisplay, int heightDisplay, int drawableResourceId, Boolean isExplosionobject) {
		super(context);
		this.setScaleType(ScaleType.FIT_CENTER);
		// the button takes a third of the given layout size
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthDisplay / 3,
				heightDisplay / 3);

		// Attribut to layout

		this.setImageResource(drawableResourceId);
		// Only left and top are offset, which places the view from the parent's top-left corner.
		layoutParams.setMargins(left, top, 0, 0);
		this.setLayoutParams(layoutParams);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * The width and heigh arguments become the layout size directly, rather than a third of the
	 * display.
	 */
	public BugImageButton(Context context, int left, int top, int widthDisplay, int heightDisplay, int drawableResourceId, int width, int heigh) {
		super(context);
		this.setScaleType(ScaleType.FIT_CENTER);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, heigh);

		// Attribut to layout
		this.setImageResource(drawableResourceId);
		layoutParams.setMargins(left, top, 0, 0);

		this.setLayoutParams(layoutParams);
		this.setVisibility(View.VISIBLE);

	}

	/**
	 * This acts on the passed view v rather than this, which must be an ImageView with a drawable.
	 */
	public void OnTouch(View v, MotionEvent event) {
		setClickable(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			ImageView view = (ImageView) v;
			// overlay is black with transparency of 0x77 (119)
			view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			view.invalidate();
			break;
		}
		// Cancel shares the release path so the tint never stays after an aborted gesture, while
		// moves leave it in place.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (v != null) {
				ImageView view = (ImageView) v;
				if (view != null) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
			}
			break;
		}

	}

}
