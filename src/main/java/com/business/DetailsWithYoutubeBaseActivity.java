package com.business;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * A details screen with a YouTube player. Subclasses find the fragment and initialize it with
 * this activity as its listener.
 */
public abstract class DetailsWithYoutubeBaseActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {
	protected YouTubePlayerFragment myYouTubePlayerFragment;

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}
}
