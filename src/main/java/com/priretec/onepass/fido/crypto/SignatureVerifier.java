/*
 * Verifies signatures by decoding a public key and then dispatching on a numeric type code from 1
 * to 6 to one SignatureAlgorithms verifier; any other code throws CodedException. verifyWithKey
 * checks a request's attestation as a signature over its challenge, while verifyResponse checks a
 * response's signature over its attestation. The same code table appears in both switches, so a
 * new type must be added to both.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.SignRequest;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.RegisterOut;

import java.security.PublicKey;

public class SignatureVerifier {
    /**
     * sigType both selects the verifier and is passed to CryptoUtils.decodePublicKey, so the key
     * is decoded for the same scheme that checks it.
     */
    public static boolean verifyWithKey(SignRequest signRequest, byte[] keyData, short keyType, short sigType)
            throws CodedException {
        byte[] challenge = signRequest.getChallenge();
        byte[] attestation = signRequest.getAttestation();

        PublicKey publicKey = CryptoUtils.decodePublicKey(keyData, keyType, sigType);

        // Codes 1 and 2 use EcdsaUtils with raw and DER signatures, 3 and 4 RsaKeyUtils plain and
        // octet-wrapped, and 5 and 6 EcdsaUtils2 raw and unconverted.
        switch (sigType) {
            case 1:
                return SignatureAlgorithms.verifyEcdsaRaw(challenge, attestation, publicKey);
            case 2:
                return SignatureAlgorithms.verifyEcdsaDer(challenge, attestation, publicKey);
            case 3:
                return SignatureAlgorithms.verifyEc(challenge, attestation, publicKey);
            case 4:
                return SignatureAlgorithms.verifyEcEncoded(challenge, attestation, publicKey);
            case 5:
                return SignatureAlgorithms.verifyPlain(challenge, attestation, publicKey);
            case 6:
                return SignatureAlgorithms.verifyDirect(challenge, attestation, publicKey);
            default:
                throw new CodedException(RegisterOut.decodeString(""));
        }
    }

    public static boolean verifyResponse(SignResponse response)
            throws CodedException {
        byte[] keyData;
        PublicKey publicKey;
        // Extended responses take the key from the first certificate and need a non-null
        // certificate array; others decode the payload using mode and version.
        if (response.isExtended()) {
            byte[][] certificates = response.getCertificates();

            if (certificates == null) {
                throw new CodedException();
            }

            publicKey = CryptoUtils
                    .parseCertificate(certificates[0]).getPublicKey();
        } else {
            keyData = response.getPayload();
            // getVersion is used again below as the type code, so key decoding and verification
            // agree.
            publicKey = CryptoUtils.decodePublicKey(keyData, response.getMode().shortValue(),
                    response.getVersion().shortValue());
        }

        byte[] attestation = response.getAttestation();
        byte[] signature = response.getSignature();
        switch (response.getVersion()) {
            case 1:
                return SignatureAlgorithms.verifyEcdsaRaw(attestation, signature,
                        publicKey);
            case 2:
                return SignatureAlgorithms.verifyEcdsaDer(attestation, signature,
                        publicKey);
            case 3:
                return SignatureAlgorithms.verifyEc(attestation, signature,
                        publicKey);
            case 4:
                return SignatureAlgorithms.verifyEcEncoded(attestation, signature,
                        publicKey);
            case 5:
                return SignatureAlgorithms.verifyPlain(attestation, signature, publicKey);
            case 6:
                return SignatureAlgorithms.verifyDirect(attestation, signature, publicKey);
            default:
                throw new CodedException(DeregisterIn.decodeString(""));
        }
    }
}
