/*
 * Information screen. Its title includes the app version, and it shows the council description
 * from the settings rendered as HTML. It also shows link buttons for social networks, legal terms
 * and contact. Each button is hidden when its settings URL is empty, and its public handler opens
 * that URL with an ACTION_VIEW intent.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class InfoActivity extends BaseNavigationUpActivity {

    private static final String TAG = "InfoActivity";

    @Bind(R.id.council_description) TextView mCouncilDescription;
    @Bind(R.id.contact_button) Button mContactButton;
    @Bind(R.id.legal_button) Button mLegalButton;
    @Bind(R.id.fb_button) ImageView mFbButton;
    @Bind(R.id.ig_button) ImageView mIgButton;
    @Bind(R.id.yt_button) ImageView mYtButton;
    @Bind(R.id.tw_button) ImageView mTwButton;

    public static void start(Context context) {
        final Intent intent = new Intent(context, InfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);
        initializeToolbar();


        try {
            // For a versionName of "1.2", the title becomes the info string followed by " v1.2".
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setActionBarTitle(getString(R.string.info) + " v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the plain info title is used instead.
            setActionBarTitle(R.string.info);
        }

        // Parse str containing html tags and convert them to a text with them and
        // also parse \n so we can use them in json so  need to scape them like \\n

        final String cdesc = getBaseApplication().getSettings().getCouncilDescription();
        // The regex matches a literal backslash followed by n, so a description stored as
        // "Hours:\nMon-Fri" is displayed on two lines. getCouncilDescription must not return null
        // here, because replaceAll is called on it.
        mCouncilDescription.setText(Html.fromHtml(cdesc.replaceAll("\\\\n", "<br/>")));

        // Social icons become INVISIBLE and keep their space in the row. The legal and contact
        // buttons become GONE, so their space collapses.
        mFbButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getFacebookUrl()) ? View.INVISIBLE : View.VISIBLE);
        mTwButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getTwitterUrl()) ? View.INVISIBLE : View.VISIBLE);
        mYtButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getYoutubeUrl()) ? View.INVISIBLE : View.VISIBLE);
        mIgButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getInstagramUrl()) ? View.INVISIBLE : View.VISIBLE);
        mLegalButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getLegalUrl()) ? View.GONE : View.VISIBLE);
        mContactButton.setVisibility(TextUtils.isEmpty(getBaseApplication().getSettings().getContactUrl()) ? View.GONE : View.VISIBLE);


    }

    /**
     * Each open* handler reads its URL from the settings at click time and delegates to openUrl.
     */
    public void openLegal(View v) {
        openUrl(getBaseApplication().getSettings().getLegalUrl());
    }

    public void openContact(View v) {
        openUrl(getBaseApplication().getSettings().getContactUrl());
    }

    public void openFacebook(View v) {
        openUrl(getBaseApplication().getSettings().getFacebookUrl());
    }

    public void openTwitter(View v) {
        openUrl(getBaseApplication().getSettings().getTwitterUrl());
    }

    public void openInstagram(View v) {
        openUrl(getBaseApplication().getSettings().getInstagramUrl());
    }

    public void openYoutube(View v) {
        openUrl(getBaseApplication().getSettings().getYoutubeUrl());
    }


    public void openUrl(String url) {
        // A null or empty URL is only logged. Otherwise any app that can view the parsed URI is
        // started.
        if (!TextUtils.isEmpty(url)) {
            final Intent innerBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(innerBrowser);
        } else {
            Log.w(TAG, "empty url");
        }
    }
}
