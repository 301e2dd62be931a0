package velrarix.game.bugshunter;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
