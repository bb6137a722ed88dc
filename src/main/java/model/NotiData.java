package model;

/** A push message kept in the app's Realm store; its fields are the JSON the page's push list reads. */
public class NotiData {
    /**
     * The field names are the JSON keys, so renaming one changes what the page's push list reads.
     */
    private int pid;
    private String npsNo;
    private String title;
    private String body;
    private String sendDate;
    private String regDate;

    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public String getNpsNo() { return npsNo; }
    public void setNpsNo(String npsNo) { this.npsNo = npsNo; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getSendDate() { return sendDate; }
    public void setSendDate(String sendDate) { this.sendDate = sendDate; }
    public String getRegDate() { return regDate; }
    public void setRegDate(String regDate) { this.regDate = regDate; }
}
