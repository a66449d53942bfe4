// Stand-in for Play Games Services (not on these machines): logs the view popups would attach to.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
        Log.d("GamesClient", "setViewForPopups " + view);
    }
}
