package es.renretro.attendciudadano.utils;

public class NumberUtils {

    /**
     * "41.98" and "41,98" give 41.98; an empty or unreadable value gives null, which counts as no
     * coordinate.
     */
    public static Double parseCoordinate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
