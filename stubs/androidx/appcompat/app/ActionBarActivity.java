// Stand-in for appcompat's ActionBarActivity, which androidx dropped (it was the old name of
// AppCompatActivity and did nothing more).
package androidx.appcompat.app;

public class ActionBarActivity extends AppCompatActivity {
}
