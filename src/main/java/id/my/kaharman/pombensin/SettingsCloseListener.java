/*
 * Click listener that closes the settings screen by calling finish on the SettingsActivity it was
 * built with.
 */
package id.my.kaharman.pombensin;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsCloseListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
