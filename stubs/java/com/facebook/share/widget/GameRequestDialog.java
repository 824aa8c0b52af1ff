/*
 * Stand-in for the Facebook SDK: the game request dialog (action com.facebook.GAME_REQUEST, extras
 * "title", "message", "object_id", "action_type"). The person answers with the list extra "to":
 * the names of the friends they send it to. The result carries a new request id and those
 * friends' ids (see FacebookSdk.userId).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends ScreenDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, 0xFB02);
    }

    @Override
    Intent intent(GameRequestContent content) {
        return new Intent(ACTION).putExtra("title", content.getTitle()).putExtra("message", content.getMessage())
                .putExtra("object_id", content.getObjectId()).putExtra("action_type", String.valueOf(content.getActionType()));
    }

    @Override
    Result read(Intent data) {
        List<String> ids = new ArrayList<>();
        if (data.getStringArrayListExtra("to") != null) {
            for (String name : data.getStringArrayListExtra("to")) ids.add(FacebookSdk.userId(name));
        }
        return new Result(FacebookSdk.newId(), ids);
    }
}
