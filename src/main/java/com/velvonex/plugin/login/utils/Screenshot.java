/*
 * Renders a user's account name and password into an off-screen card and saves it as a JPEG in a
 * folder on external storage, then asks the media scanner to index the file. save inflates one of
 * two layouts according to the logo setting. viewToBitmap measures, lays out and draws the card at
 * a fixed size. saveImage writes the file and reports an IOException as false.
 */
package com.velvonex.plugin.login.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.sdk.mkt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Screenshot {
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private Screenshot() {
    }

    /**
     * @return false when the image file could not be written
     */
    public static boolean save(Activity activity, User currentUser) {
        // The card is 320 dp wide. Its height is 271 dp with the logo and 230 dp without.
        int width = DensityUtil.dip2px(activity, 320);
        int height;
        View view;
        if (MetaInfo.hasShowLogo(activity)) {
            // With a null parent, the root's layout params from the XML are not applied, so the
            // size comes only from the exact specs in viewToBitmap.
            view = LayoutInflater.from(activity).inflate(R.layout.jh_screen_shot_with_logo, null, false);
            height = DensityUtil.dip2px(activity, 271);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.jh_screen_shot_no_logo, null, false);
            height = DensityUtil.dip2px(activity, 230);
        }

        TextView account = view.findViewById(R.id.jh_account);
        TextView password = view.findViewById(R.id.jh_password);
        account.setText("帐号：" + currentUser.getUserName());
        password.setText("密码：" + currentUser.getPassword());
        return saveImage(activity, viewToBitmap(view, width, height));
    }

    private static Bitmap viewToBitmap(View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // EXACTLY specs force the measured size to the given pixels, so the laid-out view and the
        // bitmap taken from it are exactly width by height.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_4444 stores each pixel in 2 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static boolean saveImage(Activity activity, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "velvonex");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The millisecond timestamp gives each save its own file name.
        String name = "velvonex" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//质量范围 0~100，100 为最高质量
            // The analytics event is recorded after compress and before the stream is flushed and
            // closed.
            AnalysisUtils.getInstance().saveAnalysisEvent(activity, "jhsdk_first_fast_screenshot");
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e(e.toString());
            // An IOException from opening, flushing or closing the stream returns false, and then
            // no scan broadcast is sent.
            return false;
        }
        // The broadcast asks the media scanner to index the new file so it appears in the device's
        // media.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        return true;
    }
}
