/*
 * One click listener, the activity itself, serves both buttons, and onClick tells them apart by
 * view id. Back finishes the screen; share opens a ShareImgDialog built on this activity.
 */
package com.dravinex.zqIcon.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.utils.ShareImgDialog;

/**
 * Shows the created icon from the file in the "url" extra and offers to share it.
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
		// image view empty.
		String url = getIntent().getStringExtra("url");
		((ImageView) findViewById(R.id.result_image)).setImageBitmap(BitmapFactory.decodeFile(url));
		findViewById(R.id.result_back).setOnClickListener(this);
		findViewById(R.id.result_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_back:
			finish();
			break;
		case R.id.result_share:
			new ShareImgDialog(this).show();
			break;
		}
	}
}
