/*
 * Stand-in for the Umeng social SDK's posting call (its servers and platform logins cannot be had
 * here): openShare offers Android's ACTION_SEND chooser with the text and the image, then reports
 * the post to the listener. Nothing here can confirm that a post was made, so the code reported is
 * NOT_CONFIRMED; only a test's own call to reportCode may change it (200 is a confirmed post).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMSocialService {
    public static final int NOT_CONFIRMED = 40000;
    private static int sReportedCode = NOT_CONFIRMED;

    private String mText;
    private Bitmap mImage;

    public static void reportCode(int code) {
        sReportedCode = code;
    }

    public void setShareContent(String text) {
        mText = text;
    }

    public void setShareImage(Bitmap image) {
        mImage = image;
    }

    public void openShare(Activity activity, String title, final CallbackConfig.ICallbackListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mImage == null ? "text/plain" : "image/jpeg");
        send.putExtra(Intent.EXTRA_TEXT, mText);
        Uri image = null;
        if (mImage != null) {
            File folder = activity.getExternalCacheDir();
            File file = new File(folder != null ? folder : activity.getCacheDir(), "share.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                mImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                image = Uri.fromFile(file);
                send.putExtra(Intent.EXTRA_STREAM, image);
            } catch (IOException e) {
                image = null;
            }
        }
        activity.startActivity(Intent.createChooser(send, title));
        if (listener instanceof SocializeListeners.SnsPostListener) {
            final SocializeListeners.SnsPostListener post = (SocializeListeners.SnsPostListener) listener;
            final SocializeEntity entity = new SocializeEntity(mText, image);
            final int code = sReportedCode;
            post.onStart();
            // onComplete is posted right after the chooser opens, before the user picks any app,
            // so it carries sReportedCode as read at that moment rather than the outcome of a
            // share, unlike Umeng's service, which reports the platform's answer.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    post.onComplete(SHARE_MEDIA.GENERIC, code, entity);
                }
            });
        }
    }
}
