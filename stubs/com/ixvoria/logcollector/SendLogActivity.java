// Stand-in for the log collector library's SendLogActivity, which no registry serves: it reads the device log
// in the format the caller asks for and hands it to a mail app with the caller's address, subject and text.
package com.ixvoria.logcollector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SendLogActivity extends Activity {
    public static final String EXTRA_FORMAT = "com.xtralogic.logcollector.intent.extra.FORMAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String format = request.getStringExtra(EXTRA_FORMAT);
        StringBuilder text = new StringBuilder();
        if (request.getStringExtra(Intent.EXTRA_TEXT) != null) {
            text.append(request.getStringExtra(Intent.EXTRA_TEXT)).append("\n\n");
        }
        try {
            Process logcat = new ProcessBuilder("logcat", "-d", "-v", format == null ? "brief" : format)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            // no log to read here: the message goes without it
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, request.getStringArrayExtra(Intent.EXTRA_EMAIL))
                .putExtra(Intent.EXTRA_SUBJECT, request.getStringExtra(Intent.EXTRA_SUBJECT))
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(send, request.getStringExtra(Intent.EXTRA_SUBJECT)));
        finish();
    }
}
