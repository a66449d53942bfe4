// Stand-in for Play Games promotions (not on these machines): answers a PendingIntent for the promotion screen.
package com.google.android.gms.games.promotion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class PromotionsClient {
    public static final String ACTION_PROMOTION = "com.google.android.gms.games.promotion.SHOW";

    private final Context context;

    PromotionsClient(Context context) {
        this.context = context;
    }

    public Task<PendingIntent> getPromotionIntent() {
        Intent intent = new Intent(ACTION_PROMOTION);
        return new Task<>(true, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }
}
