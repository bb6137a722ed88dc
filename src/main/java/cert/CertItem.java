package cert;

import com.dalleria.keystore.KeyInfo;

import kr.or.fendabex.smart.R;

/**
 * One row of the certificate list: the certificate and the texts the row shows. usageLabel is the
 * row's state ("만료", "만료예정", or what the list sets, "이용중"); empty means normal.
 */
public class CertItem {
    public final KeyInfo cert;
    private final String subjectDn;
    public final String name;
    public final String policy;
    public final String issuer;
    public final String expiryDate;
    private String usageLabel;
    private int iconRes = R.drawable.img_normal;
    public String statusText = "";
    private String accessibilityText = "";

    public CertItem(KeyInfo cert) {
        this.cert = cert;
        // subjectDn comes from getCertPolicy. CertManager compares it with the last login to put
        // that certificate first.
        this.subjectDn = cert.getCertPolicy();
        this.name = cert.loadCertId();
        this.policy = cert.getIssuerName();
        this.issuer = cert.loadDisplayNameOrDefault();
        this.expiryDate = cert.loadExtraInfo();
        int expiry = cert.checkExpiry();
        // A negative checkExpiry gives the expired label, 0 the near-expiry label, and a positive
        // value no label.
        this.usageLabel = expiry < 0 ? "만료" : expiry == 0 ? "만료예정" : "";
        setStatusText(usageLabel);
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public String getUsageLabel() {
        return usageLabel;
    }

    /**
     * Changes only the label. statusText and the accessibility text stay as they are until
     * setStatusText is called.
     */
    public void setUsageLabel(String usageLabel) {
        this.usageLabel = usageLabel;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getAccessibilityText() {
        return accessibilityText;
    }

    public void setStatusText(String statusText) {
        // Null is stored as empty. The accessibility text is rebuilt here so it always matches
        // statusText.
        this.statusText = statusText == null ? "" : statusText;
        // The status is added only when non-empty, so a normal row's text ends at the expiry date.
        this.accessibilityText = name + ", " + policy + ", 발급기관 " + issuer + ", 만료일 " + expiryDate
                + (this.statusText.isEmpty() ? "" : ", " + this.statusText);
    }
}
