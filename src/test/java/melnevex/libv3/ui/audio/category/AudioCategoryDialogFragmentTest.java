package melnevex.libv3.ui.audio.category;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The audio category dialog, as the system makes it again after a turn or a restart: with its empty constructor. */
@RunWith(RobolectricTestRunner.class)
public class AudioCategoryDialogFragmentTest {

    @Test
    public void aDialogRecreatedWithTheEmptyConstructorOpens() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AudioCategoryDialogFragment dialog = new AudioCategoryDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "category");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
    }
}
