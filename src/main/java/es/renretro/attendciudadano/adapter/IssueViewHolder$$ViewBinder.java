/*
 * Binds IssueViewHolder's six view fields to their ids in an inflated issue row, and clears them
 * again on unbind. Every id is required: findRequiredView fails with the field name in its message
 * when an id is missing, and castView fits the found view to the field's type.
 */
package es.renretro.attendciudadano.adapter;

import android.view.View;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class IssueViewHolder$$ViewBinder<T extends IssueViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.issue_subject, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.issue_subject, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.issue_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.issue_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.issue_status, "field 'mStatus'");
    target.mStatus = finder.castView(view, R.id.issue_status, "field 'mStatus'");
    view = finder.findRequiredView(source, R.id.issue_type, "field 'mType'");
    target.mType = finder.castView(view, R.id.issue_type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.issue_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.issue_date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.issue_ticketNumber, "field 'mTicketNumber'");
    target.mTicketNumber = finder.castView(view, R.id.issue_ticketNumber, "field 'mTicketNumber'");
  }

  /**
   * Nulling the fields drops the holder's references to the row views, so those views can be
   * released.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mImage = null;
    target.mStatus = null;
    target.mType = null;
    target.mDate = null;
    target.mTicketNumber = null;
  }
}
