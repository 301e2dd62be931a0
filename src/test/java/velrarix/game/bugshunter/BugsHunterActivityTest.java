/*
 * Plays the whole game activity under Robolectric, one test per behaviour. launch() builds the
 * activity from the package's launch intent. play() and playUntil() move real time and the paused
 * main looper on together. touch() sends a down and up pair to the decor view at layout
 * coordinates. Views are found by the resource their drawable was created from, and placed by
 * their RelativeLayout margins. Level, countdown and score are read as digit images in bands of
 * the layout width. setUpHost() must run before launch() so that every media player created is
 * recorded, in order.
 */
package velrarix.game.bugshunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import velrarix.game.bugshunter.common.BugsConstant;

/** Plays the game from its start, with touches sent to the window where a player would touch. */
@RunWith(RobolectricTestRunner.class)
public class BugsHunterActivityTest {

	/**
	 * Collects every MediaPlayer in creation order, so tests pick music as index 6 and the
	 * explosion sound as index 3. Changing the order in which the activity creates its media
	 * shifts these indices.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<BugsHunterActivity> game;
	private BugsHunterActivity activity;

	@Before
	public void setUpHost() {
		// The host has no media decoder and no display refresh: give it both.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records each player as it is created, so tests can check isPlaying() on the game's own
		// players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// With the choreographer paused, frame callbacks run only as the looper clock is moved on
		// by play().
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
		// The level, remaining-time and score labels are all up by the time the third bug appears.
		assertEquals(3, shown(R.drawable.txt_level, R.drawable.txt_remain_time, R.drawable.txt_score).size());
		assertEquals("1", level());
		// Half a second of play later, the parsed countdown must be lower than this reading.
		int before = Integer.parseInt(countdown());
		play(300);
		assertTrue(Integer.parseInt(countdown()) < before);
	}

	@Test
	public void hittingABugExplodesItThereAndScores() throws Exception {
		launch();
		playUntil(() -> bugs().size() == 3);
		play(100);
		// Bugs may overlap, so the test takes the first bug with a point that no other bug covers.
		// A touch there can only hit that bug.
		ImageView bug = bugs().stream().filter(each -> spot(each, bugs()) != null).findFirst().get();
		int[] at = spot(bug, bugs());
		touch(at[0], at[1]);
		assertNull(bug.getParent());
		assertEquals(2, bugs().size());
		List<ImageView> explosions = shown(R.drawable.img_explode);
		assertEquals(1, explosions.size());
		assertEquals(left(bug), left(explosions.get(0)));
		assertEquals(top(bug), top(explosions.get(0)));
		int score = Integer.parseInt(score());
		// The points for one hit are checked only as falling in a range from 35 to 40.
		assertTrue("score " + score, score >= 35 && score <= 40);
		// The same point now lies on no bug, so a second touch leaves both the bug count and the
		// score unchanged.
		touch(at[0], at[1]);
		assertEquals(2, bugs().size());
		assertEquals(String.valueOf(score), score());
		play(700);
		assertEquals(0, shown(R.drawable.img_explode).size());

		// the score's timer ends with the game
		game.pause().stop().destroy();
		// Reads the private timer "t" by reflection. Timer.schedule throws IllegalStateException
		// once the timer is cancelled, which shows destroy() ended it.
		Field timer = BugsHunterActivity.class.getDeclaredField("t");
		timer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(activity)).schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void clearedRoundsGetShorterUntilTheLevelRisesAndAMissedBugStillLoses() throws InterruptedException {
		launch();
		int remaining = Integer.MAX_VALUE;
		// rounds of 4000, 3200, 2560, 2048 and 1638 ms: the countdown reads less each time the third bug is out
		for (int round = 0; round < 5; round++) {
			playUntil(() -> bugs().size() == 3);
			int now = Integer.parseInt(countdown());
			// Each round must start with strictly less time than the one before; remaining begins
			// at Integer.MAX_VALUE so the first round always passes.
			assertTrue(now + " after " + remaining, now < remaining);
			remaining = now;
			assertEquals("1", level());
			hitAll();
		}
		// After five cleared rounds the next one brings four bugs and level 2.
		playUntil(() -> bugs().size() == 4);
		assertEquals("2", level());
		play(100);
		// Hitting one of the four bugs leaves three. The round is then left to run out, so it must
		// end in game over, not in a new round.
		int[] at = bugs().stream().map(bug -> spot(bug, bugs())).filter(Objects::nonNull).findFirst().get();
		touch(at[0], at[1]);
		assertEquals(3, bugs().size());
		playUntil(() -> overlay() != null || bugs().size() > 3);
		assertNotNull(overlay());
	}

	@Test
	public void aRoundEndingWithABugLeftIsGameOver() throws InterruptedException {
		launch();
		playUntil(() -> bugs().size() == 3);
		// With no touches, the first round ends with its bugs still shown and the overlay appears.
		playUntil(() -> overlay() != null);
		play(100);
		assertEquals(activity.getResources().getColor(R.color.greena),
				((ColorDrawable) overlay().getBackground()).getColor());
		assertEquals(1, shown(R.drawable.txt_gameover).size());
		List<ImageView> buttons = shown(R.drawable.btn_restart_normal, R.drawable.btn_exit_normal);
		// Picks a point on a bug that is outside both buttons. A touch there must reach neither
		// the bug, which keeps the count at 3, nor the score, which shows no digits.
		int[] at = bugs().stream().map(bug -> spot(bug, buttons)).filter(Objects::nonNull).findFirst().get();
		touch(at[0], at[1]);
		assertEquals(3, bugs().size());
		assertEquals("", score());
		// leaving and coming back plays no round under the overlay
		game.pause().resume();
		play(1200);
		assertEquals(3, bugs().size());

		// touch(View) hits a quarter of the way into the button, which is inside its bounds.
		touch(shown(R.drawable.btn_restart_normal).get(0));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(BugsHunterActivity.class.getName(), restart.getComponent().getClassName());
		// The restart intent targets this same activity with FLAG_ACTIVITY_CLEAR_TOP set.
		// Restarting does not finish the activity; only exit does.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertFalse(activity.isFinishing());
		touch(shown(R.drawable.btn_exit_normal).get(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundAndMusicButtonsFollowAndKeepTheSettings() throws InterruptedException {
		launch();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		// Indices follow the activity's creation order, as recorded by the create listener.
		MediaPlayer music = players.get(6);
		MediaPlayer explode = players.get(3);
		play(100);
		assertTrue(music.isPlaying());
		touch(shown(R.drawable.bg_sound_normal).get(0));
		// getBoolean defaults to true here, so false means the button wrote false to the settings.
		assertFalse(settings.getBoolean(BugsConstant.BG_SOUND, true));
		assertFalse(music.isPlaying());
		assertEquals(0, shown(R.drawable.bg_sound_normal).size());
		touch(shown(R.drawable.bg_sound_mute_normal).get(0));
		assertTrue(music.isPlaying());
		assertEquals(1, shown(R.drawable.bg_sound_normal).size());
		// Turns the music off again before the round starts, to check the round does not switch it
		// back on.
		touch(shown(R.drawable.bg_sound_normal).get(0));
		// the round starts with the music kept off
		playUntil(() -> bugs().size() == 3);
		assertFalse(music.isPlaying());

		hitAll();
		// With sound on, clearing the bugs plays the explosion.
		assertTrue(explode.isPlaying());
		touch(shown(R.drawable.sound_normal).get(0));
		assertFalse(settings.getBoolean(BugsConstant.SOUND, true));
		assertEquals(0, shown(R.drawable.sound_normal).size());
		playUntil(() -> bugs().size() == 3);
		hitAll();
		// Sound is now off, so clearing the next round leaves the explosion player silent.
		assertFalse(explode.isPlaying());

		// After a pause and resume, both mute images and the stopped music come from the saved
		// settings.
		game.pause().resume();
		assertFalse(music.isPlaying());
		assertEquals(1, shown(R.drawable.sound_mute_normal).size());
		assertEquals(1, shown(R.drawable.bg_sound_mute_normal).size());
	}

	@Test
	public void moreGamesOpensItsLink() throws InterruptedException {
		launch();
		play(100);
		touch(shown(R.drawable.txt_moregame_normal).get(0));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://moregames.example", link.getDataString());
	}

	@Test
	public void pausingStopsTheMusicAndResumingPlaysARoundAgain() throws InterruptedException {
		launch();
		MediaPlayer music = players.get(6);
		playUntil(() -> bugs().size() == 3);
		game.pause();
		assertFalse(music.isPlaying());
		game.resume();
		assertTrue(music.isPlaying());
		// Resuming starts a new round on top of the bugs already shown, so six bugs appear.
		playUntil(() -> bugs().size() == 6);
		// the paused round goes on no more: one round ends, with one game over
		playUntil(() -> overlay() != null);
		// A further second and a half must still show a single game-over image.
		play(1500);
		assertEquals(1, shown(R.drawable.txt_gameover).size());
	}

	@Test
	public void leavingDuringTheIntroStartsTheGameOnReturn() throws InterruptedException {
		launch();
		// A pause and resume right after launch, during the intro, must still lead to level 1 with
		// three bugs.
		game.pause().resume();
		playUntil(() -> bugs().size() == 3);
		assertEquals("1", level());
		game.pause().stop().destroy();

		launch();
		playUntil(() -> shown(R.drawable.txt_go).size() == 1);
		game.pause();
		// The activity stays paused for 1.5 s during "go". On resume, bugs come back one at a
		// time, with the first seen alone before three.
		play(1500);
		game.resume();
		playUntil(() -> !bugs().isEmpty());
		assertEquals(1, bugs().size());
		playUntil(() -> bugs().size() == 3);
		assertEquals("1", level());
		assertEquals(0, shown(R.drawable.txt_go).size());
	}

	private void launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Launching through the package's launch intent also checks that this activity is the
		// launcher entry.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start, resume and visible, so the intro is
		// already running when this returns.
		game = Robolectric.buildActivity(BugsHunterActivity.class, launcher).setup();
		activity = game.get();
	}

	/** Touches the window where the view is, as a player would. */
	private void touch(View view) {
		touch(left(view) + view.getWidth() / 4, top(view) + view.getHeight() / 4);
	}

	private void touch(int x, int y) {
		int[] origin = new int[2];
		// Game coordinates are relative to main, so main's offset in the window is added before
		// dispatching.
		activity.main.getLocationInWindow(origin);
		View window = activity.getWindow().getDecorView();
		// Down and up share one timestamp, making a tap with no move in between.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, origin[0] + x, origin[1] + y, 0));
		}
	}

	/** Touches the bugs until none is left. */
	private void hitAll() throws InterruptedException {
		playUntil(() -> {
			List<ImageView> left = bugs();
			if (!left.isEmpty()) {
				// Each step taps 2 px inside the top-left corner of the leftmost bug. playUntil
				// ends the loop once none is left, or fails after 5 s.
				touch(left(left.get(0)) + 2, top(left.get(0)) + 2);
			}
			return bugs().isEmpty();
		});
	}

	/** A point of the bug that none of the others covers, above the buttons at the bottom; null if none. */
	private int[] spot(ImageView bug, List<ImageView> others) {
		// The search stops at five sixths of the layout height. With a layout 480 high, it stops
		// at 400, keeping the point above the bottom buttons.
		int bottom = Math.min(top(bug) + bug.getHeight(), activity.layoutHeight * 5 / 6);
		// Scans a 4 px grid starting 2 px inside the bug's corner, clipped to the layout width.
		for (int y = top(bug) + 2; y < bottom; y += 4) {
			for (int x = left(bug) + 2; x < Math.min(left(bug) + bug.getWidth(), activity.layoutWidth); x += 4) {
				boolean alone = true;
				for (ImageView other : others) {
					// A point counts as alone if it lies outside every other view's box. Boxes use
					// half-open bounds, so a point on an other view's right or bottom edge is
					// outside it.
					alone &= other == bug || x < left(other) || y < top(other)
							|| x >= left(other) + other.getWidth() || y >= top(other) + other.getHeight();
				}
				if (alone) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	private View overlay() {
		for (int i = 0; i < activity.main.getChildCount(); i++) {
			// The overlay is taken to be the first direct child of main with a plain colour
			// background.
			if (activity.main.getChildAt(i).getBackground() instanceof ColorDrawable) {
				return activity.main.getChildAt(i);
			}
		}
		return null;
	}

	/** The game's threads sleep in real time: the main looper follows in small steps. */
	private void play(long millis) throws InterruptedException {
		// The game's threads sleep in real time. Each 20 ms step sleeps for real, then runs
		// main-looper tasks due in the same 20 ms, so 300 ms is 15 steps.
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Plays on until the condition holds, for five seconds at most. */
	private void playUntil(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each step. Failure comes once 5000 ms of steps (250 of
		// them) have passed without it holding.
		for (int t = 0; !condition.getAsBoolean(); t += 20) {
			assertTrue("not reached in time", t < 5000);
			play(20);
		}
	}

	private List<ImageView> shown(Integer... drawableIds) {
		List<ImageView> found = new ArrayList<ImageView>();
		collect(activity.main, Arrays.asList(drawableIds), found);
		// Sorting by left margin makes digit images read left to right.
		found.sort(Comparator.comparingInt(BugsHunterActivityTest::left));
		return found;
	}

	private void collect(ViewGroup group, List<Integer> drawableIds, List<ImageView> found) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A hidden view is skipped together with all its children.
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
		// Assumes RelativeLayout params, reading the margin the game set, which is already there
		// before any layout pass.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
	}

	private static int top(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
	}

	private List<ImageView> bugs() {
		return shown(BugsConstant.ARR_BUGS);
	}

	/** The digits drawn with their left edge from fromX up to toX, read left to right. */
	private String digits(int fromX, int toX) {
		StringBuilder text = new StringBuilder();
		// A digit's value is the position of its image resource in BugsConstant.NUMBER.
		List<Integer> number = Arrays.asList(BugsConstant.NUMBER);
		for (ImageView digit : shown(BugsConstant.NUMBER)) {
			if (left(digit) >= fromX && left(digit) < toX) {
				text.append(number.indexOf(shadowOf(digit.getDrawable()).getCreatedFromResId()));
			}
		}
		return text.toString();
	}

	private String level() {
		// The level is read from the leftmost quarter of the width, [0, w/4).
		return digits(0, activity.layoutWidth / 4);
	}

	private String countdown() {
		// The countdown is read from the third quarter, [w/2, 3w/4).
		return digits(activity.layoutWidth / 2, activity.layoutWidth * 3 / 4);
	}

	private String score() {
		// The score is read from the last quarter. With a width of 320, that is digits whose left
		// edge is from 240 up to 320.
		return digits(activity.layoutWidth * 3 / 4, activity.layoutWidth);
	}
}
