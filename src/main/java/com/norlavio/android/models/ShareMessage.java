/*
 * Holds the parts of a share: recipient and copy arrays, several title and message variants,
 * links, a QR code file path and a subject. Each field is filled by its own setter, and none is
 * derived from another. Some accessor names differ from their fields: getRecipients and
 * setRecipients read and write receivers, and setWebLink, getIconLink and setIconLink use a
 * capital L for weblink and iconlink.
 */
package com.norlavio.android.models;

public class ShareMessage {

    /**
     * Kept by reference, not copied, so later changes to the caller's array show up here.
     */
    private String[] receivers;
    private String[] carbonCopies;
    private String postTitle;
    private String messengerPostTitle;
    private String messengerPost;
    private String post;
    private String message;
    private String messageShortForm;
    private String messageVeryShortForm;
    private String weblink;
    private String downloadlink;
    private String iconlink;
    private String specialIconlink;
    private String qrCodeFilePath;
    private String subject;

    /**
     * Sets only receivers, which leaves carbonCopies null. The no-arg constructor instead gives
     * both arrays an empty value.
     */
    public ShareMessage(String[] recipients) {
        receivers = recipients;
    }

    public ShareMessage() {
        receivers = new String[]{};
        carbonCopies = new String[]{};
    }

    public String[] getRecipients() {
        return receivers;
    }

    public void setRecipients(String[] recipients) {
        this.receivers = recipients;
    }

    public String[] getCarbonCopies() {
        return carbonCopies;
    }

    public void setCarbonCopies(String[] carbonCopies) {
        this.carbonCopies = carbonCopies;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getMessengerPostTitle() {
        return messengerPostTitle;
    }

    public void setMessengerPostTitle(String messengerPostTitle) {
        this.messengerPostTitle = messengerPostTitle;
    }

    public String getMessengerPost() {
        return messengerPost;
    }

    public void setMessengerPost(String messengerPost) {
        this.messengerPost = messengerPost;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageShortForm() {
        return messageShortForm;
    }

    public void setMessageShortForm(String messageShortForm) {
        this.messageShortForm = messageShortForm;
    }

    public String getMessageVeryShortForm() {
        return messageVeryShortForm;
    }

    public void setMessageVeryShortForm(String messageVeryShortForm) {
        this.messageVeryShortForm = messageVeryShortForm;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWebLink(String weblink) {
        this.weblink = weblink;
    }

    public String getDownloadlink() {
        return downloadlink;
    }

    public void setDownloadlink(String downloadlink) {
        this.downloadlink = downloadlink;
    }

    public String getIconLink() {
        return iconlink;
    }

    public void setIconLink(String iconlink) {
        this.iconlink = iconlink;
    }

    public String getSpecialIconlink() {
        return specialIconlink;
    }

    public void setSpecialIconlink(String specialIconlink) {
        this.specialIconlink = specialIconlink;
    }

    public String getQrCodeFilePath() {
        return qrCodeFilePath;
    }

    public void setQrCodeFilePath(String qrCodeFilePath) {
        this.qrCodeFilePath = qrCodeFilePath;
    }
}
