package com.mob.adsdk.example;

import android.app.Activity;

/** A host app's download page: the settings name it among the pages whose closing shows the install dialog. */
public class DownloadActivity extends Activity {
}
