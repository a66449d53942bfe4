/*
 * Keeps a promotions client and a fetched pending intent in static fields so a promotion popup can
 * be shown later. initGamesPromotionsHelper runs first: it creates the client and starts an
 * asynchronous fetch of the intent. The availability check returns true only once both fields are
 * set, and otherwise retries the fetch. Showing launches the intent and then clears it, so each
 * fetched intent is launched at most once.
 */
package com.melletia.gb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.games.promotion.GamesPromotions;
import com.google.android.gms.games.promotion.PromotionsClient;
import com.google.android.gms.tasks.OnSuccessListener;

public class GamesPromotionsHelper {
    static PromotionsClient promotionsClient;
    static PendingIntent promotionPendingIntent;

    public static void initGamesPromotionsHelper(Context context){
        Log.d("GamesPromotions","initialize start");
        GamesPromotionsHelper.promotionsClient = GamesPromotions.getClient(context);

        if(promotionsClient == null){
            Log.d("GamesPromotions","promotion client is null");
            return;
        }
        else{
            Log.d("GamesPromotions","getting client is successed");
        }

        // Only the success path stores a result. A failed fetch leaves the field null until the
        // availability check asks again.
        promotionsClient.getPromotionIntent().addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent pendingIntent) {
                Log.d("GamesPromotions","getting intent is successed");
                promotionPendingIntent = pendingIntent;
            }
        });
    }

    public static boolean isAvailableShowGooglePlayGamesPromotions(){
        if(GamesPromotionsHelper.promotionsClient != null && promotionPendingIntent != null){
            Log.d("GamesPromotions","promotion is available");
            return true;
        }
        if(promotionsClient == null){
            Log.d("GamesPromotions","promotion is not available promotionsClient == null");
        }
        else if(promotionPendingIntent == null){
            Log.d("GamesPromotions","promotion is not available promotionPendingIntent == null");
            // The check doubles as a retry: this call still returns false, and a later call may
            // see the intent once this fetch succeeds.
            promotionsClient.getPromotionIntent().addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
                @Override
                public void onSuccess(PendingIntent pendingIntent) {
                    Log.d("GamesPromotions","getting intent is successed");
                    promotionPendingIntent = pendingIntent;
                }
            });
        }
        return false;
    }

    public static void showGooglePlayGamesPromotions(){
        if(isAvailableShowGooglePlayGamesPromotions() == true){
            try
            {
                Log.d("GamesPromotions","try games promotion popup");
                AppActivity.getActivity().startIntentSenderForResult(promotionPendingIntent.getIntentSender(), 0, null, 0, 0,0);
                // Clearing the intent after launch makes the next availability check return false
                // and start a fresh fetch.
                promotionPendingIntent = null;
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.d("GamesPromotions","try games promotion popup");
                e.printStackTrace();
            }
        }
        else{
            return;
        }
    }
}
