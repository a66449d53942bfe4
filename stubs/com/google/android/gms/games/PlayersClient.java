// Stand-in for Play Games Services (not on these machines).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The account's player, whose id is derived from the account id. */
    public Task<Player> getCurrentPlayer() {
        return new Task<>(true, new Player("g" + account.getId()));
    }
}
