/*
 * Supplies address suggestions to a dropdown. getFilter's worker thread asks the Geocoder for up
 * to five matches of the typed text. publishResults then swaps the new list in on the main thread
 * and notifies the views. getView and convertResultToString render an Address the same way, by
 * joining its lines.
 */
package es.renretro.attendciudadano.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for the typed text, found by Android's Geocoder. Items are Address objects.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "AutoCompleteAdapter";
    /**
     * The upper bound passed to the Geocoder for each query.
     */
    private static final int MAX_RESULTS = 5;

    private LayoutInflater mInflater;
    private Geocoder mGeocoder;
    /**
     * publishResults replaces this list as a whole, and nothing changes it in place.
     */
    private List<Address> mAddresses = new ArrayList<>();

    public AutoCompleteAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mGeocoder = new Geocoder(context);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused. The root of the one-line dropdown layout is a TextView,
            // which makes the cast below valid.
            view = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) view).setText(toText(mAddresses.get(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's own thread, so the geocoder may block here.
                FilterResults results = new FilterResults();
                List<Address> found = new ArrayList<>();
                // Null text, or a device with no geocoder, gives an empty result instead of an
                // error.
                if (constraint != null && Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = mGeocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                        if (addresses != null) {
                            found.addAll(addresses);
                        }
                    } catch (Exception e) {
                        // Service or I/O errors are logged and the empty list is published, so the
                        // dropdown just clears.
                        Log.w(TAG, "Error while geocoding " + constraint, e);
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mAddresses = (List<Address>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When an item is chosen, the same comma-joined text shown in the list goes into
                // the text field.
                return toText((Address) resultValue);
            }
        };
    }

    /**
     * The address lines joined by commas.
     */
    private static String toText(Address address) {
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is inclusive, so <= visits every line, and -1 (no lines) gives
        // empty text. For example, lines "A" and "B" become "A, B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
