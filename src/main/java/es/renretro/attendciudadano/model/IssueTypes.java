/*
 * Parcelable ordered list of issue types: add appends a type at the tail and addFirst inserts one
 * at the head. get returns by position, and size also handles a null list.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IssueTypes implements Parcelable {
    private List<IssueType> mTypes;

    public IssueTypes() {
        mTypes = new ArrayList<>();
    }

    public void add(IssueType item){
        mTypes.add(item);
    }

    public void addFirst(IssueType item){
        // Existing types shift up by one; for example, [A, B] becomes [C, A, B] after addFirst(C).
        mTypes.add(0, item);
    }

    public int size(){
        return mTypes != null ? mTypes.size() : 0;
    }

    public List<IssueType> getTypes(){
        return mTypes;
    }

    public IssueType get(int index){
        // Unlike size, this has no null guard, and an out-of-range index throws.
        return mTypes.get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mTypes);
    }

    protected IssueTypes(Parcel in) {
        // Rebuilds each element through IssueType.CREATOR in the order the elements were written.
        this.mTypes = in.createTypedArrayList(IssueType.CREATOR);
    }

    public static final Creator<IssueTypes> CREATOR = new Creator<IssueTypes>() {
        @Override
        public IssueTypes createFromParcel(Parcel source) {
            return new IssueTypes(source);
        }

        @Override
        public IssueTypes[] newArray(int size) {
            return new IssueTypes[size];
        }
    };
}
