/*
 * Hosts LoggingFragment below a toolbar that has an up arrow. The fragment is added only when
 * there is no saved state. After a recreation such as a rotation, the fragment manager restores
 * the existing fragment under its class-name tag, so skipping the add avoids a second copy.
 */
package cz.quadelia.mft.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quadelia.mft.R;
import cz.quadelia.mft.fragment.LoggingFragment;

public class LoggingActivity extends AppCompatActivity {

    // view binding elements
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logging);
        ButterKnife.bind(this);

        // toolbar is filled by ButterKnife.bind, so this call must come after it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add Fragment if none exists. Only once on creation!
        if (savedInstanceState == null) {
            LoggingFragment fragment = LoggingFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, LoggingFragment.class.getName()).commit();
        }
    }
}
