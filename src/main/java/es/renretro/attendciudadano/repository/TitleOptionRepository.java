/*
 * Contract for getting the list of title option strings.
 */
package es.renretro.attendciudadano.repository;

public interface TitleOptionRepository {

    String TAG = "TitleOptionRepository";

    String[] getTitleOptions();

}
