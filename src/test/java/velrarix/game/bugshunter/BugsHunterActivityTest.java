package velrarix.game.bugshunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import velrarix.game.bugshunter.common.BugsConstant;

/** Plays the game from its start, with touches sent to the window where a player would touch. */
@RunWith(RobolectricTestRunner.class)
public class BugsHunterActivityTest {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private BugsHunterActivity activity;

	@Before
	public void setUpHost() {
		// The host has no media decoder and no display refresh: give it both.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void startsWithReadyAndGoThenTheFirstRound() throws InterruptedException {
		launch();
		playUntil(() -> shown(R.drawable.txt_ready).size() == 1);
		playUntil(() -> shown(R.drawable.txt_go).size() == 1);
		assertEquals(0, shown(R.drawable.txt_ready).size());
		playUntil(() -> bugs().size() == 3);
		assertEquals(0, shown(R.drawable.txt_go).size());
		assertEquals(3, shown(R.drawable.txt_level, R.drawable.txt_remain_time, R.drawable.txt_score).size());
		assertEquals("1", level());
		int before = Integer.parseInt(countdown());
		play(300);
		assertTrue(Integer.parseInt(countdown()) < before);
	}

	private void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		activity = Robolectric.buildActivity(BugsHunterActivity.class, launcher).setup().get();
	}

	/** The game's threads sleep in real time: the main looper follows in small steps. */
	private void play(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Plays on until the condition holds, for five seconds at most. */
	private void playUntil(BooleanSupplier condition) throws InterruptedException {
		for (int t = 0; !condition.getAsBoolean(); t += 20) {
			assertTrue("not reached in time", t < 5000);
			play(20);
		}
	}

	private List<ImageView> shown(Integer... drawableIds) {
		List<ImageView> found = new ArrayList<ImageView>();
		collect(activity.main, Arrays.asList(drawableIds), found);
		found.sort(Comparator.comparingInt(BugsHunterActivityTest::left));
		return found;
	}

	private void collect(ViewGroup group, List<Integer> drawableIds, List<ImageView> found) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof ViewGroup) {
				collect((ViewGroup) child, drawableIds, found);
			} else if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
					&& drawableIds.contains(shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId())) {
				found.add((ImageView) child);
			}
		}
	}

	/** Where the game placed the view, also before it is laid out. */
	private static int left(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
	}

	private List<ImageView> bugs() {
		return shown(BugsConstant.ARR_BUGS);
	}

	/** The digits drawn with their left edge from fromX up to toX, read left to right. */
	private String digits(int fromX, int toX) {
		StringBuilder text = new StringBuilder();
		List<Integer> number = Arrays.asList(BugsConstant.NUMBER);
		for (ImageView digit : shown(BugsConstant.NUMBER)) {
			if (left(digit) >= fromX && left(digit) < toX) {
				text.append(number.indexOf(shadowOf(digit.getDrawable()).getCreatedFromResId()));
			}
		}
		return text.toString();
	}

	private String level() {
		return digits(0, activity.layoutWidth / 4);
	}

	private String countdown() {
		return digits(activity.layoutWidth / 2, activity.layoutWidth * 3 / 4);
	}

	private String score() {
		return digits(activity.layoutWidth * 3 / 4, activity.layoutWidth);
	}
}
