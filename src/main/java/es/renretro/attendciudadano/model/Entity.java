/*
 * Holds an ordered list of key/value entries plus a list of error strings. Entries are appended
 * with no duplicate check, and lookups scan the list from the front.
 */
package es.renretro.attendciudadano.model;

import java.util.ArrayList;
import java.util.List;

public class Entity {
    private List<Entry> mEntries;
    private List<String> mErrors;

    public Entity() {
        mEntries = new ArrayList<>();
        mErrors = new ArrayList<>();
    }

    public void add(String key, String value) {
        mEntries.add(new Entry(key, value));
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getValue(String key) {
        String result = "";
        // With duplicate keys, the first entry added wins. An unknown key returns an empty string
        // rather than null.
        for (Entry e : mEntries) {
            if (e.getKey().equals(key)) {
                result = e.getValue();
                break;
            }
        }

        return result;
    }

    /*
     * error methods
     */

    public boolean hasErrors() {
        // The null check is needed because setErrors can replace the list with null.
        return mErrors != null && mErrors.size() > 0;
    }

    public List<String> getErrors() {
        return mErrors;
    }

    public void setErrors(List<String> errors) {
        mErrors = errors;
    }

    public static class Entry {
        String mKey;
        String mValue;

        public Entry(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }
}
