package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity under every screen, so each one has the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
