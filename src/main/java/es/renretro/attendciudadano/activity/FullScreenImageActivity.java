/*
 * Shows one issue's image full screen. start() passes the issue as a Parcelable extra, and
 * onCreate reads it back and lets the issue manager load its uncropped image into the ImageView.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.model.Issue;

public class FullScreenImageActivity extends BaseNavigationUpActivity {

    private static final String EXTRA_ISSUE = "issue";

    @Bind(R.id.image) ImageView mImage;

    public static void start(Context context, Issue issue) {
        final Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra(EXTRA_ISSUE, issue);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ButterKnife.bind(this);
        initializeToolbar();

        // getExtras() is only non-null when the activity was launched with extras, which start()
        // always provides.
        final Issue issue = getIntent().getExtras().getParcelable(EXTRA_ISSUE);
        getManagerLocator().getIssueManager().loadNotCropIssueImage(issue, mImage);
    }
}
