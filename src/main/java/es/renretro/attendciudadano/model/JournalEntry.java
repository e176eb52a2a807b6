/*
 * Parcelable entry in an issue's journal, with id, date, text, creator, image and two flags. By
 * default an entry is visible and not closing. The two display methods join date, creator and text
 * into one line. The flags travel through the Parcel as ints, 1 for true and 0 for false.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JournalEntry implements Parcelable {
    private String mId;
    private String mDate;
    private String mText;
    private String mCreator;
    private String mImage;
    /**
     * Defaults to true so that entries built by either public constructor start visible. The
     * Parcel constructor overwrites it.
     */
    private boolean mVisible = true;
    private boolean mClosing;

    public JournalEntry() {
    }

    /**
     * The creator is set to an empty string so getDisplayTextAndCreator does not print the word
     * null. Example: for date d and text t, the line reads "d, : t".
     */
    public JournalEntry(String entry) {
        setText(entry);
        setCreator("");
    }

    public String getCreator() {
        return mCreator;
    }

    public void setCreator(String creator) {
        mCreator = creator;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isClosing() {
        return mClosing;
    }

    public void setClosing(boolean closing) {
        mClosing = closing;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getDisplayText(){
        // String concatenation prints a null date or null text as the word null.
        return mDate + ": " + mText;
    }

    public String getDisplayTextAndCreator(){
        return mDate + ", " + mCreator + ": " + mText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mDate);
        dest.writeString(this.mText);
        dest.writeString(this.mCreator);
        dest.writeString(this.mImage);
        // Each flag is encoded as 1 or 0. On reading, the value is compared with 1, so any other
        // int reads as false.
        dest.writeInt(this.mVisible ? 1 : 0);
        dest.writeInt(this.mClosing ? 1 : 0);
    }

    protected JournalEntry(Parcel in) {
        this.mId = in.readString();
        this.mDate = in.readString();
        this.mText = in.readString();
        this.mCreator = in.readString();
        this.mImage = in.readString();
        // Reads back in the same order as writeToParcel: first visibility, then closing.
        this.mVisible = in.readInt() == 1;
        this.mClosing = in.readInt() == 1;
    }

    public static final Creator<JournalEntry> CREATOR = new Creator<JournalEntry>() {
        @Override
        public JournalEntry createFromParcel(Parcel source) {
            return new JournalEntry(source);
        }

        @Override
        public JournalEntry[] newArray(int size) {
            return new JournalEntry[size];
        }
    };
}
