package talvatra.gfstories.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import talvatra.gfstories.com.util.AppSettings;

/**
 * Shown on the first run: accepting stores isFirstRun = false, where StartActivity reads it, and
 * opens StartActivity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same preferences file as StartActivity: named after the app id.
                getSharedPreferences(new AppSettings(PrivacyPolicyActivity.this).getAppId(), MODE_PRIVATE)
                        .edit().putBoolean("isFirstRun", false).commit();
                startActivity(new Intent(PrivacyPolicyActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}
