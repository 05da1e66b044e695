package jalrevio.suara.ui;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.ToolbarActionService;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/**
 * Shown for a toolbar action while the action gate is on and not passed. Back leaves the gate
 * unpassed.
 */
public class ActionGateActivity extends BibleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_gate);

        Button continueButton = findViewById(R.id.actionGateContinue);
        continueButton.setOnClickListener(view -> {
            // Stored before the action is sent again, so the resent action is not gated a second
            // time.
            settings.setActionGatePassed(this);
            // The same action goes back to ToolbarActionService, which now opens its screen.
            startService(new Intent(this, ToolbarActionService.class)
                    .setAction(getIntent().getStringExtra("Action")));
            finish();
        });
    }
}
