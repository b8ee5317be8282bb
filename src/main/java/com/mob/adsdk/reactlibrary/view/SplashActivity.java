/*
 * Shows a full-screen, portrait splash ad and then finishes, returning the ad id, an error code
 * and a message as an RESULT_OK result. onCreate builds a bare FrameLayout as the ad container and
 * loads the ad at once when every listed permission is held, or else from
 * onRequestPermissionsResult once the user has answered. The SDK listener records the ad id and
 * ends the activity through next on dismiss or error. mPaused keeps a dismiss that arrives while
 * the activity is paused from finishing it, and onResume finishes instead when the user comes
 * back.
 */
package com.mob.adsdk.reactlibrary.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.mob.adsdk.AdSdk;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity {

    private static final int SPLASH_LOAD_TIMEOUT = 8000;
    private static final int PERMISSIONS_REQUEST_CODE = 1024;

    private FrameLayout mContainer;
    private boolean mPaused;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from forcing portrait is swallowed, so the splash still shows in whatever
        // orientation the window has.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // Ignored
        }
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        // From Android P on, content may draw into the display cutout and behind the system bars,
        // so the ad fills the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // When a permission is missing, loading waits for onRequestPermissionsResult.
        if (checkAndRequestPermission()) {
            loadSplashAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused) {
            // A return from any pause ends the splash with code 0 and the last id recorded by the
            // listener, which may still be null.
            next(id, 0, null);
        }
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home presses are consumed, so keys cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // The permission dialog pauses the activity, and this callback runs before the
            // following onResume, so the flag is cleared here to keep onResume from finishing the
            // splash right away.
            mPaused = false;
            // The ad loads whether the permissions were granted or denied, because grantResults is
            // not checked.
            loadSplashAd();
        }
    }

    private void loadSplashAd() {
        AdSdk.getInstance().loadSplashAd(this, "s1", mContainer, SPLASH_LOAD_TIMEOUT, new AdSdk.SplashAdListener() {
            @Override
            public void onAdLoad(String id) {
                // The id is kept so that a finish from onResume can still report it.
                SplashActivity.this.id = id;
            }

            @Override
            public void onAdShow(String id) {
                SplashActivity.this.id = id;
            }

            @Override
            public void onAdClick(String id) {
            }

            @Override
            public void onAdDismiss(String id) {
                // A dismiss that arrives while the activity is paused is left to onResume, which
                // finishes the splash once the user returns.
                if (!mPaused) {
                    next(id, 0, null);
                }
            }

            @Override
            public void onError(String id, int errCode, String errMsg) {
                // The SDK's code and message are passed through unchanged, so a caller can tell a
                // failure from a normal end, which reports code 0.
                next(id, errCode, errMsg);
            }
        });
    }

    private boolean checkAndRequestPermission() {
        // Before Android M, permissions are granted at install time, so the ad can load
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missingPermissions = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (missingPermissions.isEmpty()) {
            return true;
        }
        String[] permissions = new String[missingPermissions.size()];
        missingPermissions.toArray(permissions);
        // Returning false makes onCreate skip the load.
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        return false;
    }

    private void next(String id, int code, String message) {
        // The ad views are removed before the result is set and the activity finishes.
        mContainer.removeAllViews();
        Intent data = new Intent();
        data.putExtra("id", id);
        data.putExtra("code", code);
        data.putExtra("message", message);
        setResult(RESULT_OK, data);
        finish();
        // Zero animations remove the exit transition, so the screen behind appears without one.
        overridePendingTransition(0, 0);

    }

}
