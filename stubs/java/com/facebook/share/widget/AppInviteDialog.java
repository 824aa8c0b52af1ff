/*
 * Stand-in for the Facebook SDK: the app invite dialog (action com.facebook.APP_INVITE, extras
 * "applink_url", "preview_image_url"). It can always show. The person's OK sends the invites: the
 * result's data holds "didComplete" and whatever extras the answer carried.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends ScreenDialog<AppInviteContent, AppInviteDialog.Result> {
    public static final String ACTION = "com.facebook.APP_INVITE";

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, 0xFB03);
    }

    public static boolean canShow() {
        // The SDK answers from whether its native or web dialog is available.
        return true;
    }

    @Override
    Intent intent(AppInviteContent content) {
        return new Intent(ACTION).putExtra("applink_url", content.getApplinkUrl()).putExtra("preview_image_url", content.getPreviewImageUrl());
    }

    @Override
    Result read(Intent data) {
        Bundle b = new Bundle();
        b.putBoolean("didComplete", true);
        if (data.getExtras() != null) b.putAll(data.getExtras());
        return new Result(b);
    }
}
