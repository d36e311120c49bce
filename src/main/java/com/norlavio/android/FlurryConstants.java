/*
 * String constants used as action identifiers, grouped under headings for the welcome flow, the
 * menu, the chat screen and the profile screen. Each value is a compile-time constant, so classes
 * that read these fields get the literal copied in when they are compiled and must be recompiled
 * after a value changes. The values do not follow one pattern: most are camel case without
 * separators, and the spelling and case of each value can differ from its field name.
 */
package com.norlavio.android;

/**
 * The class holds only public static final fields and has no methods, so it is used only through
 * its static fields.
 */
public class FlurryConstants {

    //WELCOME
    public static final String VIEW_WALLET = "ViewWallet";
    /**
     * Field names shorten some words that the values keep in the same short form, for example
     * SEND_CON_REQ holds "SendConReq", so search by the exact value when matching it elsewhere.
     */
    public static final String SEND_GIFT = "SendGift";
    public static final String SHARE_APP_VIA_FB = "ShareAppViaFB";
    public static final String SHARE_APP_VIA_EMAIL = "ShareAppViaEmail";
    public static final String SEND_CON_REQ="SendConReq";
    public static final String LOGOUT="Logout";
    public static final String LOGIN="Login";
    public static final String VIEW_CONNECT="ViewConnect";
    public static final String VIEW_PEOPLE="ViewPeople";
    public static final String SIGN_UP="SignUp";
    public static final String SKIP_SIGN_UP="SkipSignUp";

    //MENU ITEMS
    public static final String VIEW_PROFILE="View_Profile";
    public static final String WALLET_ACTIVATION="WalletActivation";
    public static final String VIEW_TRANS_HIS="ViewTransHis";
    public static final String WALLET_STATEMENT_REQ="WalletStatementReq";
    public static final String VIEW_TUTORIAL="ViewTutorial";
    public static final String SHARE_APP="ShareApp";
    public static final String VIEW_TC="ViewTC";
    public static final String VIEW_PRIVACY_AND_POLICY="ViewPrivacyandPolicy";
    public static final String VIEW_HELP_FEEDBACK="ViewHelpFeedback";



    //CHAT SCREEN ITEMS
    public static final String VIEW_PHOTO_GALLERY ="ViewPhotoGallery";
    public static final String TAKE_PHOTO ="TakePhoto";
    public static final String VIDEO_FROM_GALLERY ="VideoFromGallery";
    public static final String SEND_VOICE ="SendVoice";
    public static final String SEND_STICKER ="SendSticker";
    public static final String SEND_TEXT ="SendText";
    public static final String SEND_MULTIMEDIA ="SendMultimedia";
    public static final String SEND_MAP ="SendMap";
    public static final String SEND_MESS_PROF ="SendMessProf";

    //PROFILE SCREEN ITEMS
    public static final String EDIT_PROFILE="EditProfile";
    public static final String EDIT_NEARBY_INFORMATION_SETTING="EditNearbyInformationSetting";
    public static final String SET_PIN_CODE_TO_OPENING="SetPINCodetoOpening";
    public static final String SET_PIN_CODE_TO_TRANS="SetPINCodetoTrans";
    public static final String SET_PIN_CODE_TO_WALLET="SetPINCodetoWallet";
    public static final String EDIT_ACCEPT_GIFTS_SETTING="EditAcceptGiftsSetting";
    public static final String EDIT_ACCEPT_TRADE_SETTING="EditAcceptTradeSetting";
    public static final String EDIT_LAST_SEEN_SET="EditLastSeenSet";
    public static final String EDIT_ACCEPT_MESSAGES_SETTING="EditAcceptMessagesSetting";
    public static final String CHANGE_AUTO_SAVE="ChangeAutoSave";
    public static final String CHANGE_BIRTHDAY_NOTIF="ChangeBirthdayNotif";
    public static final String CHANGE_PROFILE_PICTURE="ChangeProfilePicture";
    public static final String CHANGE_EMAIL_ADDRESS="ChangeEmailAddress";
    public static final String CHANGE_PASSWORD="ChangePassword";
    public static final String PHOTO_FROM_GALLERY="PhotoFromGallery";
    public static final String EDIT_GALLERY_SET="EditGallerySet";
    public static final String ADD_PHOTO="AddPhoto";
    public static final String DELETE_PHOTO="DeletePhoto";
    public static final String TAKE_VIDEO="TakeVideo";
    public static final String VIEW_PERSONAL_DETAILS="ViewPersonalDetails";
    public static final String VIEW_SECURITY_PRIVACY="ViewSecurityPrivacy";
    public static final String DELETE_ACCOUNT="DeleteAccount";
    public static final String VIEW_BLOCKED_LIST="ViewBlockedList";
    public static final String UNBLOCK_USER_ON_BLOCKED_LIST="UnblockUseronBlockedList";
}
