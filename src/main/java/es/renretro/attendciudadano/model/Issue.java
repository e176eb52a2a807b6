/*
 * Parcelable model of a reported issue: text fields, optional coordinates and a list of journal
 * entries. Subject, status and additional data pass through Encoding.fromUnicodeAndroid when set.
 * Subject, type, date and status are trimmed on read, but writeToParcel and toString use the
 * stored untrimmed values. writeToParcel and the Parcel constructor must list fields in the same
 * order, because a Parcel is read back by position.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

import es.renretro.attendciudadano.utils.Encoding;

import java.util.List;

public class Issue implements Parcelable {
    private String mId;
    private String mSubject;
    private String mType;
    private String mImage;
    private String mStatus;
    private String mDate;
    private String mAdditionalData;
    private String mDescription;
    private String mOwner;
    private String mSource;
    private String mErrorMessage;
    private List<JournalEntry> mJournal;
    private Double mLatitude;
    private Double mLongitude;

    public Issue() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSubject() {
        // Trimming happens on every read and leaves the stored value unchanged, so surrounding
        // whitespace still reaches the Parcel and toString.
        return mSubject != null ? mSubject.trim() : null;
    }

    public void setSubject(String subject) {
        // The conversion runs only through this setter. The Parcel constructor assigns mSubject
        // directly, so an unparcelled issue is not converted a second time.
        mSubject = Encoding.fromUnicodeAndroid(subject);
    }

    public String getType() {
        return mType != null ? mType.trim() : null;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public List<JournalEntry> getJournal() {
        return mJournal;
    }

    public void setJournal(List<JournalEntry> journal) {
        mJournal = journal;
    }

    public String getDate() {
        return mDate != null ? mDate.trim() : null;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getStatus() {
        return mStatus != null ? mStatus.trim() : null;
    }

    /**
     * Both coordinates must be present; a latitude without a longitude counts as no location.
     */
    public boolean hasCoordinates(){
        return mLatitude != null && mLongitude != null;
    }

    public void setStatus(String status) {
        mStatus = Encoding.fromUnicodeAndroid(status);
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        mAdditionalData = Encoding.fromUnicodeAndroid(additionalData);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mSubject);
        dest.writeString(this.mType);
        dest.writeString(this.mImage);
        dest.writeString(this.mStatus);
        dest.writeString(this.mDate);
        dest.writeString(this.mAdditionalData);
        dest.writeString(this.mDescription);
        dest.writeString(this.mOwner);
        dest.writeString(this.mSource);
        dest.writeString(this.mErrorMessage);
        // Coordinates are written as strings so that null can be carried. Example: 40.4 is written
        // as "40.4", and a null coordinate is written as a null string.
        dest.writeString(mLatitude != null ? String.valueOf(mLatitude) : null);
        dest.writeString(mLongitude != null ? String.valueOf(mLongitude) : null);
        dest.writeTypedList(this.mJournal);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods.
     */
    protected Issue(Parcel in) {
        this.mId = in.readString();
        this.mSubject = in.readString();
        this.mType = in.readString();
        this.mImage = in.readString();
        this.mStatus = in.readString();
        this.mDate = in.readString();
        this.mAdditionalData = in.readString();
        this.mDescription = in.readString();
        this.mOwner = in.readString();
        this.mSource = in.readString();
        this.mErrorMessage = in.readString();
        final String lat = in.readString();
        if (lat != null) {
            // Double.valueOf reverses the String.valueOf used when writing, so the value
            // round-trips. A null string leaves the field null and makes hasCoordinates false.
            mLatitude = Double.valueOf(lat);
        }
        final String lon = in.readString();
        if (lon != null) {
            mLongitude = Double.valueOf(lon);
        }
        // Rebuilds each journal entry through JournalEntry.CREATOR, giving a new list that is
        // separate from the sender's.
        this.mJournal = in.createTypedArrayList(JournalEntry.CREATOR);
    }

    @Override
    public String toString() {
        return "Issue{" +
                "mId='" + mId + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mType='" + mType + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mAdditionalData='" + mAdditionalData + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mOwner='" + mOwner + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mErrorMessage='" + mErrorMessage + '\'' +
                ", mJournal=" + mJournal +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                '}';
    }

    /**
     * The framework uses this to rebuild issues from a Parcel, including issues nested inside an
     * IssueCollection.
     */
    public static final Creator<Issue> CREATOR = new Creator<Issue>() {
        @Override
        public Issue createFromParcel(Parcel source) {
            return new Issue(source);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };
}
