/*
 * Shows a settings screen whose three checkboxes and one text field read and write integer values
 * through SettingsHelper. onCreate binds each checkbox to its key with bindFlag, and that binding
 * writes on every toggle. It also fills intervalText from the stored interval. onPause reads the
 * same field back, so the interval is saved only when the screen pauses.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.utils.SettingsHelper;

/**
 * Edits the param_valid_* settings the screens read: brightness, include videos, camera first
 * (each 0 or 1) and the slideshow interval in seconds.
 */
public class SettingActivity extends AppCompatActivity {
    EditText intervalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls in bindFlag, or they find no
        // views.
        setContentView(R.layout.activity_setting);
        bindFlag(R.id.cb_brightness, "param_valid_brightness");
        bindFlag(R.id.cb_video_included, "param_valid_video_included");
        bindFlag(R.id.cb_camera_first, "param_valid_camera_first");
        intervalText = findViewById(R.id.et_interval);
        intervalText.setText("" + SettingsHelper.getInterval(this, "param_valid_slideshow_interval"));
    }

    void bindFlag(int id, final String key) {
        CheckBox checkBox = findViewById(id);
        // Only a stored 1 shows as checked. The state is set before the listener is attached, so
        // loading it writes nothing back.
        checkBox.setChecked(SettingsHelper.getInt(this, key) == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.putInt(SettingActivity.this, key, isChecked ? 1 : 0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a positive number of seconds is kept; anything else leaves the stored interval.
        try {
            // Empty text, or a number beyond the int range, also throws here.
            int seconds = Integer.parseInt(intervalText.getText().toString());
            if (seconds > 0)
                SettingsHelper.putInt(this, "param_valid_slideshow_interval", seconds);
        } catch (NumberFormatException e) {
        }
    }
}
