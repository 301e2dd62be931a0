/*
 * Holds one MediaPlayer per instance. CreateMedia loads a sound, StartMedia replays it from the
 * start, and Destroy stops and releases it. After Destroy the other calls do nothing until
 * CreateMedia runs again.
 */
package velrarix.game.bugshunter.common;

import android.content.Context;
import android.media.MediaPlayer;

public class BugMedia {

	private MediaPlayer media;
	
	public void CreateMedia(Context AppContext, int idMedia){
		media = MediaPlayer.create(AppContext, idMedia);
		// Starting and then pausing at once leaves the player paused, so the pause and seekTo in
		// StartMedia can be used on the very first play.
		media.start();
		media.pause();
	}
	
	public void CreateMedia(Context AppContext, int idMedia, Boolean blnIsLoop){
		media = MediaPlayer.create(AppContext, idMedia);
		media.start();
		media.pause();
		media.setLooping(blnIsLoop);
	}
	
	public void StartMedia(){
		if (media != null) {
			media.pause();
			media.seekTo(0);
			media.start();
		}
	}
	public void Pause(){		
		if(media != null){
			media.pause();			
		}
	}
	
	public void Resume(){		
		if(media != null){
			StartMedia();
		}
	}
	
	public void Destroy(){
		if (media != null) {
			if (media.isPlaying()) {
				media.stop();
			}
			media.release();
			media = null;
		}
	}
}
