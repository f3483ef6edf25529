/*
 * Shows three child list activities for images, audio and video as tabs of a TabHost, and switches
 * between them from three buttons in this activity's own layout. onCreate has to run its steps in
 * order: set the layout, then initValue creates the buttons and the child intents, then addTabs
 * builds the tabs. The tabs need mTabHost and the intents to exist before they can be built. The
 * image tab and its button start selected, and each button click moves the TabHost and marks only
 * its own button selected. Back presses go to the parent activity.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

public class LocalTabActivity extends MyTabActivity implements View.OnClickListener{

    private Button ab_audio;
    private Button ab_image;
    private Button ab_video;
    
    private TabHost mTabHost;
    private String tab_image = "image";
    private String tab_audio = "audio";
    private String tab_video = "video";

    private Intent mImageIntent;
    private Intent mMusicIntent;
    private Intent mVideoIntent;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_local);

        initValue();

        addTabs();
        // The image tab is chosen here so the visible tab matches ab_image, which initValue
        // already marked selected.
        mTabHost.setCurrentTabByTag(tab_image);
    }

    private void initValue(){
        ab_audio = (Button)findViewById(R.id.ab_audio);
        ab_image = (Button)findViewById(R.id.ab_image);
        ab_video = (Button)findViewById(R.id.ab_video);

        ab_image.setSelected(true);

        ab_image.setOnClickListener(this);
        ab_audio.setOnClickListener(this);
        ab_video.setOnClickListener(this);

        // The intents have to exist before addTabs runs, because buildTabSpec hands them to
        // setContent as the content of each tab.
        mImageIntent = new Intent(LocalTabActivity.this, LocalImageListActivity.class);
        mMusicIntent = new Intent(LocalTabActivity.this, LocalAudioListActivity.class);
        mVideoIntent = new Intent(LocalTabActivity.this, LocalVideoListActivity.class); 
    }
    
    private void addTabs() {
        // buildTabSpec reads mTabHost, so this assignment has to happen before any tab is built.
        mTabHost = getTabHost();
        // tabs with explicit labels
        mTabHost.addTab(buildTabSpec(tab_image,  R.string.actionbar_title_image, R.drawable.ic_launcher, mImageIntent));
        mTabHost.addTab(buildTabSpec(tab_audio,  R.string.actionbar_title_audio, R.drawable.ic_launcher, mMusicIntent));
        mTabHost.addTab(buildTabSpec(tab_video,  R.string.actionbar_title_video, R.drawable.ic_launcher, mVideoIntent));
    }

    /**
     * The tag is the key that onClick later passes to setCurrentTabByTag. The label and icon form
     * the indicator, and the intent starts the child activity.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
        return mTabHost.newTabSpec(tag)
            .setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
            .setContent(content);
    }

    /**
     * Only the three button ids react; any other view falls to the default case and changes
     * nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
        case R.id.ab_image:
            mTabHost.setCurrentTabByTag(tab_image);
            ab_image.setSelected(true);
            ab_audio.setSelected(false);
            ab_video.setSelected(false);
            break;

        case R.id.ab_audio:
            mTabHost.setCurrentTabByTag(tab_audio);
            ab_image.setSelected(false);
            ab_audio.setSelected(true);
            ab_video.setSelected(false);
            break;

        case R.id.ab_video:
            mTabHost.setCurrentTabByTag(tab_video);
            ab_image.setSelected(false);
            ab_audio.setSelected(false);
            ab_video.setSelected(true);
            break;

        default:
            break;
        }
    }

    public void onBackPressed() {
        getParent().onBackPressed();
    }
}
