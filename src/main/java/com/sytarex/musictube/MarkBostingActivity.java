package com.sytarex.musictube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.net.ImageLoader;

/**
 * Promotes another app: its name, description and image, and a button to its Play Store page. The
 * main activities open it with the extras packageNew, nameApp, description and linkImage.
 */
public class MarkBostingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark_bosting);
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_mark_name)).setText(intent.getStringExtra("nameApp"));
		((TextView) findViewById(R.id.tv_mark_description)).setText(intent.getStringExtra("description"));
		new ImageLoader(this, -1).displayImage(intent.getStringExtra("linkImage"),
				(ImageView) findViewById(R.id.img_mark_app), true);
		findViewById(R.id.bt_mark_install).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = intent.getStringExtra("packageNew");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});
	}
}
