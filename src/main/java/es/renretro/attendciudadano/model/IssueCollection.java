/*
 * Parcelable list of issues together with a total page count. add appends an issue, push inserts
 * one at the front, and addAll appends a batch. size and get tolerate a null list; add, push and
 * addAll do not.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IssueCollection implements Parcelable {
    private List<Issue> mIssues;
    private int mTotalPages;

    public IssueCollection() {
        mIssues = new ArrayList<>();
    }

    public IssueCollection(List<Issue> issues) {
        // The given list is stored by reference, not copied, so later changes made through either
        // reference are shared.
        mIssues = issues;
    }

    public void add(Issue issue){
        mIssues.add(issue);
    }

    public void push(Issue issue){
        // Inserting at index 0 shifts every existing issue up by one; for example, [A, B] becomes
        // [C, A, B] after push(C).
        mIssues.add(0, issue);
    }

    public void addAll(List<Issue> issues){
        mIssues.addAll(issues);
    }

    public List<Issue> getIssues() {
        return mIssues;
    }

    public int size(){
        return mIssues != null ? mIssues.size() : 0;
    }

    public Issue get(int index){
        // Returns null only when the list itself is null. An out-of-range index still throws.
        return mIssues != null ? mIssues.get(index) : null;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public void setTotalPages(int totalPages) {
        mTotalPages = totalPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The page count is written before the list, and the Parcel constructor reads them back in
        // the same order.
        dest.writeInt(this.mTotalPages);
        dest.writeTypedList(this.mIssues);
    }

    protected IssueCollection(Parcel in) {
        this.mTotalPages = in.readInt();
        this.mIssues = in.createTypedArrayList(Issue.CREATOR);
    }

    public static final Creator<IssueCollection> CREATOR = new Creator<IssueCollection>() {
        @Override
        public IssueCollection createFromParcel(Parcel source) {
            return new IssueCollection(source);
        }

        @Override
        public IssueCollection[] newArray(int size) {
            return new IssueCollection[size];
        }
    };
}
