/*
 * Shows the privacy agreement once per install and remembers consent. If a stored flag says the
 * user agreed, the caller is told at once. Otherwise the server's package parameters decide
 * whether to open the agreement screen. If the switch is off or the request fails, the code agrees
 * on the user's behalf, which also saves the flag.
 */
package com.velvonex.core.privacy;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

public class PrivacyAction {

    private static PrivacyAction mInstance;

    private Context mContext;
    private PrivacyListener mPrivacyListener;

    /**
     * Wraps the caller's listener so that any agreement, from the screen or automatic, is saved
     * before being passed on; a disagreement saves nothing.
     */
    private PrivacyListener innerListener = new PrivacyListener() {
        @Override
        public void agree() {
            SharedPreferencesHelper.save(mContext, "IS_PRIVACY_AGREED", true);
            mPrivacyListener.agree();
        }

        @Override
        public void disagree() {
            mPrivacyListener.disagree();
        }
    };

    PrivacyListener getInnerListener() {
        return innerListener;
    }

    /**
     * Lazily creates a single shared instance on first use.
     */
    public static PrivacyAction getInstance() {
        if (mInstance == null) {
            mInstance = new PrivacyAction();
        }
        return mInstance;
    }

    public void showPrivacy(final Context context, final PrivacyListener privacyListener) {
        // When consent is already stored, the fields are left untouched and the caller's listener
        // is invoked directly.
        if (SharedPreferencesHelper.getBoolean(context, "IS_PRIVACY_AGREED")) {
            privacyListener.agree();
        } else {
            // The application context is kept because it outlives the activity passed in, while
            // the original context is still used to start the agreement screen.
            mContext = context.getApplicationContext();
            mPrivacyListener = privacyListener;
            HttpHelper.getVelvonexParams(context, new HttpCallBack<PackageParams>() {
                @Override
                public void onFinished(ResponseResult<PackageParams> responseResult) {
                    // Any status other than 1 is handled the same as a disabled switch: consent is
                    // recorded automatically and startup continues.
                    if (responseResult.getStatusCode() == 1) {
                        PackageParams packageParams = responseResult.getData();
                        Log.d("packageParams is " + packageParams);

                        if (packageParams.isPrivacyPolicySwitch()) {
                            Intent intent = new Intent();
                            intent.setClass(context, PrivacyAgreementOverViewActivity.class);
                            context.startActivity(intent);
                        } else {
                            innerListener.agree();
                        }
                    } else {
                        innerListener.agree();
                    }
                }
            });
        }
    }
}
