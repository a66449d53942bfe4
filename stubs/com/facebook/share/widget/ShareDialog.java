// Stand-in for the Facebook SDK's share dialog (not on these machines): sends the link to the
// Facebook app with ACTION_SEND; it can show only when that app is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String FACEBOOK = "com.facebook.katana";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(ShareLinkContent content) {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK, 0);
            return content.getContentUrl() != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString()));
    }
}
