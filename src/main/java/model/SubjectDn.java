package model;

/** A certificate's subject DN that signed in, with the day (yyyyMMdd) it was first recorded. */
public class SubjectDn {
    private String subjectDn;
    private String date;

    public String getSubjectDn() { return subjectDn; }
    public void setSubjectDn(String subjectDn) { this.subjectDn = subjectDn; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    /**
     * getDn and getName both return the whole subject DN; no name is parsed out of it.
     */
    public String getDn() { return subjectDn; }

    public String getName() { return subjectDn; }
}
