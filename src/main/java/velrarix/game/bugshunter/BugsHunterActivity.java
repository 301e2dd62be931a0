/*
 * Runs a timed tap-the-bugs game on one screen. onCreate builds the background, the banner and the
 * sound buttons, then a background thread plays a READY and GO intro and, on the UI thread, calls
 * Init to fill the random pools and Play to start the first round. Each Play spawns Level bugs one
 * after another and starts a thread that waits out the round, then, if that round is still the
 * newest, ends the game, starts a shorter round or raises the level. Taps count hits and add
 * points that fall with the time since the previous hit. onPause and onResume steer all of this
 * through the isPause, isResume and curRound fields.
 */
package velrarix.game.bugshunter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velrarix.game.bugshunter.common.BugMedia;
import velrarix.game.bugshunter.common.BugsFunction;
import velrarix.game.bugshunter.common.BugsNumbers;
import velrarix.game.bugshunter.common.BugsTimer;
import velrarix.game.bugshunter.model.BugImageButton;

/**
 * Keeps all game state in fields shared between the UI thread and short-lived worker threads; the
 * workers read isPause and curRound to decide whether to act.
 */
public class BugsHunterActivity extends BugsBaseActivity {
	private AdView				adView;

	/**
	 * Candidate values for the random picks in Play, built in Init: bug image indices, left and
	 * top margins, sway offsets from 1 to MAX_TRANSFORM, and bug sizes.
	 */
	private Integer[]			arrX;
	private Integer[]			arrY;
	private Integer[]			arrFromX;
	private Integer[]			arrToX;
	private Integer[]			arrFromY;
	private Integer[]			arrToY;
	private Integer[]			arrBugWidth;
	private Integer[]			arrBugHeight;
	/**
	 * List copies of the arrays; Play turns each back into an array with toArray into the matching
	 * array, which is large enough to be filled in place.
	 */
	private List<Integer>		copyX;
	private List<Integer>		copyY;
	private List<Integer>		runFromX;
	private List<Integer>		runFromY;
	private List<Integer>		runToX;
	private List<Integer>		runToY;
	private List<Integer>		bugWidth;
	private List<Integer>		bugHeight;
	private List<Integer>		copy;
	private Integer[]			arrBugsID;
	private BugsNumbers			number;
	protected BugImageButton	btnBgSound;
	protected BugImageButton	btnSound;
	protected BugMedia			BgMedia;
	protected BugsFunction		bFunc;

	private int					Level;
	private int					Score;
	private int					NumberOfBugClicked	= 0;
	/**
	 * One player per entry of mediaID, indexed by the iMp values below; onDestroy empties it and
	 * sets it to null.
	 */
	private ArrayList<BugMedia>	BugMP				= new ArrayList<BugMedia>();

	/**
	 * Positions in BugMP and mediaID; each must stay below NUMBER_OF_SOUND, which must equal
	 * mediaID's length for initMedia.
	 */
	private int					iMpFrog				= 0;
	private int					iMpZoombie			= 1;
	private int					iMpAppear			= 2;
	private int					iMpExplode			= 3;
	private int					iMpGameOver			= 4;
	private int					iMpLevelUp			= 5;

	private Boolean				isPause				= false;
	/**
	 * Largest sway offset, in pixels, that a bug's translate animation may start or end at.
	 */
	private int					MAX_TRANSFORM		= 25;
	private int					NUMBER_OF_SOUND		= 6;
	private ArrayList<BugImageButton>	txtCurLevel			= new ArrayList<BugImageButton>();
	private ArrayList<BugImageButton>	txtCurScore			= new ArrayList<BugImageButton>();
	/**
	 * Sum of points over the whole game; Score holds either the ticks since the last hit or,
	 * briefly inside DrawScore, the points for one hit.
	 */
	private int					TotalScore			= 0;

	private int[]				mediaID				= { R.raw.frog, R.raw.zoombie,
			R.raw.appear, R.raw.explode, R.raw.gameover, R.raw.levelup };

	/**
	 * Tick counter and timer for the score; ShowScore replaces them on each hit and onDestroy
	 * cancels the timer.
	 */
	private int					time				= 0;
	private Timer				t;
	private TimerTask			task;
	protected Boolean			isAllowSound		= true;
	protected Boolean			isAllowBGSound		= true;
	/**
	 * Set once a round's time has run out and cleared by game over and onDestroy; the game over
	 * check only fires while it is true.
	 */
	private Boolean				isAllowCheckGameOver = false;

	/**
	 * Starting round values, set by ResetTime and passed again to Play on each level up.
	 */
	private int					durationBetweenAppear;
	private int					durationAppear;
	private int					totalOnceTime;

	/**
	 * Values of the round now running; each ordinary round passes 80 percent of them to the next.
	 */
	private int					curTotalOnceTime;
	private int					curDurationAppear;
	private int					curDurationBetweenAppear;
	/**
	 * isResume marks that a pause has happened, so onResume may restart a round;
	 * isResumeAndResetRemainTime makes the next Play start an extra timer with -1 first;
	 * isGameOver stops onResume from starting rounds once the game has ended.
	 */
	private Boolean				isResume = false;
	private Boolean				isResumeAndResetRemainTime = false;
	private Boolean				isGameOver = false;
	// the newest round; a round that is no longer the newest ends without a result
	private int					curRound = 0;
	
	/**
	 * Shared by all explosions; each tap sets its duration before starting it.
	 */
	private ScaleAnimation explodeAnimation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isPause is false for a fresh instance, so this setup runs on every creation.
		if (!isPause) {
			 // This first BugsFunction is replaced in Init by one built with the layout sizes and
			 // the main view.
			 bFunc = new BugsFunction(AppContext);
			initMedia();
			// start image background
			LayoutParams bk = new LayoutParams(layoutWidth, layoutHeight);
			ImageView bgView = new ImageView(this);
			bgView.setScaleType(ScaleType.FIT_XY);
			bgView.setImageResource(R.drawable.img_bg);
			bgView.setLayoutParams(bk);
			main.addView(bgView);
			// end image background

			// add ads
			AddAds();
			// end add ads

			new Thread() {
				@Override
				public void run() {
					// The intro runs off the UI thread so its sleeps do not block drawing; view
					// updates are posted back with runOnUiThread.
					if (!isPause) {
						// intro sound
						reStartMedia(iMpZoombie);
						// action time
						final BugImageButton ready = new BugImageButton(AppContext, layoutWidth / 4,
								layoutHeight / 4, layoutWidth, layoutHeight,
								R.drawable.txt_ready, layoutWidth / 2, layoutHeight / 2);
						final BugImageButton go = new BugImageButton(AppContext, layoutWidth / 4,
								layoutHeight / 4, layoutWidth, layoutHeight,
								R.drawable.txt_go, layoutWidth / 2, layoutHeight / 2);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!isPause){
								// Scale animation ready
								ScaleAnimation appearAnimation = new ScaleAnimation(0, 1, 0, 1,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								appearAnimation.setDuration(1500);
								appearAnimation.setFillAfter(false);
										
										main.addView(ready);
										ready.startAnimation(appearAnimation);
								}
							}
						});

						try {
							// Waits out the 1500 ms READY animation before switching to GO; an
							// interrupt only shortens the wait.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!isPause){
								ready.setVisibility(View.GONE);
								// Scale animation go
								ScaleAnimation appearAnimationGo = new ScaleAnimation(0, 1, 0, 1,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								appearAnimationGo.setDuration(1000);
								appearAnimationGo.setFillAfter(false);
										
										main.addView(go);
										go.startAnimation(appearAnimationGo);
								}
							}
						});

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// start when go disappear; GO is hidden and Init runs also while
								// paused, so that onResume can start the first round
								go.setVisibility(View.GONE);
								Init();
								if(!isPause){
								// the music starts again only while the music button lets it
								if (isAllowBGSound) {
									reStartMedia(iMpFrog);
								}
								// The first round uses the starting values from ResetTime: 4000 ms
								// long, bugs 300 ms apart, 500 ms to grow.
								Play(totalOnceTime, durationBetweenAppear, durationAppear);
								// end start when go disappear
								}
							}
						});
					}
				}
			}.start();
		}
	}

	// init media
	private void initMedia() {
		// Builds one player per sound in mediaID order, so each iMp index names its sound.
		for (int i = 0; i < NUMBER_OF_SOUND; i++) {
			BugMedia bM = new BugMedia();
			bM.CreateMedia(AppContext, mediaID[i]);
			BugMP.add(bM);
		}
		// The frog player, which AddAds hands over as the background music, is rebuilt with
		// CreateMedia's third argument set to true; the first frog player is destroyed before its
		// slot is overwritten.
		BugMedia bM = new BugMedia();
		bM.CreateMedia(AppContext, mediaID[iMpFrog], true);
		BugMP.get(iMpFrog).Destroy();
		BugMP.set(iMpFrog, bM);
	}

	// reset media
	private void reStartMedia(int index) {
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(AppContext);
		// Reads the saved SOUND setting on every call instead of the field of the same name, which
		// this local hides.
		boolean isAllowSound = SP.getBoolean(SOUND, true);
		if (isAllowSound) {
			BugMP.get(index).StartMedia();
		}
	}

	// add ads
	private void AddAds() {
		// Create the adView
		adView = new AdView(AppContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		RelativeLayout r = new RelativeLayout(AppContext);

		// Create a RelativeLayout.LayoutParams for the AdView
		LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of its RelativeLayout.
		p.addRule(RelativeLayout.ALIGN_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(p);
		
		// Create image button
		final BugImageButton btnMoreGame = new BugImageButton(AppContext,
				layoutWidth * 7 / 8, layoutHeight * 5 / 6, layoutWidth, layoutHeight,
				R.drawable.txt_moregame_normal, layoutWidth / 8, layoutHeight / 6);
		// The link opens as soon as the finger goes down. This button and the two sound buttons
		// are each an eighth of the width wide at 7/8, 6/8 and 5/8 of the width, all at 5/6 of the
		// height, so they sit side by side at the bottom right.
		btnMoreGame.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi") @Override
			public boolean onTouch(View v, MotionEvent event) {
				btnMoreGame.OnTouch(v, event);
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					String link = "http://moregames.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
					break;
				}
				return false;
			}
		});

		r.addView(adView);
		main.addView(r);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// display button more game
		r.addView(btnMoreGame);
		
		// end add ads

		AddSoundButtons(BugMP.get(iMpFrog), layoutWidth * 6 / 8, layoutHeight * 5 / 6,
				layoutWidth * 5 / 8, layoutHeight * 5 / 6, layoutWidth / 8, layoutHeight / 6);
	}

	/**
	 * Creates the layout-aware BugsFunction, draws the header, sets the level and builds every
	 * pool Play draws from; it must run before the first Play, and only the intro calls it.
	 */
	private void Init() {
		bFunc = new BugsFunction(AppContext, textWidth, textHeight, textMarginTop, layoutWidth,
				layoutHeight, main);

		// display header
		ShowHeader();
		// set default Level
		Level = 3;
		// Level is also the number of bugs per round; ShowLevel displays it minus 2, so the game
		// opens with 3 bugs shown as level 1.
		ShowLevel();

		// init animation
		explodeAnimation = new ScaleAnimation(0, 3, 0, 3,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Scales an explosion from nothing to three times its size around its centre; this 200 ms
		// is overwritten by each tap with the current spacing between bugs.
		explodeAnimation.setDuration(200);
		explodeAnimation.setFillAfter(false);

		// init Numbers
		number = new BugsNumbers();

		// init a random
		arrBugsID = new Integer[ARR_BUGS.length];
		for (int i = 0; i < ARR_BUGS.length; i++) {
			arrBugsID[i] = i;
		}

		// Left margins run from 0 to two thirds of the width minus one, so a bug's left edge lies
		// in the first two thirds of the screen; arrY does the same for the top.
		arrX = new Integer[layoutWidth * 2 / 3];
		for (int i = 0; i < layoutWidth * 2 / 3; i++) {
			arrX[i] = i;
		}

		arrY = new Integer[layoutHeight * 2 / 3];
		for (int i = 0; i < layoutHeight * 2 / 3; i++) {
			arrY[i] = i;
		}

		// Offsets from 1 to 25 pixels for the start and end of each bug's sway, in both axes.
		arrFromX = new Integer[MAX_TRANSFORM];
		for (int i = 0; i < MAX_TRANSFORM; i++) {
			arrFromX[i] = i + 1;
		}

		arrToX = new Integer[MAX_TRANSFORM];
		for (int i = 0; i < MAX_TRANSFORM; i++) {
			arrToX[i] = i + 1;
		}

		// Widths from a quarter up to just under half of the layout width; for a width of 800 that
		// is 200 to 399, 200 entries. Heights below follow the same rule.
		arrBugWidth = new Integer[layoutWidth / 2 - layoutWidth / 4];

		for (int i = layoutWidth / 4; i < layoutWidth / 2; i++) {
			arrBugWidth[i - layoutWidth / 4] = i;
		}

		arrBugHeight = new Integer[layoutHeight / 2 - layoutHeight / 4];

		for (int i = layoutHeight / 4; i < layoutHeight / 2; i++) {
			arrBugHeight[i - layoutHeight / 4] = i;
		}

		arrFromY = new Integer[MAX_TRANSFORM];
		for (int i = 0; i < MAX_TRANSFORM; i++) {
			arrFromY[i] = i + 1;
		}

		arrToY = new Integer[MAX_TRANSFORM];
		for (int i = 0; i < MAX_TRANSFORM; i++) {
			arrToY[i] = i + 1;
		}

		copy = new ArrayList<Integer>(Arrays.asList(arrBugsID));
		copyX = new ArrayList<Integer>(Arrays.asList(arrX));
		copyY = new ArrayList<Integer>(Arrays.asList(arrY));

		runFromX = new ArrayList<Integer>(Arrays.asList(arrFromX));
		runFromY = new ArrayList<Integer>(Arrays.asList(arrFromY));
		runToX = new ArrayList<Integer>(Arrays.asList(arrToX));
		runToY = new ArrayList<Integer>(Arrays.asList(arrToY));

		bugWidth = new ArrayList<Integer>(Arrays.asList(arrBugWidth));
		bugHeight = new ArrayList<Integer>(Arrays.asList(arrBugHeight));
		ResetTime();
	}

	/**
	 * Sets the starting round values and clears the hit count.
	 */
	private void ResetTime(){
		totalOnceTime = 4000;
		durationBetweenAppear = 300;
		// duration of bug appear animation
		durationAppear = 500;
		// onResume keeps this spacing, also when the first round has not been played yet
		curDurationBetweenAppear = durationBetweenAppear;
		NumberOfBugClicked = 0;
	}
	
	// Activity pause
	@Override
	protected void onPause() {
		super.onPause();
		// mark our activity as pause
		isResume = true;
		isResumeAndResetRemainTime = true;
		isPause = true;
		
		// Only the frog player is paused here.
		if (BugMP.get(iMpFrog) != null) {
			BugMP.get(iMpFrog).Pause();
		}
	}

	// Activity resume
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// DisplaySoundButtons below then starts or pauses the frog player again according to the
		// saved BG_SOUND setting.
		BugMP.get(iMpFrog).Resume();

		DisplaySoundButtons();

		// resume, once Init has run (the intro's GO step plays the first round) and until game over
		if (isResume && number != null && !isGameOver) {
			// The round restarts with the full totalOnceTime but keeps the current spacing between
			// bugs. The paused round is left to end unplayed.
			Play(totalOnceTime, curDurationBetweenAppear, durationAppear);
		}
	}

	// destroy game
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAllowCheckGameOver = false;
		// clean all resources
		for (int i = 0; i < NUMBER_OF_SOUND; i++) {
			// Relies on initMedia having filled all NUMBER_OF_SOUND slots; BugMP stays null
			// afterwards.
			BugMP.get(i).Destroy();
		}
		BugMP.clear();
		BugMP = null;
		
		if(adView !=null )adView.destroy();
		
		// the score's tick timer ends with the game
		if (t != null) {
			t.cancel();
		}
	}

	// use totalTime to check
	private void Play(final int varTotalOnceTime, final int varDurationBetweenAppear,
			final int varDurationAppear) {
		
		// Stores the round's values in the cur fields, which the threads below read later, starts
		// the countdown display and takes a new round number so that callbacks of older rounds do
		// nothing.
		curTotalOnceTime = varTotalOnceTime;
		curDurationAppear = varDurationAppear;
		curDurationBetweenAppear = varDurationBetweenAppear;

		// show timer
		if(isResumeAndResetRemainTime){
			ShowRemainTime();
		}

		Log.d("bug", "curTotalOnceTime: "+curTotalOnceTime);
		isResumeAndResetRemainTime = false;
		ShowRemainTime(curTotalOnceTime);
		// Pre-increment, so this round's number equals curRound until another Play starts.
		final int round = ++curRound;
		
		new Thread() {
			@Override
			public void run() {
				// The round thread sleeps through the whole round, then decides on the UI thread;
				// it does nothing if the activity is already paused when it starts.
				if (!isPause) {
				reStartMedia(iMpAppear);

				try {
					// Reads the field, not the parameter; Play set it just before starting this
					// thread, so both match unless another Play runs first, and then the round
					// check below drops this round anyway.
					Thread.sleep(curTotalOnceTime);
					isAllowCheckGameOver = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isPause && round == curRound){
								// Rounds shrink to 80 percent each time: 4000, 3200, 2560, 2048,
								// then 1638 ms. The 1638 ms round is the first at or below 2000,
								// so when it ends the level rises with no hit check and play
								// restarts at 4000 ms with one more bug.
								if(curTotalOnceTime <= 2000){
									Level ++;
									NumberOfBugClicked = 0;
									
									reStartMedia(iMpLevelUp);
									
									ShowLevel();
									
									Play(totalOnceTime, durationBetweenAppear, durationAppear);
								}else{
									// A round of more than 2000 ms ends the game unless at least
									// Level bugs were tapped since the count was last cleared;
									// taps on bugs left from earlier rounds also count, since
									// those bugs stay on screen.
									if(isAllowCheckGameOver && NumberOfBugClicked < Level ){
										isAllowCheckGameOver = false;
										isGameOver = true;
										ShowMessage(GAME_OVER);
									}else{
										NumberOfBugClicked = 0;
										
										// Integer arithmetic: a 300 ms spacing becomes 240 and a
										// 500 ms growth becomes 400.
										Play(curTotalOnceTime * 80 / 100,  curDurationBetweenAppear * 80 / 100, curDurationAppear * 80 / 100);
									}
								}
							}
						}
					});
				} catch (Exception e) {
					Log.d("yen", "exception: " + e.toString());
				}
			}
			}
					
		}.start();

		// Spawns Level bugs, each on its own thread that first sleeps j times the current spacing:
		// with Level 3 and 300 ms they appear at about 300, 600 and 900 ms.
		for (int i = 0; i < Level; i++) {
			final int j = i + 1;
			Runnable bugAppear = new Runnable() {
				@Override
				public void run() {
					if(!isPause){

						try {
							Thread.sleep(j * curDurationBetweenAppear);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Skips the spawn after a pause or before Init has built the
								// pools.
								if(!isPause && number != null && copy != null && arrBugsID != null){
									// Each value comes from number.random over one pool: the bug
									// image index, the margins, the sway start and end offsets,
									// and the size.
									final int id = number.random(copy.toArray(arrBugsID));
									final int idMarginLeft = number.random(copyX.toArray(arrX));
									final int idMarginTop = number.random(copyY.toArray(arrY));
									final int idRunFromX = number.random(runFromX
											.toArray(arrFromX));
									int idRunToX = number.random(runToX.toArray(arrToX));
									final int idRunFromY = number.random(runFromY
											.toArray(arrFromY));
									final int idRunToY = number.random(runToY.toArray(arrToY));
									final int idWidth = number.random(bugWidth
											.toArray(arrBugWidth));
									final int idHeight = number.random(bugHeight
											.toArray(arrBugHeight));
	
									final BugImageButton btnBug = new BugImageButton(AppContext,
											idMarginLeft, idMarginTop, layoutWidth, layoutHeight,
											ARR_BUGS[id], idWidth, idHeight);
	
									// The set shares one interpolator: the bug grows from zero to
									// full size around its centre over curDurationAppear while it
									// sways between the two offsets.
									AnimationSet appearAnimSet = new AnimationSet(true);
									// Scale animation
									ScaleAnimation appearAnimation = new ScaleAnimation(0, 1, 0, 1,
											Animation.RELATIVE_TO_SELF, 0.5f,
											Animation.RELATIVE_TO_SELF, 0.5f);
									
									// default duration is 500ms;
									appearAnimation.setDuration(curDurationAppear);
									appearAnimation.setFillAfter(false);
									appearAnimSet.addAnimation(appearAnimation);
	
									// add translate animation
									TranslateAnimation translateAnim = new TranslateAnimation(
											idRunFromX, idRunToX, idRunFromY, idRunToY);
	
									// The sway is set to last 1000 ms per pass, reversing
									// direction, with infinite repeats.
									translateAnim.setFillAfter(true);
									translateAnim.setDuration(1000);
									translateAnim.setRepeatCount(Animation.INFINITE);
									translateAnim.setRepeatMode(Animation.REVERSE);
									appearAnimSet.addAnimation(translateAnim);
									btnBug.startAnimation(appearAnimSet);
	
									main.addView(btnBug);
	
									// A hit is counted when the finger goes down: points are
									// scored, the bug view is removed and an explosion image takes
									// its place at the same margins.
									btnBug.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												// Turns the ticks since the previous hit into points
												// and restarts the tick timer.
												ShowScore();
												NumberOfBugClicked ++;
												reStartMedia(iMpExplode);
												btnBug.setVisibility(View.GONE);
												btnBug.setImageDrawable(null);
												main.removeView(v);
	
												final BugImageButton explosion = new BugImageButton(AppContext, idMarginLeft,
														idMarginTop, layoutWidth, layoutHeight,
														R.drawable.img_explode, true);
												
												// add explosion
												main.addView(explosion);
												explosion.setVisibility(View.VISIBLE);
												
												// The explosion grows over the current spacing
												// between bugs, which falls with each shorter round,
												// and the thread below removes it after a fixed 500
												// ms.
												explodeAnimation.setDuration(curDurationBetweenAppear);
												explosion.startAnimation(explodeAnimation);
	
												new Thread() {
													@Override
													public void run() {
														if(isPause){
															explosion.setVisibility(View.GONE);
															explosion.clearAnimation();
														}else{
														try {
															Thread.sleep(500);
														} catch (Exception e) {
														}
	
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																btnBug.clearAnimation();
																explosion.setVisibility(View.GONE);
																explosion.setImageDrawable(null);
																main.removeView(explosion);
															}
														});
														}
													}
												}.start();
												break;
											}
	
											return false;
										}
	
									});
								}
							}
						});
					}
				}
			};
			new Thread(bugAppear).start();
		}
	}

	/**
	 * Only GAME_OVER is handled: it plays the game over sound and adds a full-size panel holding
	 * the game over text, a restart button and an exit button.
	 */
	private void ShowMessage(int iMessageType) {
		switch (iMessageType) {
		case GAME_OVER:
			this.reStartMedia(iMpGameOver);
			
			RelativeLayout rl = new RelativeLayout(AppContext);
			LayoutParams p = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			rl.setLayoutParams(p);
			rl.setBackgroundColor(getResources().getColor(R.color.greena));
			// swallow clicks so the game below can't be touched
			rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

			BugImageButton txtGameOver = new BugImageButton(AppContext, layoutWidth / 4,
					layoutHeight / 4, layoutWidth, layoutHeight,
					R.drawable.txt_gameover, layoutWidth / 2, layoutHeight / 4);

			ScaleAnimation appearAnimation = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			appearAnimation.setDuration(500);
			appearAnimation.setFillAfter(false);
			// The same animation instance is started on all three views.
			txtGameOver.startAnimation(appearAnimation);

			final BugImageButton btnRestart = new BugImageButton(AppContext, layoutWidth / 4,
					layoutHeight / 4 + layoutHeight / 4, layoutWidth, layoutHeight,
					R.drawable.btn_restart_normal, layoutWidth / 8, layoutHeight / 4);
			btnRestart.startAnimation(appearAnimation);
			
			btnRestart.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					btnRestart.OnTouch(v, event);
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
	                    // Starts this activity again with FLAG_ACTIVITY_CLEAR_TOP; this code does
	                    // not finish the running instance itself.
	                    Intent i = new Intent(AppContext, BugsHunterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(i);
						break;
					}
					return false;
				}
			});
			
			final BugImageButton btnExit = new BugImageButton(AppContext, layoutWidth * 3 / 4
					- layoutWidth / 8, layoutHeight / 4 + layoutHeight / 4, layoutWidth,
					layoutHeight, R.drawable.btn_exit_normal, layoutWidth / 8, layoutHeight / 4);
			
			btnExit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					btnExit.OnTouch(v, event);
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// Closing the activity leads to onDestroy, which releases the players, the
						// banner and the score timer.
						finish();
						break;
					}
					return false;
				}
			});
			btnExit.startAnimation(appearAnimation);

			btnRestart.startAnimation(appearAnimation);
			
			rl.addView(txtGameOver);
			rl.addView(btnExit);
			rl.addView(btnRestart);
			
			
			main.addView(rl);
			break;
		}
	}

	// show game header
	private void ShowHeader() {
		// Lays out the LEVEL, remaining time and SCORE labels along the top; textWidth here is a
		// local that hides the field of the same name and is a ninth of the width left after two
		// tenths are taken off, 71 for a width of 800.
		int marginLeft = layoutWidth / 20;
		int textWidth = (layoutWidth - layoutWidth * 2 / 10) / 3 / 3;
		int marginTop = layoutHeight / 20;
		int textHeigh = layoutHeight / 10;

		BugImageButton txtLevel = new BugImageButton(AppContext, marginLeft, marginTop,
				layoutWidth, layoutHeight, R.drawable.txt_level, textWidth, textHeigh);
				main.addView(txtLevel);

		// The timer label is twice as wide, and its left edge sits textWidth*2/10*11 left of the
		// centre: for a width of 800, 142/10 = 14, times 11 = 154, so it starts at 246.
		BugImageButton txtTimer = new BugImageButton(AppContext, layoutWidth / 2 - textWidth * 2
				/ 10 * 11, marginTop, layoutWidth, layoutHeight, R.drawable.txt_remain_time,
				textWidth * 2, textHeigh);
				main.addView(txtTimer);

		// For a width of 800: (800 - 80 - 266) * 12 / 10 = 544.
		marginLeft = (layoutWidth - layoutWidth / 10 - layoutWidth * 2 / 3 / 2) * 12 / 10;

		BugImageButton txtScore = new BugImageButton(AppContext, marginLeft, marginTop, layoutWidth,
				layoutHeight, R.drawable.txt_score, textWidth, textHeigh);
				main.addView(txtScore);
	}

	private void ShowLevel() {
		String strCurLevel = String.valueOf(Level - 2);
		// Places the digits just right of the LEVEL label, which starts a twentieth of the width
		// in and is a ninth of the remaining width wide; the extra tenth leaves a gap of about a
		// twentieth.
		int levelMarginLeft = layoutWidth / 10 + (layoutWidth - layoutWidth * 2 / 10) / 3 / 3;
		// The old digit views are passed in and the returned list is kept, so the next call gets
		// what this one drew.
		txtCurLevel = bFunc.DrawString(txtCurLevel, strCurLevel, levelMarginLeft);
	}

	/**
	 * Each call builds and starts a new BugsTimer counting the given milliseconds.
	 */
	private void ShowRemainTime(int iTotalTime) {
		BugsTimer timer = new BugsTimer(iTotalTime, AppContext, textWidth, textHeight,
				textMarginTop, layoutWidth, layoutHeight, main);

		timer.startTimer();
	}

	/**
	 * Same with -1 as the time; Play calls this only on its first run after a pause, before the
	 * real countdown.
	 */
	private void ShowRemainTime() {
		BugsTimer timer = new BugsTimer(-1, AppContext, textWidth, textHeight,
				textMarginTop, layoutWidth, layoutHeight, main);

		timer.startTimer();
	}

	/**
	 * Runs on each hit. DrawScore first scores the ticks gathered since the previous hit, then the
	 * counters are zeroed and a new timer adds the running tick count to Score each tick, so after
	 * n ticks Score is n(n+1)/2.
	 */
	private void ShowScore() {
		DrawScore();

		time = 0;
		Score = 0;

		// Cancels the previous timer so that its ticks stop adding to Score.
		if (t != null) {
			t.purge();
			t.cancel();
		}
		
		if (task != null) {
			task.cancel();
		}

		t = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The tick is applied on the UI thread, where the tap handler also reads and
				// resets Score.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// accumulate elapsed time since the last hit
						time++;
						Score += time;
					}
				});
			}
		};
		// A delay of 0, so the first tick comes at once, then one every 100 ms.
		t.scheduleAtFixedRate(task, 0, 100);
	}

	private void DrawScore() {
		// totalOnceTime is only ever set to 4000, so a first hit with Score still 0 gives 40;
		// about 1 s later Score is near 55 and gives 39; 30 ticks give Score 465 and 35 points;
		// from 88 ticks, Score 3916, the result is 0, and the clamp covers Score beyond 4000.
		Score = (totalOnceTime - Score) / 100;
		Score = Score < 0 ? 0 : Score;
		TotalScore += Score;

		String strCurScore = String.valueOf(TotalScore);

		// Right-aligns the total: each digit takes textWidth and a twentieth of the width is left
		// as a margin.
		int scoreMarginLeft = layoutWidth - strCurScore.length() * textWidth - layoutWidth
				/ 20;

		txtCurScore = bFunc.DrawString(txtCurScore, strCurScore, scoreMarginLeft);
	}

	protected void AddSoundButtons(final BugMedia pMdBg, int bgsMarginLeft, int bgsMarginTop,
			int sMarginLeft, int sMarginTop, int sWidth, int sHeight) {
		// Keeps the given player so DisplaySoundButtons can start or pause it; both buttons are
		// created with -1 as the image and get their pictures from DisplaySoundButtons, which
		// onResume calls.
		this.BgMedia = pMdBg;

		// background sound
		btnBgSound = new BugImageButton(AppContext, bgsMarginLeft, bgsMarginTop, layoutWidth,
				layoutHeight, -1, sWidth, sHeight);
		btnBgSound.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reloads BG_SOUND on every touch, so the toggle starts from the saved value
				// rather than the field.
				isAllowBGSound = PreferenceManager.getDefaultSharedPreferences(AppContext)
						.getBoolean(BG_SOUND, true);

				btnBgSound.OnTouch(v, event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On press the music state flips: playing music is paused and the muted image
					// shown, otherwise it starts with the normal image; the new value is then
					// passed to SaveSP.
					if (isAllowBGSound) {
						pMdBg.Pause();
						btnBgSound.setImageResource(R.drawable.bg_sound_mute_normal);
					} else {
						pMdBg.StartMedia();
						btnBgSound.setImageResource(R.drawable.bg_sound_normal);
					}
					isAllowBGSound = !isAllowBGSound;
					bFunc.SaveSP(BG_SOUND, isAllowBGSound);
					break;
				}

				return false;
			}
		});
		main.addView(btnBgSound);

		// sound
		isAllowSound = PreferenceManager.getDefaultSharedPreferences(AppContext).getBoolean(
				SOUND, true);

		btnSound = new BugImageButton(AppContext, sMarginLeft, sMarginTop, layoutWidth,
				layoutHeight, -1, sWidth, sHeight);
		btnSound.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				btnSound.OnTouch(v, event);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Flips only the icon and the saved SOUND value; reStartMedia reads SOUND from
					// the default preferences on each call rather than this field.
					if (isAllowSound) {
						btnSound.setImageResource(R.drawable.sound_mute_normal);
					} else {
						btnSound.setImageResource(R.drawable.sound_normal);
					}
					isAllowSound = !isAllowSound;
					bFunc.SaveSP(SOUND, isAllowSound);

					break;
				}

				return false;
			}
		});
		main.addView(btnSound);
	}

	protected void DisplaySoundButtons() {
		// Brings the music and both icons in line with the saved settings; it needs
		// AddSoundButtons to have run first, since it uses BgMedia, btnBgSound and btnSound.
		isAllowBGSound = PreferenceManager.getDefaultSharedPreferences(AppContext).getBoolean(
				BG_SOUND, true);

		if (isAllowBGSound) {
			BgMedia.StartMedia();
			btnBgSound.setImageResource(R.drawable.bg_sound_normal);
		} else {
			btnBgSound.setImageResource(R.drawable.bg_sound_mute_normal);
			BgMedia.Pause();
		}

		isAllowSound = PreferenceManager.getDefaultSharedPreferences(AppContext).getBoolean(
				SOUND, true);

		if (isAllowSound) {
			btnSound.setImageResource(R.drawable.sound_normal);
		} else {
			btnSound.setImageResource(R.drawable.sound_mute_normal);
		}
	}
}
