/*
 * Shows the splash, asks for the SMS permissions through MasterSetting, then after a two-second
 * delay on the main thread opens Login and finishes itself, so Back from Login does not come here
 * again.
 */
package news.app.sandesh.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {
    /**
     * Public so tests can reach it; MasterSettingTest calls its permission check through this
     * field.
     */
    public MasterSetting mast = new MasterSetting();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mast.checkAndRequestPermissions(getApplicationContext(), this);

        // The delay starts at once, whether or not the permission request has been answered,
        // because the request's result is not waited on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this, Login.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
}
