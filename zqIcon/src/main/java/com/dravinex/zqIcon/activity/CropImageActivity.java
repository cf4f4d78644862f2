/*
 * Loads the image whose path arrives in the "imagePath" extra, scaled against the screen width on
 * a background thread, and shows it in a CropImageView. On choose, the cropped region is saved to
 * a new file, and that file's path is returned to the caller as the RESULT_OK extra "imagePath".
 * Cancel finishes with no result set.
 */
package com.dravinex.zqIcon.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.utils.Utils;
import com.dravinex.zqIcon.view.CropImageView;

import java.io.IOException;

public class CropImageActivity extends BaseActivity {
	private DisplayMetrics dm;
	private CropImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		dm = getResources().getDisplayMetrics();
		imgView = (CropImageView) findViewById(R.id.crop_image);
		String imagePath = getIntent().getStringExtra("imagePath");
		new ProcessImageTask().execute(imagePath);
	}

	private class ProcessImageTask extends AsyncTask<String, Void, Bitmap> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CropImageActivity.this);
			// Dismissing the dialog, for example with back, cancels the task without interrupting
			// it. A cancelled task gets no onPostExecute, so no bitmap is set.
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(false);
				}
			});
			pDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The screen width in pixels is passed as the scaling target. A null return is
			// reported as a load failure below.
			return Utils.getBitmapByPath(params[0], dm.widthPixels);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result == null)
				Toast.makeText(CropImageActivity.this, "图片加载失败！",
						Toast.LENGTH_SHORT).show();
			else
				imgView.setBitmap(result);
		}

	}

	private class SaveImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Bitmap bitmap = imgView.getCroppedImage();
			String savePath = Utils.getSavePath();
			// The file name is appended straight after the save path, so getSavePath must end with
			// a separator.
			savePath += Utils.getImageName();
			try {
				// Quality 100 is the highest compression quality the save accepts. Any IOException
				// turns the result into null, which onPostExecute reports as a save failure.
				Utils.saveImageToSD(savePath, bitmap, 100);
			} catch (IOException e) {
				savePath = null;
				e.printStackTrace();
			}
			return savePath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("imagePath", result);
				setResult(RESULT_OK, intent);
				finish();
			} else
				Toast.makeText(CropImageActivity.this, "图片保存失败",
						Toast.LENGTH_SHORT).show();
		}

	}

	public void clickOnCancel(View view) {
		finish();
	}

	public void clickOnChoose(View view) {
		new SaveImageTask().execute();
	}
}
