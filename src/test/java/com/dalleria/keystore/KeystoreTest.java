package com.dalleria.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.asn1.CertificateFinder;
import app.asn1.NativeCipher;
import app.asn1.SignatureVerifier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keystore behind its licence check (the licence stand-in refuses, so these call the code
 * behind it directly), with key material made by TestPki.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeystoreTest {
    private static TestPki pki;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void makeKeys() throws Exception {
        pki = new TestPki();
    }

    @Test
    public void licenceRefusal_endsListAndImport() {
        assertNull(CertStore.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals("NT110", new IcrClient("127.0.0.1", 1).requestCertificate().get("CODE"));
    }

    @Test
    public void npkiFolder_listsV3Certificate() throws Exception {
        String root = tmp.getRoot().getPath() + "/";
        pki.writeTo(new File(root + "NPKI/yessign/USER/" + TestPki.SUBJECT_DN));
        ArrayList<String> roots = new ArrayList<>(Collections.singletonList(root));
        List<KeyInfo> certs = CertificateFinder.loadNpkiCertificates(RuntimeEnvironment.getApplication(), roots);

        assertEquals(1, certs.size());
        KeyInfo info = certs.get(0);
        assertEquals(TestPki.SUBJECT_DN, info.getCertPolicy());
        assertEquals("범용개인", info.getIssuerName());
        assertEquals("V3", info.getCertSerial());
        assertEquals(1, info.checkExpiry());
        assertArrayEquals(pki.encryptedKey, info.getKeyBytes());
    }

    @Test
    public void encryptedKey_opensWithRightPasswordOnly() throws Exception {
        SignatureVerifier verifier = new SignatureVerifier();
        assertArrayEquals(pki.rsaKey, verifier.extractContent(pki.encryptedKey, TestPki.PASSWORD.getBytes()));
        assertArrayEquals(pki.vidRandom, verifier.tryExtractContent(pki.encryptedKey, TestPki.PASSWORD.getBytes()));
        assertNull(verifier.tryExtractContent(pki.encryptedKey, "wrong-pass".getBytes()));
        try {
            verifier.extractContent(pki.encryptedKey, "wrong-pass".getBytes());
            fail();
        } catch (KswException e) {
            assertEquals(-8501, e.code);
        }
    }

    @Test
    public void sign_makesCmsSignedDataOverTheNonce() throws Exception {
        KeyInfo info = new KeyInfo(pki.cert, pki.writeTo(tmp.newFolder("cert")));
        byte[] signed = NativeCipher.process(info, "nonce-123".getBytes(), TestPki.PASSWORD.getBytes());

        CMSSignedData cms = new CMSSignedData(signed);
        assertArrayEquals("nonce-123".getBytes(), (byte[]) cms.getSignedContent().getContent());
        X509CertificateHolder signer = (X509CertificateHolder) cms.getCertificates().getMatches(null).iterator().next();
        assertArrayEquals(pki.cert, signer.getEncoded());
        SignerInformation info0 = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(info0.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));
    }

    @Test
    public void vidCheck_matchesIdnOnlyWithRightPassword() throws Exception {
        String dir = pki.writeTo(tmp.newFolder("vid"));
        String cert = dir + "/signCert.der";
        String key = dir + "/signPri.key";
        SignatureVerifier verifier = new SignatureVerifier();
        assertEquals(0, verifier.verify(cert, key, TestPki.PASSWORD.getBytes(), TestPki.IDN.getBytes()));
        assertEquals(-8504, verifier.verify(cert, key, TestPki.PASSWORD.getBytes(), "8001011234568".getBytes()));
        assertEquals(-8501, verifier.verify(cert, key, "wrong-pass".getBytes(), TestPki.IDN.getBytes()));
    }

    @Test
    public void simpleKeyTokens_ofTwoTypesForOneCertificateLoadEach() throws Exception {
        RSKSWFinCertManager manager = new RSKSWFinCertManager() {
            @Override
            void sendCommand(String cmd, String param) {}
        };
        manager.context = RuntimeEnvironment.getApplication();
        // Robolectric has no AndroidKeyStore: each alias seals with its own stand-in "key".
        manager.cryptoHelper = new KeyStoreHelper(manager.context) {
            @Override
            public byte[] encryptRsa(String alias, byte[] plain) {
                return (alias + ":" + new String(plain)).getBytes();
            }

            @Override
            public byte[] decryptRsa(String alias, byte[] sealed) {
                String text = new String(sealed);
                return text.startsWith(alias + ":") ? text.substring(alias.length() + 1).getBytes() : null;
            }
        };
        manager.setCertSeqNum(77);
        manager.setSimpleKeyToken("finger-token");
        manager.regSimpleKeyToken("F");
        manager.setSimpleKeyToken("pin-token");
        manager.regSimpleKeyToken("P");

        assertEquals("finger-token", new JSONObject(manager.setSignParam(null, "{\"simpleKeyType\":\"F\"}")).getString("simpleKeyToken"));
        assertEquals("pin-token", new JSONObject(manager.setSignParam(null, "{\"simpleKeyType\":\"P\"}")).getString("simpleKeyToken"));
    }
}
