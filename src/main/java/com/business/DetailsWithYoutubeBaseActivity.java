package com.business;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * A details screen with a YouTube player. Subclasses keep the video's URL, find the fragment and
 * initialize it with this activity as its listener, which then cues that video.
 */
public abstract class DetailsWithYoutubeBaseActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {
	protected YouTubePlayerFragment myYouTubePlayerFragment;
	protected String videoURL;

	/**
	 * A restored player keeps the video it had. Otherwise the video named by the "v" parameter
	 * of videoURL, e.g. https://www.youtube.com/watch?v=ID, is cued.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		if (!wasRestored) {
			player.cueVideo(Uri.parse(videoURL).getQueryParameter("v"));
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		Toast.makeText(activityContext, "Cannot play the video", Toast.LENGTH_SHORT).show();
	}
}
