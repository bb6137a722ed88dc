package com.priretec.onepass.fido.uaf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.client.asm.process.ASM;
import com.priretec.onepass.fido.common.BiometricThresholds;
import com.priretec.onepass.fido.common.ShortPair;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.tlv.SignRequest;
import com.priretec.onepass.fido.tlv.TlvParser2;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.OperationHeader;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacets;
import com.priretec.onepass.fido.uaf.util.Util;
import com.priretec.onepass.oms.asm.command.ASMResponse;
import com.priretec.onepass.oms.asm.command.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** UAF 1.0 messages as the jobs read them: the registration request, its policy, trusted facets, the assertion TLV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolTest {

    private static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\",\"appID\":\"https://127.0.0.1/facets\",\"serverData\":\"sd\"},"
            + "\"challenge\":\"%s\",\"username\":\"client-01\",\"policy\":{\"accepted\":[[{\"aaid\":[\"0012#0001\"]}],[{\"aaid\":[\"0012#0002\"]}]],"
            + "\"disallowed\":[{\"aaid\":[\"0012#0002\"]}]}}]";

    private static AuthenticatorInfo info(String aaid) {
        return Util.gson.fromJson("{\"aaid\":\"" + aaid + "\"}", AuthenticatorInfo.class);
    }

    @Test
    public void registrationRequestParsesAndValidates() throws Exception {
        RegistrationRequest request = new RegistrationRequest();
        request.fromJSON(String.format(REG_REQUEST, "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo"));
        request.validate();
        assertEquals("client-01", request.getUsername());
        assertArrayEquals(new String[]{"0012#0001", "0012#0002"}, request.getPolicy().getAaids());

        request.fromJSON(String.format(REG_REQUEST, "short"));
        try {
            request.validate();
            fail();
        } catch (InvalidException e) {
            assertEquals(208011, e.getErrorCode());
        }
        request.fromJSON(String.format(REG_REQUEST, "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo").replace("\"minor\":0", "\"minor\":1"));
        try {
            request.validate();
            fail();
        } catch (InvalidException e) {
            assertEquals(208012, e.getErrorCode());
        }
    }

    @Test
    public void policyMatchesAcceptedSetsLessTheDisallowed() {
        RegistrationRequest request = new RegistrationRequest();
        request.fromJSON(String.format(REG_REQUEST, "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo"));
        Policy policy = request.getPolicy();
        AuthenticatorInfo first = info("0012#0001");
        AuthenticatorInfo[][] match = policy.matchAuthenticators(new AuthenticatorInfo[]{info("0012#0002"), first, info("0099#0001")});
        assertEquals(1, match.length);
        assertArrayEquals(new AuthenticatorInfo[]{first}, match[0]);
        assertEquals(0, policy.matchAuthenticators(new AuthenticatorInfo[]{info("0012#0002")}).length);
        assertEquals(1, policy.getMatchCriteriaList().size());
    }

    @Test
    public void anAuthenticatorWhoseRegistrationsNeverCameIsNotRegistered() {
        ASM asm = new ASM();
        asm.addAuthInfos(new AuthenticatorInfo[]{info("0012#0001")});
        asm.initRegInfoList();
        assertFalse(asm.isRegistered("0012#0001"));
    }

    @Test
    public void trustedFacetsHoldTheFacetOfVersionOneZero() throws Exception {
        TrustedFacets facets = TrustedFacets.fromJSON("{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},"
                + "\"ids\":[\"android:apk-key-hash:abc\",\"https://127.0.0.1\"]}]}");
        assertTrue(facets.containsFacet("android:apk-key-hash:abc"));
        assertFalse(facets.containsFacet("android:apk-key-hash:other"));
        assertFalse(TrustedFacets.fromJSON("{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":1},"
                + "\"ids\":[\"android:apk-key-hash:abc\"]}]}").containsFacet("android:apk-key-hash:abc"));
    }

    @Test
    public void operationHeaderKeepsItsExtensions() {
        OperationHeader header = new OperationHeader();
        header.fromJSON("{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"exts\":[{\"id\":\"ext-1\",\"data\":\"AQ\",\"fail_if_unknown\":false}]}");
        assertEquals("ext-1", header.getExts()[0].getId());
    }

    /** Optional fields left out of the JSON read as absent. */
    @Test
    public void optionalFieldsLeftOutReadAsAbsent() throws Exception {
        BiometricAccuracyDescriptor accuracy = BiometricAccuracyDescriptor.fromJson("{\"FAR\":0.001}");
        assertEquals(0.001, accuracy.getFAR(), 0);
        assertNull((Object) accuracy.getFAAR());
        assertNull((Object) ReturnUAFRequest.fromJSON("{\"statusCode\":101200,\"op\":\"Reg\"}").getLifetimeMillis());
        assertNull((Object) BiometricThresholds.parseJson("{\"qualityLevel\":3}").getCoverage());
    }

    /** The authenticator's version pair is stored as JSON and read back by getInfo as a UAF Version. */
    @Test
    public void versionPairUsesTheMajorAndMinorKeys() throws Exception {
        ShortPair pair = ShortPair.fromJson("{\"major\":1,\"minor\":2}");
        assertEquals(1, pair.getMajor());
        assertEquals(2, pair.getMinor());
        assertEquals(1, Version.fromJson(new ShortPair((short) 1, (short) 0).toJson()).getMajor());
    }

    @Test
    public void asmNormalResponseCarriesStatusOk() throws Exception {
        final Bundle[] sent = new Bundle[1];
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                sent[0] = msg.getData();
            }
        });
        asm.returnNormalResponse();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ASMResponse.parseResponse(sent[0].getString("message")).getStatusCode());
    }

    private static byte[] tlv(int tag, byte[] value) throws Exception {
        byte[] out = new byte[4 + value.length];
        ByteCodec.writeTag((short) tag, out, 0);
        ByteCodec.writeLength((short) value.length, out, 2);
        ByteCodec.writeBytes(value, out, 4);
        return out;
    }

    // UAFV1_AUTH_ASSERTION { SIGNED_DATA { AAID, ASSERTION_INFO, NONCE, FINAL_CHALLENGE_HASH,
    // TRANSACTION_CONTENT_HASH, KEYID, COUNTERS }, SIGNATURE }
    private static byte[] assertion(int mode, boolean withTransaction) throws Exception {
        byte[] signedData = tlv(0x3E04, ByteArrays.concat(
                tlv(0x2E0B, "0012#0001".getBytes()),
                tlv(0x2E0E, new byte[]{1, 0, (byte) mode, 1, 0}),
                tlv(0x2E0F, new byte[]{7, 7, 7, 7, 7, 7, 7, 7}),
                tlv(0x2E0A, new byte[32]),
                withTransaction ? tlv(0x2E10, new byte[]{5, 5, 5, 5}) : new byte[0],
                tlv(0x2E09, new byte[]{9, 8, 7, 6}),
                tlv(0x2E0D, new byte[]{3, 0, 0, 0})));
        return tlv(0x3E02, ByteArrays.concat(signedData, tlv(0x2E06, new byte[]{4, 4, 4})));
    }

    @Test
    public void authAssertionDecodes() throws Exception {
        AuthAssertion decoded = new AuthAssertionDecoder().decode(assertion(1, false));
        assertEquals("0012#0001", new String(decoded.getAAID()));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, decoded.getKeyId());
        assertEquals(3, decoded.getSignCounter().intValue());
        assertArrayEquals(new byte[]{4, 4, 4}, decoded.getSignature());
        try {
            new AuthAssertionDecoder().decode(assertion(1, true));
            fail("mode 1 carries no transaction hash");
        } catch (Exception expected) {
        }
    }

    @Test
    public void signAssertionParsesIntoTheSignRequestItEncodes() throws Exception {
        byte[] raw = assertion(2, true);
        SignRequest request = new TlvParser2().parse(raw);
        assertEquals(2, request.getFlag());
        assertArrayEquals(raw, request.toBytesWithAttestation());
        try {
            new TlvParser2().parse(assertion(2, false));
            fail("mode 2 needs the transaction hash");
        } catch (Exception expected) {
        }
    }
}
