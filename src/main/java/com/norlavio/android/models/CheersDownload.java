/*
 * Tracks one download record. generateInitial builds it in the QUEUED state with its key, type,
 * owner and packet id, and the static setTo* helpers then move its status through the
 * DownloadStatus values. Each helper changes the object passed in and returns that same instance,
 * so calls can be chained or the return value ignored. The String overloads of setType and
 * setStatus turn stored text back into enum values.
 */
package com.norlavio.android.models;

public class CheersDownload {

    private int id;
    private String key;
    private MessageType type;
    private DownloadStatus status;
    private String owner;
    private String packetId;

    /**
     * The id is never set here, so it stays 0 until setId is called.
     */
    public static CheersDownload generateInitial(String key, MessageType type,String owner,String packetId) {

        CheersDownload download = new CheersDownload();
        download.setKey(key);
        download.setType(type);
        download.setStatus(DownloadStatus.QUEUED);
        download.setOwner(owner);
        download.setPacketId(packetId);
        return download;
    }

    /**
     * Repeating a state is harmless: the helper just assigns the same status again.
     */
    public static CheersDownload setToQueued(CheersDownload download) {
        download.setStatus(DownloadStatus.QUEUED);
        return download;
    }

    public static CheersDownload setToOnGoing(CheersDownload download) {
        download.setStatus(DownloadStatus.ONGOING);
        return download;
    }

    public static CheersDownload setToCompleted(CheersDownload download) {
        download.setStatus(DownloadStatus.COMPLETED);
        return download;
    }

    public static CheersDownload setToFailed(CheersDownload download) {
        download.setStatus(DownloadStatus.FAILED);
        return download;
    }

    public static CheersDownload setToS3ServiceFailed(CheersDownload download) {
        download.setStatus(DownloadStatus.FAILED_AMAZON_SERVICE);
        return download;
    }

    public static CheersDownload setToS3ClientFailed(CheersDownload download) {
        download.setStatus(DownloadStatus.FAILED_AMAZON_CLIENT);
        return download;
    }

    public CheersDownload() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MessageType getType() {
        return type;
    }

    /**
     * Maps text through MessageType.getMessageType. An unknown string stores null, and a null
     * string throws NullPointerException.
     */
    public void setType(String type) {
        this.type = MessageType.getMessageType(type);
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * Maps text through DownloadStatus.getStatus: "ongoing" gives ONGOING, but "Ongoing" gives
     * null because the match is case-sensitive.
     */
    public void setStatus(String status) {
        this.status = DownloadStatus.getStatus(status);
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

}
