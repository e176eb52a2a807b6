/*
 * Reverse-geocodes a latitude and longitude into one printable line, and returns the placeholder
 * "-" whenever no address can be produced. getIssueAddress forwards only issues that report
 * coordinates. getLocationAddress asks the platform Geocoder for at most one result and joins that
 * result's address lines with commas.
 */
package es.renretro.attendciudadano.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import es.renretro.attendciudadano.model.Issue;

import java.util.List;

public class AddressUtils {
    private static final String TAG = "AddressUtils";

    public static String getIssueAddress(final Context context, final Issue issue) {
        if (issue.hasCoordinates()) {
            // Get from latitude/longitude
            return getLocationAddress(context, issue.getLatitude(), issue.getLongitude());
        }
        // An issue without coordinates gets the same "-" as a failed lookup, so callers cannot
        // tell the two cases apart.
        return "-";
    }

    public static String getLocationAddress(final Context context, final Double latitude, final Double longitude) {
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(context);
            Log.v(TAG, "Geocoder is present");

            try {
                // latitude and longitude are unboxed for this call, so a null Double throws a
                // NullPointerException; the catch below then returns "-". The lookup can block on
                // the network.
                List<Address> addresses = geocoder.getFromLocation(
                        latitude,
                        longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    String result = "";
                    Address address = addresses.get(0);
                    Log.v(TAG, "Address is " + address.toString());

                    Log.v(TAG, "getMaxAddressLineIndex=" + address.getMaxAddressLineIndex());
                    // getMaxAddressLineIndex is the last valid index, or -1 when there are no
                    // lines, so adding one gives the line count. Lines "A" and "B" give "A, B"; no
                    // lines give an empty string rather than "-".
                    int maxaddr = address.getMaxAddressLineIndex() + 1;
                    for (int j = 0; j < maxaddr; j++) {
                        if ("".equals(result)) {
                            result += address.getAddressLine(j);
                        } else {
                            result += ", " + address.getAddressLine(j);
                        }
                    }

                    Log.v(TAG, "Final Address value=" + result);
                    return result;

                }
            } catch (Exception e) {
                // Service I/O errors and invalid coordinates end up here and fall through to the
                // placeholder.
                Log.w(TAG, "Error while geocoding: " + e.getMessage(), e);
            }

        } else {
            Log.w(TAG, "Geocoder is not present");
        }

        return "-";
    }
}
