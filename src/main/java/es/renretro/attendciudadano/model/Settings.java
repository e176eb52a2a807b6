/*
 * Holds the council's parameters: social network links, which issue fields and map layers to show,
 * screen titles, contact and legal pages, and the switches for registering and notifications. The
 * accessors are plain, with no checks, so any value the parser sets is kept exactly as given, null
 * included. The initial field values below are the ones the app works with until a parsed object
 * replaces them.
 */
package es.renretro.attendciudadano.model;

/**
 * The council's parameters as read by SettingsParser. The defaults are those of a first start, before
 * the server has answered.
 */
public class Settings {

    /**
     * Empty rather than null, unlike the other text fields, so it can be shown before anything
     * sets it.
     */
    private String mCouncilDescription = "";
    private String mFacebookUrl;
    private String mTwitterUrl;
    private String mInstagramUrl;
    private String mYoutubeUrl;
    /**
     * The subject and description fields start shown, while the creator of journal entries starts
     * hidden.
     */
    private boolean mShowSubject = true;
    private boolean mShowDescription = true;
    private boolean mShowDiaryCreator;
    /**
     * The map starts with all three groups of issues shown: the user's own, other users' and the
     * council's.
     */
    private boolean mMapViewMyTickets = true;
    private boolean mMapViewOthers = true;
    private boolean mMapViewCouncil = true;
    /**
     * The titles stay null until set, so readers of these getters must handle null.
     */
    private String mAppTitle;
    private String mMyTicketsTitle;
    private String mAllTicketsTitle;
    /**
     * Registering and notifications both start off until a parsed value turns them on.
     */
    private boolean mRegisterEnabled;
    private String mContactUrl;
    private String mLegalUrl;
    private boolean mNotificationsEnabled;
    private String mPolicyUrl;
    /**
     * Keeps 1024 whenever the parameters never set it.
     */
    private int mImageSize = 1024;
    /**
     * Unlike the text titles above, this one is an int.
     */
    private int mTitle;

    public String getCouncilDescription() {
        return mCouncilDescription;
    }

    public void setCouncilDescription(String value) {
        mCouncilDescription = value;
    }

    public String getFacebookUrl() {
        return mFacebookUrl;
    }

    public void setFacebookUrl(String value) {
        mFacebookUrl = value;
    }

    public String getTwitterUrl() {
        return mTwitterUrl;
    }

    public void setTwitterUrl(String value) {
        mTwitterUrl = value;
    }

    public String getInstagramUrl() {
        return mInstagramUrl;
    }

    public void setInstagramUrl(String value) {
        mInstagramUrl = value;
    }

    public String getYoutubeUrl() {
        return mYoutubeUrl;
    }

    public void setYoutubeUrl(String value) {
        mYoutubeUrl = value;
    }

    public boolean isShowSubject() {
        return mShowSubject;
    }

    public void setShowSubject(boolean value) {
        mShowSubject = value;
    }

    public boolean isShowDescription() {
        return mShowDescription;
    }

    public void setShowDescription(boolean value) {
        mShowDescription = value;
    }

    public boolean isShowDiaryCreator() {
        return mShowDiaryCreator;
    }

    public void setShowDiaryCreator(boolean value) {
        mShowDiaryCreator = value;
    }

    public boolean isMapViewMyTickets() {
        return mMapViewMyTickets;
    }

    public void setMapViewMyTickets(boolean value) {
        mMapViewMyTickets = value;
    }

    public boolean isMapViewOthers() {
        return mMapViewOthers;
    }

    public void setMapViewOthers(boolean value) {
        mMapViewOthers = value;
    }

    public boolean isMapViewCouncil() {
        return mMapViewCouncil;
    }

    public void setMapViewCouncil(boolean value) {
        mMapViewCouncil = value;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    public void setAppTitle(String value) {
        mAppTitle = value;
    }

    public String getMyTicketsTitle() {
        return mMyTicketsTitle;
    }

    public void setMyTicketsTitle(String value) {
        mMyTicketsTitle = value;
    }

    public String getAllTicketsTitle() {
        return mAllTicketsTitle;
    }

    public void setAllTicketsTitle(String value) {
        mAllTicketsTitle = value;
    }

    public boolean isRegisterEnabled() {
        return mRegisterEnabled;
    }

    public void setRegisterEnabled(boolean value) {
        mRegisterEnabled = value;
    }

    public String getContactUrl() {
        return mContactUrl;
    }

    public void setContactUrl(String value) {
        mContactUrl = value;
    }

    public String getLegalUrl() {
        return mLegalUrl;
    }

    public void setLegalUrl(String value) {
        mLegalUrl = value;
    }

    public boolean isNotificationsEnabled() {
        return mNotificationsEnabled;
    }

    public void setNotificationsEnabled(boolean value) {
        mNotificationsEnabled = value;
    }

    public void setPolicyUrl(String value) {
        mPolicyUrl = value;
    }

    public int getImageSize() {
        return mImageSize;
    }

    public void setImageSize(int value) {
        mImageSize = value;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int value) {
        mTitle = value;
    }
}
