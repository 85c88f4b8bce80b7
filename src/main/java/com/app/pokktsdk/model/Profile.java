package com.app.pokktsdk.model;

/**
 * The user's profile as a social network login gave it. The app fills the fields of the one
 * profile that getSNSProfile returns; at init, each value it holds is used instead of the
 * matching value of TellalinConfig.
 */
public class Profile {

    private static final Profile snsProfile = new Profile();

    public String name;
    public String age;
    public String sex;
    public String maritalStatus;
    public String birthday;
    public String facebookId;

    /**
     * @return the SNS profile of the user, whose fields are null until the app fills them
     */
    public static Profile getSNSProfile() {
        return snsProfile;
    }
}
