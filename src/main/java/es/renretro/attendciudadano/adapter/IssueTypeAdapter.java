/*
 * Feeds a list widget with issue types, preceded by a placeholder entry that setTypes inserts.
 * Each row view caches its holder in its tag and is restyled on every getView call. The row's
 * weight and left padding come from the entry's level, and it takes the accent colour when its
 * description equals lastSelected. Paddings and the placeholder label are read once from resources
 * in the constructor.
 */
package es.renretro.attendciudadano.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;

public class IssueTypeAdapter extends BaseAdapter {
    public static final String NO_TYPE_ID = "xxxEmptyxxx";

    private IssueTypes mTypes;
    private LayoutInflater mInflater;

    private int mPaddingItemDefault;
    private int mPaddingItemLvlDefault;
    private int mPaddingItemLvl0;

    private String mEmptyDescription;
    /**
     * Holds a description, not an id. Each row's description is compared to it when the row is
     * drawn, so a change shows only after the list redraws.
     */
    public String lastSelected;

    public IssueTypeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        mEmptyDescription = context.getString(R.string.info_no_typology);

        Resources resources = context.getResources();
        mPaddingItemLvlDefault = resources.getDimensionPixelSize(R.dimen.item_default_padding_left);
        mPaddingItemLvl0 = resources.getDimensionPixelSize(R.dimen.item_lvl_0_padding_left);
        mPaddingItemDefault = resources.getDimensionPixelSize(R.dimen.item_default_padding);
    }

    /**
     * Changes the passed collection: a placeholder with id NO_TYPE_ID and the info_no_typology
     * label goes in front. Passing the same object twice adds a second placeholder.
     */
    public void setTypes(IssueTypes types) {
        types.addFirst(new IssueType(NO_TYPE_ID, mEmptyDescription));
        mTypes = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mTypes != null) ? mTypes.size() : 0;
    }

    @Override
    public IssueType getItem(int i) {
        return mTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so rows can only be told apart by position or through getItem.
        return 0;
    }

    @Override
    public boolean isEnabled(int i) {
        // A row is enabled only when its IssueType reports itself selectable, so such entries are
        // shown but can't be picked.
        return mTypes.get(i).isSelectable();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IssueTypeViewHolder viewHolder;

        if(view == null) {
            view = mInflater.inflate(R.layout.adapter_issue_type, viewGroup, false);
            viewHolder = new IssueTypeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (IssueTypeViewHolder) view.getTag();
        }

        viewHolder.decorate(getItem(i), mPaddingItemDefault, mPaddingItemLvlDefault, mPaddingItemLvl0, lastSelected);

        return view;
    }

    protected static class IssueTypeViewHolder {
        @Bind(R.id.type) public TextView mLabel;

        public IssueTypeViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void decorate(IssueType type, int paddingItemDefault, int paddingItemLvlDefault, int paddingItemLvl0, String lastSelected) {
            // Example: a type with level "0", or the placeholder, gets bold text and
            // mPaddingItemLvl0 on the left, while a level "1" type gets normal text and the
            // default left padding. Top, right and bottom always use the default padding.
            if ("0".equals(type.getLevel()) || NO_TYPE_ID.equals(type.getId())) {
                mLabel.setTypeface(null, Typeface.BOLD);
                mLabel.setPadding(paddingItemLvl0, paddingItemDefault, paddingItemDefault, paddingItemDefault);
            } else {
                mLabel.setTypeface(null, Typeface.NORMAL);
                mLabel.setPadding(paddingItemLvlDefault, paddingItemDefault, paddingItemDefault, paddingItemDefault);
            }

            // The icon goes on the left of the text. A null from getItemIcon clears any icon left
            // over from the row this view showed before.
            mLabel.setCompoundDrawablesWithIntrinsicBounds(getItemIcon(type), null, null, null);
            mLabel.setText(type.getDescription());

            // Both colour branches are set, so a recycled row doesn't keep the accent colour of
            // its previous entry.
            if (type.getDescription().equals(lastSelected))
                mLabel.setTextColor(ContextCompat.getColor(mLabel.getContext(), R.color.accent));
            else
                mLabel.setTextColor(ContextCompat.getColor(mLabel.getContext(), R.color.text));
        }


        private Drawable getItemIcon(IssueType item) {
            String iconName = item.getIcon();

            if (TextUtils.isEmpty(iconName))
                return null;

            Context context = mLabel.getContext();

            // The icon string is looked up by name as a drawable in the app's own package.
            // getIdentifier returns 0 when no such resource exists, and then the row gets no icon.
            int iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

            if (iconResId != 0)
                return ContextCompat.getDrawable(context, iconResId);

            return null;
        }
    }
}
