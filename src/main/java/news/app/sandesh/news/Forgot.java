/*
 * Shows the forgot-password screen, whose only wired action is a tap on the btn_gotologin view,
 * which opens Login.
 */
package news.app.sandesh.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Forgot extends AppCompatActivity {
    private Button button;
    private TextView text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        text = (TextView)findViewById(R.id.btn_gotologin);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
    }

    /**
     * Starts Login on top of this screen without finishing it, so pressing Back from Login returns
     * here.
     */
    public void openLogin() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }
}
