/*
 * Sets up the plug-in the way the game does at launch. It starts the push schedule with two
 * title/text rows, sends plug-in events and sign-in outcomes to console prints, and then
 * initialises GamePlay with itself. The callback is set before initial so that a silent sign-in
 * reported during initial already reaches it. Activity results are passed on to GamePlay, because
 * that is how the sign-in screen's answer gets back to it.
 */
package com.zl.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zl.infrastructure.GamePlay;
import com.zl.infrastructure.GoogleAccountCallback;
import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.push.PushUtil;

/**
 * Stands in for the game's Unity activity: at creation it does what the game's scripts do at
 * launch, and it forwards activity results to GamePlay as the game's activity must.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row is one notification: its title, then its text.
        PushUtil.start(GameActivity.class, this, android.R.drawable.ic_dialog_info, new String[][]{
                {"Your crops are ready", "Come back and harvest them."},
                {"Energy is full", "Your heroes are ready for the next battle."}});
        EventUtil.setCallback(eventName -> System.out.println("  game got event: " + eventName));
        GamePlay.getInstance().setCallback(new GoogleAccountCallback() {
            public void OnLoginFailed(int failReason, String errorMessage) {
                System.out.println("  game got OnLoginFailed(" + failReason + ", " + errorMessage + ")");
            }

            public void OnLoginSucceed(String userId) {
                System.out.println("  game got OnLoginSucceed(" + userId + ")");
            }

            public void OnLogout(Boolean isSuccess) {
                System.out.println("  game got OnLogout(" + isSuccess + ")");
            }
        });
        GamePlay.getInstance().initial(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GamePlay learns the sign-in screen's answer only through this call; GameExample's
        // receiveResult depends on it.
        GamePlay.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
