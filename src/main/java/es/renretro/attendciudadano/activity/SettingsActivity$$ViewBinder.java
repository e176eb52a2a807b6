/*
 * Binds the settings screen's views to the activity's fields by resource id, and routes the
 * notification switch's checked-change events to onNotificationsChanged. The parent binder runs
 * first in both directions. bind sets each field, and unbind clears the same fields. Each lookup
 * is required, so a layout without one of these ids fails at bind time with the quoted field
 * description.
 */
package es.renretro.attendciudadano.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class SettingsActivity$$ViewBinder<T extends es.renretro.attendciudadano.activity.SettingsActivity> extends es.renretro.attendciudadano.activity.BaseNavigationUpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings run before this class's, so inherited fields are set before the settings
    // fields are looked up.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.change_pass_button, "field 'mChangePassButton'");
    target.mChangePassButton = finder.castView(view, R.id.change_pass_button, "field 'mChangePassButton'");
    view = finder.findRequiredView(source, R.id.lang_ca, "field 'mCaButton'");
    target.mCaButton = finder.castView(view, R.id.lang_ca, "field 'mCaButton'");
    view = finder.findRequiredView(source, R.id.lang_en, "field 'mEnButton'");
    target.mEnButton = finder.castView(view, R.id.lang_en, "field 'mEnButton'");
    view = finder.findRequiredView(source, R.id.lang_es, "field 'mEsButton'");
    target.mEsButton = finder.castView(view, R.id.lang_es, "field 'mEsButton'");
    view = finder.findRequiredView(source, R.id.lang_label, "field 'mLangLabel'");
    target.mLangLabel = finder.castView(view, R.id.lang_label, "field 'mLangLabel'");
    view = finder.findRequiredView(source, R.id.notif_label, "field 'mNotifLabel'");
    target.mNotifLabel = finder.castView(view, R.id.notif_label, "field 'mNotifLabel'");
    // The description names both the field and the listener method because this one switch feeds
    // both.
    view = finder.findRequiredView(source, R.id.notif_switch, "field 'mNotifications' and method 'onNotificationsChanged'");
    target.mNotifications = finder.castView(view, R.id.notif_switch, "field 'mNotifications'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // castParam casts the listener's first argument to SwitchCompat, and the boolean p1 is
          // dropped, so the target must read the new state from the view itself.
          target.onNotificationsChanged(
            finder.<SwitchCompat>castParam(p0, "onCheckedChanged", 0, "onNotificationsChanged", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.title_label, "field 'mTitleLabel'");
    target.mTitleLabel = finder.castView(view, R.id.title_label, "field 'mTitleLabel'");
    view = finder.findRequiredView(source, R.id.title_spinner, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_spinner, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    // Clearing each field after the parent unbinds releases the activity's references to the views
    // bound above.
    super.unbind(target);

    target.mChangePassButton = null;
    target.mCaButton = null;
    target.mEnButton = null;
    target.mEsButton = null;
    target.mLangLabel = null;
    target.mNotifLabel = null;
    target.mNotifications = null;
    target.mTitleLabel = null;
    target.mTitle = null;
  }
}
