/*
 * Shared drawable tables and preference key strings, picked up by the classes that implement this
 * interface, such as BugsBaseActivity and BugsFunction.
 */
package velrarix.game.bugshunter.common;

import velrarix.game.bugshunter.R;

public interface BugsConstant {
	/**
	 * Some entries repeat: the cheering bee and the green caterpillar each appear twice. A uniform
	 * pick over this array, such as BugsNumbers.random, returns those drawables twice as often as
	 * the others.
	 */
	public Integer[] ARR_BUGS = new Integer[] { R.drawable.img_ant_normal,
			R.drawable.img_ant_walking_normal, R.drawable.img_bee_cheering_normal, R.drawable.img_bee_cheering_normal, R.drawable.img_bee_flying_normal,
			R.drawable.img_bee_hive_normal, R.drawable.img_bug_cheering_normal, R.drawable.img_butterfly_blue_normal,
			R.drawable.img_butterfly_cheering_normal, R.drawable.img_butterfly_cute_normal,
			R.drawable.img_butterfly_four_normal, R.drawable.img_butterfly_normal_normal,
			R.drawable.img_butterfly_pink_normal, R.drawable.img_caterpilla_green_normal, R.drawable.img_caterpilla_normal_normal,
			R.drawable.img_dragonfly_normal, R.drawable.img_caterpilla_green_normal,
			R.drawable.img_grasshopper_normal, R.drawable.img_mosquito_normal,
			R.drawable.img_rhinoceros_normal, R.drawable.img_snail_normal,
			R.drawable.img_spider_normal, R.drawable.img_wood
	};

	/**
	 * The index equals the digit shown, so NUMBER[d] is the image for digit d;
	 * BugsFunction.DrawString relies on this order.
	 */
	public Integer[] NUMBER = new Integer[] { R.drawable.txt_00,
			R.drawable.txt_01, R.drawable.txt_02, R.drawable.txt_03,
			R.drawable.txt_04, R.drawable.txt_05, R.drawable.txt_06,
			R.drawable.txt_07, R.drawable.txt_08, R.drawable.txt_09};

	public String STR_LEVEL = "LEVEL";
	public String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public String SOUND = "SOUND";
	public String BG_SOUND = "BG_SOUND";
	public int GAME_OVER = 1;
}
