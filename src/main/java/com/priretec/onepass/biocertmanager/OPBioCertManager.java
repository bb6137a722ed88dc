package com.priretec.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;

import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.Time;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.DefaultSignedAttributeTableGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Bio-certificate use: certificate update, and CMS signatures with the stored certificate and its
 * private key (kept encrypted under the token key, see {@link OPCertManagerHelper#getPrivateKeyPkcs8()}).
 * Results are Bundles with "resultCode" (101200 on success) and "signedData".
 */
public class OPBioCertManager {
    static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * The first Context passed to getInstance is kept. Contexts passed later are ignored.
     */
    private static OPBioCertManager instance;

    private final Context context;

    public OPBioCertManager(Context context) {
        this.context = context;
    }

    public static synchronized OPBioCertManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioCertManager(context);
        }
        return instance;
    }

    /**
     * Renews the certificate of the key pair prepared by {@link OPCertManagerHelper}; the result goes
     * to the handler under the request code.
     */
    public void update(byte[] tokenData, Handler handler, int requestCode) {
        OPCertManagerHelper.sendCaUnavailable(handler, requestCode);
    }

    /** PKCS#7 signed data holding the data. */
    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt) throws OPException {
        return cmsSign(data, certificate, encPrivateKey, tokenKey, signReqDt, true);
    }

    /** Detached PKCS#7 signature of the data, as embedded in a PDF. */
    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt) throws OPException {
        return cmsSign(data, certificate, encPrivateKey, tokenKey, signReqDt, false);
    }

    /**
     * Errors from decryptWithWrapkey propagate with their own code. Only a failure to read the
     * PKCS#8 RSA key becomes 206066.
     */
    static PrivateKey privateKey(byte[] encPrivateKey, byte[] tokenKey) throws OPException {
        byte[] pkcs8 = OPCryptoHelper.decryptWithWrapkey(encPrivateKey, tokenKey);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new OPException(206066, e.getMessage());
        }
    }

    static Bundle signed(byte[] signedData) {
        Bundle result = new Bundle();
        result.putInt("resultCode", OPCertManagerHelper.RESULT_SUCCESS);
        result.putByteArray("signedData", signedData);
        return result;
    }

    private Bundle cmsSign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt,
                           boolean encapsulate) throws OPException {
        // The key is decrypted outside the try, so its errors are not turned into 206089.
        PrivateKey key = privateKey(encPrivateKey, tokenKey);
        try {
            X509CertificateHolder cert = new X509CertificateHolder(certificate);
            // The signing time is a signed attribute taken from signReqDt, so it is covered by the
            // signature.
            AttributeTable attributes = new AttributeTable(new Attribute(CMSAttributes.signingTime,
                    new DERSet(new Time(OPCertManagerUtil.getSigningTime(signReqDt)))));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes))
                    .build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(key), cert));
            // The signer's certificate is embedded, so a verifier needs no separate copy.
            generator.addCertificate(cert);
            return signed(generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded());
        } catch (Exception e) {
            throw new OPException(206089, e.getMessage());
        }
    }
}
