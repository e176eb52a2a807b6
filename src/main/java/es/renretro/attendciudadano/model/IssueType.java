/*
 * Parcelable node in a hierarchy of issue types, holding id, description, level, parent id, child
 * marker and icon, all as strings. Whether a type can be chosen is stored as a text flag and
 * tested against the TRUE constant. The two-argument constructor builds a selectable type. The
 * no-argument constructor leaves every field null, so isSelectable returns false until setSelect
 * is called.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IssueType implements Parcelable {
    /**
     * Compared by exact, case-sensitive equality in isSelectable.
     */
    private static final String TRUE = "S\u00ed";

    private String mId;
    private String mDescription;
    private String mSelect;
    private String mLevel;
    private String mParentId;
    private String mHasChild;
    private String mIcon;

    public IssueType() {
    }

    public IssueType(String id, String description) {
        setId(id);
        setDescription(description);
        // A type built from an id and description is always selectable.
        setSelect(TRUE);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setSelect(String select) {
        mSelect = select;
    }

    public boolean isSelectable() {
        // Any other value, including null, counts as not selectable.
        return mSelect != null && mSelect.equals(TRUE);
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getHasChild() {
        return mHasChild;
    }

    public void setHasChild(String hasChild) {
        this.mHasChild = hasChild;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order must match the Parcel constructor one for one, because values are read back
        // by position.
        parcel.writeString(this.mId);
        parcel.writeString(this.mDescription);
        parcel.writeString(this.mSelect);
        parcel.writeString(this.mLevel);
        parcel.writeString(this.mParentId);
        parcel.writeString(this.mHasChild);
        parcel.writeString(this.mIcon);
    }

    protected IssueType(Parcel in) {
        this.mId = in.readString();
        this.mDescription = in.readString();
        this.mSelect = in.readString();
        this.mLevel = in.readString();
        this.mParentId = in.readString();
        this.mHasChild = in.readString();
        this.mIcon = in.readString();
    }

    public static final Creator<IssueType> CREATOR = new Creator<IssueType>() {
        @Override
        public IssueType createFromParcel(Parcel source) {
            return new IssueType(source);
        }

        @Override
        public IssueType[] newArray(int size) {
            return new IssueType[size];
        }
    };
}
