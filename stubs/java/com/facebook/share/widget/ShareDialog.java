/*
 * Stand-in for the Facebook SDK: the share dialog (action com.facebook.SHARE, extras "title",
 * "description", "url", "image"). It can always show a link. The person's OK posts it: the result
 * carries a new post id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends ScreenDialog<ShareLinkContent, Sharer.Result> {
    public static final String ACTION = "com.facebook.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, 0xFB01);
    }

    /**
     * Only ShareLinkContent gives true here; the SDK can also show photo or video content,
     * depending on the device.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    @Override
    Intent intent(ShareLinkContent content) {
        return new Intent(ACTION).putExtra("title", content.getContentTitle()).putExtra("description", content.getContentDescription())
                .putExtra("url", String.valueOf(content.getContentUrl())).putExtra("image", String.valueOf(content.getImageUrl()));
    }

    @Override
    Sharer.Result read(Intent data) {
        return new Sharer.Result(FacebookSdk.newId());
    }
}
