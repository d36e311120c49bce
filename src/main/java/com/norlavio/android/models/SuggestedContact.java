/*
 * A BaseUser with one extra field, addressBookName. One constructor copies each value of an
 * existing BaseUser through its getters. The long constructor passes its arguments up to the
 * BaseUser constructor and keeps addressBookName itself.
 */
package com.norlavio.android.models;

import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.ResponseObject;

public class SuggestedContact extends BaseUser {

    private String addressBookName;

    @SuppressWarnings("unused")
    public SuggestedContact() {
        super();
    }


    /**
     * Reads the nineteen BaseUser values and passes them in the order the superclass constructor
     * expects.
     */
    public SuggestedContact(BaseUser baseUser) {
        super(baseUser.getBirthDayTimeStamp(), baseUser.getCity(), baseUser.getDistance(),
                baseUser.getEmail(), baseUser.getGenderId(), baseUser.getLastActiveTime(),
                baseUser.getLastActiveTimeText(), baseUser.getProfileName(), baseUser.getStatusId(), baseUser.getUserName(),
                baseUser.isCanSendGift(), baseUser.isCanSendMessage(), baseUser.isCanTrade(),
                baseUser.isConnected(), baseUser.isShowProfileGallery(), baseUser.getAboutMe(), baseUser.isOnline(),
                baseUser.isSuggestedContact(), baseUser.getWalletStatusId());
        this.addressBookName = addressBookName;
    }

    /**
     * addressBookName sits between userName and canSendGift in this list but is not sent to super.
     * The other nineteen arguments keep the superclass order.
     */
    public SuggestedContact(long birthDayTimeStamp, String city, double distance, String email,
                            ResponseObject genderId, long lastActiveTime,
                            String lastActiveTimeText, String profileName, ResponseObject status,
                            String userName, String addressBookName, boolean canSendGift,
                            boolean canSendMessage, boolean canTrade, boolean isConnected,
                            boolean isShowProfileGallery, String aboutMe, boolean isOnline,
                            boolean isSuggestedContact, ResponseObject walletStatusId) {
        super(birthDayTimeStamp, city, distance, email, genderId, lastActiveTime, lastActiveTimeText,
                profileName, status, userName, canSendGift, canSendMessage, canTrade,
                isConnected, isShowProfileGallery, aboutMe, isOnline, isSuggestedContact, walletStatusId);

        this.addressBookName = addressBookName;

    }

    public String getAddressBookName() {
        return addressBookName;
    }

    public void setAddressBookName(String addressBookName) {
        this.addressBookName = addressBookName;
    }
}
