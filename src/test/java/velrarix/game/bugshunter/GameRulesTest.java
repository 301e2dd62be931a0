/*
 * Tests parts of the game on their own, each on a fresh RelativeLayout instead of the activity.
 * Covered are digit drawing by BugsFunction, the BugsTimer countdown, BugMedia's player handling
 * and BugImageButton's pressed look. Digits are read back by looking up each image's created-from
 * resource in BugsConstant.NUMBER.
 */
package velrarix.game.bugshunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import velrarix.game.bugshunter.common.BugMedia;
import velrarix.game.bugshunter.common.BugsConstant;
import velrarix.game.bugshunter.common.BugsFunction;
import velrarix.game.bugshunter.common.BugsTimer;
import velrarix.game.bugshunter.model.BugImageButton;

/** The rules the game's jobs rest on: digits, countdown, sounds and the press of a button. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final RelativeLayout main = new RelativeLayout(context);

	@Test
	public void drawStringPutsADigitImageACharacterAndTakesAwayTheOnesBefore() {
		BugsFunction function = new BugsFunction(context, 30, 40, 5, 320, 470, main);
		// Drawing "305" from x 100 places the digits 30 px apart, at 100, 130 and 160.
		ArrayList<BugImageButton> drawn = function.DrawString(new ArrayList<BugImageButton>(), "305", 100, false);
		assertEquals("305", digits());
		for (int i = 0; i < drawn.size(); i++) {
			assertEquals(100 + 30 * i, ((RelativeLayout.LayoutParams) drawn.get(i).getLayoutParams()).leftMargin);
		}
		// Redrawing removes the images passed in first, so only this call's output remains: "-7"
		// shows a single "0".
		drawn = function.DrawString(drawn, "-7", 10);
		assertEquals("0", digits());
		// An empty string draws nothing, so main is left with no children.
		drawn = function.DrawString(drawn, "", 0);
		assertTrue(drawn.isEmpty());
		assertEquals(0, main.getChildCount());
	}

	@Test
	public void timerCountsDownInTenthsThenTakesItsDigitsAway() throws InterruptedException {
		List<String> drawn = new ArrayList<String>();
		// Logs every digit added, in order, so each step of the countdown is seen even after its
		// image is gone.
		main.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				drawn.add(digit(child));
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// A 300 ms timer is expected to show 3, 2 and 1 in turn.
		new BugsTimer(300, context, 30, 40, 5, 320, 470, main).startTimer();
		// Runs at least 800 ms and until the timer has taken its last digit away, failing after 5
		// s.
		for (int t = 0; t < 800 || main.getChildCount() > 0; t += 20) {
			assertTrue(t < 5000);
			Thread.sleep(20);
			// The timer works in real time, so idle() only runs what it has posted, without moving
			// the looper clock.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("3", "2", "1"), drawn);
	}

	@Test
	public void mediaStartsFromTheBeginningPausesAndDoesNothingOnceDestroyed() {
		// Gives every media source a 1000 ms length so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BugMedia media = new BugMedia();
		media.CreateMedia(context, R.raw.appear);
		MediaPlayer player = players.get(0);
		assertFalse(player.isPlaying());
		media.StartMedia();
		// Moving the clock 400 ms advances the playback position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(player.getCurrentPosition() > 0);
		// Starting again while playing restarts from position 0.
		media.StartMedia();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
		media.Pause();
		assertFalse(player.isPlaying());
		media.Destroy();
		// Destroy releases the player, leaving its shadow in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Each call after Destroy must return without throwing.
		media.StartMedia();
		media.Pause();
		media.Destroy();
	}

	@Test
	public void pressDarkensTheImageAndReleaseOrCancelClearsIt() {
		BugImageButton button = new BugImageButton(context, 0, 0, 320, 470, R.drawable.btn_exit_normal, 40, 80);
		// A press sets a colour filter on the drawable, and both ACTION_UP and ACTION_CANCEL must
		// clear it.
		for (int end : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			button.OnTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertNotNull(button.getDrawable().getColorFilter());
			button.OnTouch(button, MotionEvent.obtain(0, 0, end, 1, 1, 0));
			assertNull(button.getDrawable().getColorFilter());
		}
	}

	/** The digits in the layout, read in the order they were added. */
	private String digits() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < main.getChildCount(); i++) {
			text.append(digit(main.getChildAt(i)));
		}
		return text.toString();
	}

	private static String digit(View view) {
		int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		// Returns "-1" for an image that is not a digit, since indexOf finds no match.
		return String.valueOf(Arrays.asList(BugsConstant.NUMBER).indexOf(drawable));
	}
}
