package com.pribevan.mars.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Shares the image in FacebookPlugin.SharePhotoData through the share screen, where the user may
 * edit the post, and reports SHAREPHOTO_API on agent "4".
 */
public class FacebookSharePhotoActivity extends FacebookSharerActivity {

	@Override
	protected String Api() {
		return FacebookPlatform.SHAREPHOTO_API;
	}

	@Override
	protected ShareContent Content() {
		// SharePhotoData must be set before the activity starts; .length on null throws here.
		Bitmap image = BitmapFactory.decodeByteArray(FacebookPlugin.SharePhotoData, 0, FacebookPlugin.SharePhotoData.length);
		// Undecodable bytes make decodeByteArray return null.
		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
		return new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
	}
}
