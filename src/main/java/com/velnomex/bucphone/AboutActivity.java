/*
 * Shows the app's own version name and, when MainActivity reports a non-empty device version, a
 * second line with that version; the action-bar back image closes the screen.
 */
package com.velnomex.bucphone;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 主要功能：apk版本号的检测与信息显示
 */
public class AboutActivity extends MyActivity {

    private ImageView btnBack;
    private TextView version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.actionbar_title_version);
        btnBack = (ImageView) findViewById(R.id.actionbar_back);
        version = (TextView) findViewById(R.id.version);

        // Both null and the empty string count as no device version, so only the app line is
        // shown; a device version of "1.2" instead gives two lines with a blank line between them.
        if (MainActivity.getDeviceVersion() != null && !MainActivity.getDeviceVersion().equals("")) {
            version.setText("Android  " + getVersionName() + "\n\n手机伴侣  " + MainActivity.getDeviceVersion());
        } else {
            version.setText("Android  " + getVersionName());
        }

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private String getVersionName() {

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        // Stays empty if the package manager cannot find this package, so the text then reads
        // "Android  " with nothing after it.
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }
}
