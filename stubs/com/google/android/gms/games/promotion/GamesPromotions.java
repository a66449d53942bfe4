// Stand-in for Play Games promotions (not on these machines).
package com.google.android.gms.games.promotion;

import android.content.Context;

public final class GamesPromotions {
    public static PromotionsClient getClient(Context context) {
        return new PromotionsClient(context);
    }
}
