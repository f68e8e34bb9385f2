/*
 * Tests the avatar flow against the stub server. Each screen that sets an avatar opens
 * CommPhotoActivity. The test answers its chooser, camera or album result and crop by hand, then
 * hands the photo screen's result back to the opener, which uploads it. Outcomes are checked
 * through toasts, image views holding a bitmap, and later logins showing the picture. External
 * storage is marked mounted before each test, after AppTest starts the server.
 */
package com.ralvazo.easyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralvazo.easyhome.activity.CommPhotoActivity;
import com.ralvazo.easyhome.activity.MainActivity;
import com.ralvazo.easyhome.activity.MyInfoActivity;
import com.ralvazo.easyhome.activity.RegisterActivity;
import com.ralvazo.easyhome.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends AppTest {

    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Takes a picture through CommPhotoActivity's chooser and crop, and hands the result back to the screen. */
    private static void takePicture(Activity screen, int button, int chooserItem) {
        click(screen, button);
        // Peeked, not consumed, so next can still take the same intent; it is kept to route the
        // photo screen's result back to the opener.
        Intent toPhoto = shadowOf(screen).peekNextStartedActivity();
        CommPhotoActivity photo = next(screen, CommPhotoActivity.class);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 picks the camera and item 1 the album, as the action check below asserts.
        chooser.getListView().performItemClick(null, chooserItem, chooserItem);
        Intent source = shadowOf(photo).getNextStartedActivity();
        assertEquals(chooserItem == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, source.getAction());
        // The source intent's own data URI is returned as if the camera or gallery had sent it.
        shadowOf(photo).receiveResult(source, Activity.RESULT_OK, new Intent().setData(source.getData()));
        Intent crop = shadowOf(photo).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is requested at 320 pixels wide, and the fake crop answer is a 320 by 320
        // bitmap in the data extra.
        assertEquals(320, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Finishing after the crop result shows the photo screen has set its result for the
        // opener.
        assertTrue(photo.isFinishing());
        // The photo screen was built separately from the opener, so its result code and intent are
        // passed back to the opener by hand.
        shadowOf(screen).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    private static boolean showsPicture(Activity screen, int id) {
        return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void settingsAvatarUploadsAndLaterScreensLoadIt() throws Exception {
        // After uploading from settings, a fresh login must show the avatar on the home and info
        // screens, so they load it from the server rather than reuse this screen's bitmap.
        SettingActivity settings = open("13912345678", "abc123", R.id.more_layout, SettingActivity.class);
        takePicture(settings, R.id.face_layout, 0);
        idleUntilToast("上传成功");
        assertTrue(showsPicture(settings, R.id.img_icon1));

        MainActivity main = home("13912345678", "abc123");
        idleUntil(() -> showsPicture(main, R.id.avatar_img));
        click(main, R.id.my_info_layout);
        MyInfoActivity info = next(main, MyInfoActivity.class);
        idleUntil(() -> showsPicture(info, R.id.img_icon1));
    }

    @Test
    public void cameraPictureSurvivesThePhotoScreenBeingRecreated() throws Exception {
        SettingActivity settings = open("13912345678", "abc123", R.id.more_layout, SettingActivity.class);
        click(settings, R.id.face_layout);
        ActivityController<CommPhotoActivity> photo =
                Robolectric.buildActivity(CommPhotoActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Picks the camera, then recreates the photo screen before the camera answers; the crop
        // request must still follow on the new instance.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(photo.get()).getNextStartedActivity();
        CommPhotoActivity recreated = photo.recreate().get();
        // The camera result carries no data, so the crop has to come from what the screen kept
        // across recreation.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("com.android.camera.action.CROP", shadowOf(recreated).getNextStartedActivity().getAction());
    }

    @Test
    public void myInfoAvatarFromAlbum() throws Exception {
        MyInfoActivity info = open("13912345678", "abc123", R.id.my_info_layout, MyInfoActivity.class);
        takePicture(info, R.id.face_layout, 1);
        idleUntilToast("上传成功");
        // After the upload, the info screen sets its own result to OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void registerAvatarGoesToTheNewWorker() throws Exception {
        RegisterActivity reg = openRegister();
        // The new worker's phone is entered before the picture is taken; fill types the same
        // number again later.
        type(reg, R.id.inPhone, "13566667777");
        takePicture(reg, R.id.txAvatar, 0);
        idleUntilToast("上传成功");
        fill(reg, "13566667777");
        ((CheckBox) reg.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(reg, R.id.btn_register);
        idleUntilToast("注册成功");
        MainActivity main = home("13566667777", "pass12");
        idleUntil(() -> showsPicture(main, R.id.avatar_img));
    }

    @Test
    public void failedUploadSaysSo() throws Exception {
        SettingActivity settings = open("13912345678", "abc123", R.id.more_layout, SettingActivity.class);
        // Stopping the server makes the upload fail; AppTest's After method still calls stop
        // again.
        server.stop();
        takePicture(settings, R.id.face_layout, 0);
        idleUntilToast("图片上传失败");
    }
}
