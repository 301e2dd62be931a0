/*
 * Returns a uniformly chosen element of the given array; an empty array makes nextInt throw.
 */
package velrarix.game.bugshunter.common;

import java.util.Random;

public class BugsNumbers {

	private final Random random = new Random();

	public Integer random(Integer[] n) {
	    return n[random.nextInt(n.length)];
	}
}
