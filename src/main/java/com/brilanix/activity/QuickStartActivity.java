/*
 * Plays a quick-start video streamed from a fixed remote address in a VideoView with standard
 * media controls, starting as soon as the screen opens; the back button closes the activity.
 */
package com.brilanix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brilanix.R;

/**
 * 首页点击 快速入门
 */
public class QuickStartActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_quickstart);
		VideoView videoView = (VideoView) findViewById(R.id.vv_quickstart);
		videoView.setVideoURI(Uri.parse("http://www.youtube.com/watch?v=ZL7CtPH62CY"));
		MediaController mediaController = new MediaController(this);
		// The controller supplies play, pause and seek controls attached to the video view.
		videoView.setMediaController(mediaController);
		videoView.start();
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener() {	
		    public void onClick(View v) {
		    	QuickStartActivity.this.finish();
			}
		});
	}
}
