package com.priviria.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.priviria.android.R;
import com.priviria.android.global.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Takes photos of the application with the device's camera app and hands them to ShowPicActivity,
 * which sends them; "Album" picks them from the phone's pictures instead. The extras (jobref,
 * email, firstname, lastname, promote_jm) go on to ShowPicActivity.
 */
public class CameraActivity extends BaseActivity {
	/**
	 * This code must differ from Constant.ACTIVITY_REQUESTCODE_SHOWPIC so that onActivityResult
	 * can tell the two results apart.
	 */
	private static final int REQUEST_TAKEPHOTO = 11010;

	/**
	 * These are the paths of the photos in this round. Retake clears them, and MORE replaces them
	 * with ShowPicActivity's list.
	 */
	ArrayList<String> mPicItems = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		mIsShowLoginIcon = false;
		mTitle = "Camera";
		initTitlebar();

		findViewById(R.id.camera_take_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		findViewById(R.id.camera_album_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album starts with an empty list; isfromalbum tells ShowPicActivity where the
				// pictures come from.
				showPic(new ArrayList<String>(), true);
			}
		});
	}

	// The camera app hands the picture back as the Bitmap extra "data" (no EXTRA_OUTPUT file).
	private void takePhoto() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKEPHOTO);
	}

	/** Saves the picture the camera app returned into the app's pictures folder; returns its path. */
	private String savePhoto(Bitmap photo) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The file is named by the time in milliseconds, so photos taken one after another don't
		// overwrite each other.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	private void showPic(ArrayList<String> items, boolean isFromAlbum) {
		Intent intent = new Intent();
		intent.putExtras(getIntent().getExtras());
		// A copy is passed, so later changes to mPicItems don't reach this intent.
		intent.putExtra("picitems", new ArrayList<String>(items));
		intent.putExtra("isfromalbum", isFromAlbum);
		intent.setClass(this, ShowPicActivity.class);
		startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_SHOWPIC);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
			// Each new photo is appended, so ShowPicActivity always gets every photo of the round.
			mPicItems.add(savePhoto((Bitmap) data.getExtras().get("data")));
			showPic(mPicItems, false);
		} else if (requestCode == Constant.ACTIVITY_REQUESTCODE_SHOWPIC) {
			// RETAKE drops every photo so far. MORE takes back ShowPicActivity's list from "items"
			// and adds the next photo to it. Any other result keeps the list as it is.
			if (resultCode == Constant.SHOWPIC_RESULT_RETAKE) {
				mPicItems.clear();
				takePhoto();
			} else if (resultCode == Constant.SHOWPIC_RESULT_MORE) {
				mPicItems = (ArrayList<String>) data.getSerializableExtra("items");
				takePhoto();
			}
		}
	}
}
