package com.app.pokktsdk;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;

import java.io.Serializable;

/**
 * The app's settings for the SDK: its keys, what it integrates, the optional user profile and the
 * analytics to use. The app fills it with the setters and hands it to TellalinManager.initTellalin.
 * Serializable, because it travels in Intents.
 */
public class TellalinConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applicationId;
	private String securityKey;
	private PokktIntegrationType integrationType = PokktIntegrationType.INTEGRATION_TYPE_ALL;
	private String offerWallAssetValue = "";
	private boolean closeOnSuccessFlag;
	private String thirdPartyUserId;
	private String emailAddress;
	private String maturityRating;
	private String mobileNo;
	private String name;
	private String age;
	private String sex;
	private String location;
	private String maritalStatus;
	private String birthday;
	private String facebookId;
	private String twitterHandle;
	private String education;
	private String nationality;
	private String employment;
	private AnalyticsType selectedAnalyticsType = AnalyticsType.NONE;
	private String googleAnalyticsId = "";

	/**
	 * @return the application id given by Tellalin
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * @param applicationId the application id given by Tellalin
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * @return the security key given by Tellalin
	 */
	public String getSecurityKey() {
		return securityKey;
	}

	/**
	 * @param securityKey the security key given by Tellalin
	 */
	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	/**
	 * @return what the app integrates; INTEGRATION_TYPE_OFFERWALL_ONLY turns the video ads off
	 */
	public PokktIntegrationType getIntegrationType() {
		return integrationType;
	}

	/**
	 * @param integrationType what the app integrates; INTEGRATION_TYPE_OFFERWALL_ONLY turns the video ads off
	 */
	public void setIntegrationType(PokktIntegrationType integrationType) {
		this.integrationType = integrationType;
	}

	/**
	 * @return the asset (coin) value the offerwall shows, "" for the server's
	 */
	public String getOfferWallAssetValue() {
		return offerWallAssetValue;
	}

	/**
	 * @param offerWallAssetValue the asset (coin) value the offerwall shows, "" for the server's
	 */
	public void setOfferWallAssetValue(String offerWallAssetValue) {
		this.offerWallAssetValue = offerWallAssetValue;
	}

	/**
	 * @return whether the offerwall closes after a successful offer
	 */
	public boolean isCloseOnSuccessFlag() {
		return closeOnSuccessFlag;
	}

	/**
	 * @param closeOnSuccessFlag whether the offerwall closes after a successful offer
	 */
	public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
		this.closeOnSuccessFlag = closeOnSuccessFlag;
	}

	/**
	 * @return the app's own id of the user
	 */
	public String getThirdPartyUserId() {
		return thirdPartyUserId;
	}

	/**
	 * @param thirdPartyUserId the app's own id of the user
	 */
	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}

	/**
	 * @return the user's e-mail address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress the user's e-mail address
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the maturity rating of the app's content
	 */
	public String getMaturityRating() {
		return maturityRating;
	}

	/**
	 * @param maturityRating the maturity rating of the app's content
	 */
	public void setMaturityRating(String maturityRating) {
		this.maturityRating = maturityRating;
	}

	/**
	 * @return the user's mobile number
	 */
	public String getMobileNo() {
		return mobileNo;
	}

	/**
	 * @param mobileNo the user's mobile number
	 */
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	/**
	 * @return the user's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the user's name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the user's age
	 */
	public String getAge() {
		return age;
	}

	/**
	 * @param age the user's age
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * @return the user's sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex the user's sex
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the user's location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location the user's location
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the user's marital status
	 */
	public String getMaritalStatus() {
		return maritalStatus;
	}

	/**
	 * @param maritalStatus the user's marital status
	 */
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * @return the user's birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * @param birthday the user's birthday
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * @return the user's Facebook id
	 */
	public String getFacebookId() {
		return facebookId;
	}

	/**
	 * @param facebookId the user's Facebook id
	 */
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * @return the user's Twitter handle
	 */
	public String getTwitterHandle() {
		return twitterHandle;
	}

	/**
	 * @param twitterHandle the user's Twitter handle
	 */
	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}

	/**
	 * @return the user's education
	 */
	public String getEducation() {
		return education;
	}

	/**
	 * @param education the user's education
	 */
	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * @return the user's nationality
	 */
	public String getNationality() {
		return nationality;
	}

	/**
	 * @param nationality the user's nationality
	 */
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	/**
	 * @return the user's employment status
	 */
	public String getEmployment() {
		return employment;
	}

	/**
	 * @param employment the user's employment status
	 */
	public void setEmployment(String employment) {
		this.employment = employment;
	}

	/**
	 * @return the analytics that the SDK's events go to
	 */
	public AnalyticsType getSelectedAnalyticsType() {
		return selectedAnalyticsType;
	}

	/**
	 * @param selectedAnalyticsType the analytics that the SDK's events go to
	 */
	public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
		this.selectedAnalyticsType = selectedAnalyticsType;
	}

	/**
	 * @return the Google Analytics tracking id, used with AnalyticsType.GOOGLE_ANALYTICS
	 */
	public String getGoogleAnalyticsId() {
		return googleAnalyticsId;
	}

	/**
	 * @param googleAnalyticsId the Google Analytics tracking id, used with AnalyticsType.GOOGLE_ANALYTICS
	 */
	public void setGoogleAnalyticsId(String googleAnalyticsId) {
		this.googleAnalyticsId = googleAnalyticsId;
	}
}
