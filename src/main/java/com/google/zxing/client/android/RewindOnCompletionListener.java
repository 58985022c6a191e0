/*
 * Rewinds the player to the start when playback completes, so it can play again.
 */
package com.google.zxing.client.android;

import android.media.MediaPlayer;

final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener
{

	public final void onCompletion(MediaPlayer mediaplayer)
	{
		mediaplayer.seekTo(0);
	}
}
