/*
 * Shows a dialog-styled screen. Its first three buttons each open a link string resource in
 * whichever app handles ACTION_VIEW, and its fourth closes the screen.
 */
package zh.wang.android.SakuraCamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog-styled screen with the app's links; its last button closes it with RESULT_OK.
 */
public class LinksDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_dialog_layout);

        openOnClick(R.id.button1, R.string.APP_link);
        openOnClick(R.id.button2, R.string.Developer_link);
        openOnClick(R.id.button3, R.string.Full_APP_Link);

        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets RESULT_OK only through this button; leaving by back keeps
                // Activity's default result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void openOnClick(int buttonId, final int linkId) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // linkId is final so that the listener can capture it. The string is read on each
                // click and parsed as the URI to view.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(linkId))));
            }
        });
    }
}
