/*
 * Runs a two-step certificate request over plain sockets. requestCertificate builds an "R1"
 * request from new session parameters. requestKmCertificate then sends an "R2" request that reuses
 * the session IV and the seed key and IV stored by that first call, so it must follow
 * requestCertificate on the same instance. Each request opens its own SocketConnection, writes a
 * header-framed request, hands the connection to parseResponse and closes it again. parseResponse
 * reads a 44-byte header and then the payload; for an R2 reply with status SC201 or SC203 it
 * decrypts the payload with the seed key to extract certificate and key fields. The latest outcome
 * is kept in the shared results table, which the getters read.
 */
package com.dalleria.keystore;

import app.asn1.ProtocolCodec;
import app.asn1.ProtocolException;
import app.asn1.SocketConnection;

import android.content.Context;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Framing and field helpers such as buildHeader, getPayloadLength and readPrefixed are inherited
 * from ProtocolCodec rather than defined here.
 */
public class IcrClient extends ProtocolCodec {
   /**
    * Set by requestCertificate from getIndex of the session parameters and reused by
    * requestKmCertificate; it stays null until the first R1 call.
    */
   private byte[] sessionIv = null;
   /**
    * Copied from the session parameters' USERRANDOMVALUE and handed back to the caller as
    * RANDOMNUMBER when R1 succeeds.
    */
   public String userRandomValue = null;
   /**
    * Seed IV and key start as 16 zero bytes each; requestCertificate replaces them, and
    * parseResponse needs them to decrypt R2 payloads.
    */
   private byte[] seedIv;
   private byte[] seedSecretKey;
   /**
    * Five ASCII '0' characters unless the constructor receives a non-empty key; both request
    * headers are built with it.
    */
   private byte[] defaultKey;
   private Context context;
   private String host;
   private int port;
   /**
    * close() closes whichever of these three connections is non-null.
    */
   SocketConnection r1Session;
   SocketConnection r2Session;
   SocketConnection keySession;
   /**
    * Replaced at the start of each request, so all getters return null before the first request.
    */
   Hashtable<String, Object> results;

   @Deprecated
   public IcrClient(String address, int port) {
      // Passes a null key so the default key is kept.
      this(address, port, null);
   }

   @Deprecated
   public IcrClient(String address, int port, byte[] key) {
      this.seedIv = new byte[16];
      this.seedSecretKey = new byte[16];
      this.defaultKey = new byte[]{'0', '0', '0', '0', '0'};
      this.context = null;
      this.host = null;
      this.port = 0;
      this.r1Session = null;
      this.r2Session = null;
      this.keySession = null;
      this.results = null;
      // A negative result means the ICRP feature is not licensed; host and port then stay null and
      // 0, but the object is still built.
      int result = LicenseManager.checkFlag(LicenseManager.FLAG_ICRP);
      if (result < 0) {
         KswLog.error("sdk", "Fail to init ICRProtocol : -8013");
      } else {
         this.host = address;
         this.port = port;
         // A null or empty key leaves the five-character default in place.
         if (key != null && key.length > 0) {
            this.defaultKey = key;
         }

      }
   }

   /**
    * Builds the CODE/MESSAGE table used by the R2 decryption and field-read failures, with the
    * message looked up from the provider by that code.
    */
   private Hashtable<String, Object> errorResult(String code) {
      Hashtable<String, Object> result = new Hashtable();
      result.put("CODE", code);
      result.put("MESSAGE", CryptoUtils.getProvider().getErrorMessage(code));
      return result;
   }

   /**
    * Always returns a table holding CODE and MESSAGE and never propagates these failures: a read
    * failure gives NT301, an unknown response type PT202, and an unreadable length PT205.
    */
   private Hashtable<String, Object> parseResponse(SocketConnection conn) {
      // fixed-size header carrying the response type and the payload length
      byte[] rawdata = new byte[44];
      Hashtable<String, Object> results = new Hashtable();

      try {
         conn.readFully(rawdata);
      } catch (IOException e) {
         results.put("CODE", "NT301");
         String message = CryptoUtils.getProvider().getErrorMessage("NT301");
         results.put("MESSAGE", message);
         return results;
      }

      // The header begins with a two-character response type; only R1, R2, S1 and S2 are accepted.
      String responseCode = this.readTwoBytesString(rawdata);
      if (!responseCode.equals("R1") && !responseCode.equals("R2") && !responseCode.equals("S1") && !responseCode.equals("S2")) {
         String errorCode = "PT202";
         results.put("CODE", errorCode);
         String message = CryptoUtils.getProvider().getErrorMessage(errorCode);
         results.put("MESSAGE", message);
         return results;
      } else {
         int payloadSize;
         try {
            payloadSize = this.getPayloadLength(rawdata);
         } catch (KswException e) {
            String errorCode = "PT205";
            results.put("CODE", errorCode);
            String message = CryptoUtils.getProvider().getErrorMessage(errorCode);
            results.put("MESSAGE", message);
            return results;
         }

         // The buffer is sized from the header's length field, and readFully fills it completely
         // or throws.
         byte[] payload = new byte[payloadSize];

         try {
            conn.readFully(payload);
         } catch (IOException e) {
            results.put("CODE", "NT301");
            String message = CryptoUtils.getProvider().getErrorMessage("NT301");
            results.put("MESSAGE", message);
            return results;
         }

         // Status code and message are read from the payload as received, before any decryption.
         String statusCode = this.readFirstString(payload);
         String message = this.readFieldAsString(payload);
         results.put("CODE", statusCode);
         results.put("MESSAGE", message);
         // Only R2 replies carry key material; every other accepted type returns just the code and
         // message.
         if (!responseCode.equals("R2")) {
            return results;
         } else {
            if (statusCode.equals("SC201")) {
               try {
                  // The decrypted bytes replace the payload, so the field reads below work on
                  // plaintext.
                  payload = this.parseEncrypted(payload, this.seedIv, this.seedSecretKey);
               } catch (Exception e) {
                  return this.errorResult("PT201");
               }

               byte[] cert;
               try {
                  cert = this.readPrefixed(payload);
               } catch (Exception e) {
                  // Each field has its own negative code, -8841 for the certificate and -8842 for
                  // the key, so a caller can tell which read failed.
                  return this.errorResult(Integer.toString(-8841));
               }

               byte[] key;
               try {
                  key = this.readSecondField(payload);
               } catch (Exception e) {
                  return this.errorResult(Integer.toString(-8842));
               }

               results.put("CERT", cert);
               results.put("KEY", key);
            } else if (statusCode.equals("SC203")) {
               try {
                  payload = this.parseEncrypted(payload, this.seedIv, this.seedSecretKey);
               } catch (Exception e) {
                  return this.errorResult("PT201");
               }

               byte[] cert;
               try {
                  cert = this.readPrefixed(payload);
               } catch (Exception e) {
                  return this.errorResult(Integer.toString(-8841));
               }

               byte[] key;
               try {
                  key = this.readSecondField(payload);
               } catch (Exception e) {
                  return this.errorResult(Integer.toString(-8842));
               }

               // errorCode moves from -8843 to -8844 only once kmcert has been read, so the single
               // catch reports whichever of the two reads failed.
               String errorCode = Integer.toString(-8843);
               byte[] kmcert;
               byte[] kmkey;
               try {
                  kmcert = this.readThirdField(payload);
                  errorCode = Integer.toString(-8844);
                  kmkey = this.readFourthField(payload);
               } catch (Exception e) {
                  return this.errorResult(errorCode);
               }

               results.put("CERT", cert);
               results.put("KEY", key);
               results.put("KMCERT", kmcert);
               results.put("KMKEY", kmkey);
            }

            // An R2 reply with any other status returns only its code and message.
            return results;
         }
      }
   }

   public void close() {
      // All three closes share one try, so a ProtocolException from an earlier close skips the
      // later ones and is swallowed.
      try {
         if (this.r1Session != null) {
            this.r1Session.close();
         }

         if (this.r2Session != null) {
            this.r2Session.close();
         }

         if (this.keySession != null) {
            this.keySession.close();
         }
      } catch (ProtocolException e) {
      }

   }

   public String getRandomNumber() {
      // After a failed request the table holds only CODE and MESSAGE, so the getters return null
      // for the missing keys.
      return this.results == null ? null : (String)this.results.get("RANDOMNUMBER");
   }

   public byte[] getCert() {
      return this.results == null ? null : (byte[])this.results.get("CERT");
   }

   public byte[] getKey() {
      return this.results == null ? null : (byte[])this.results.get("KEY");
   }

   public byte[] getKmCert() {
      return this.results == null ? null : (byte[])this.results.get("KMCERT");
   }

   public byte[] getKmKey() {
      return this.results == null ? null : (byte[])this.results.get("KMKEY");
   }

   public Hashtable<String, Object> requestCertificate() {
      this.results = new Hashtable();
      // Each call overwrites the session IV, random value, seed key and seed IV, so a later R2
      // request uses the values from the most recent call.
      Hashtable<String, Object> sessionInfo = this.createSessionParams();
      this.sessionIv = this.getIndex(sessionInfo);
      this.userRandomValue = (String)sessionInfo.get("USERRANDOMVALUE");
      this.seedSecretKey = (byte[])sessionInfo.get("SEED_SECRETKEY");
      this.seedIv = (byte[])sessionInfo.get("SEED_IV");
      // Reported as NL108 if the header cannot be built; once it is built, a connection failure
      // reports NT110 instead.
      String errorCode = "NL108";

      byte[] request;
      try {
         request = this.buildHeader("R1", this.sessionIv, this.defaultKey);
         errorCode = "NT110";
      } catch (KswException e) {
         return this.errorResult(errorCode);
      }

      try {
         this.r1Session = new SocketConnection(this.host, this.port);
      } catch (ProtocolException e) {
         return this.errorResult(errorCode);
      }

      try {
         this.r1Session.write(request);
      } catch (IOException e) {
         // A failed write reports NT302 and closes the connection before returning.
         this.results.put("CODE", "NT302");
         this.results.put("MESSAGE", CryptoUtils.getProvider().getErrorMessage("NT302"));

         try {
            this.r1Session.close();
         } catch (ProtocolException closeError) {
         }

         return this.results;
      }

      this.results = this.parseResponse(this.r1Session);
      String respCode = (String)this.results.get("CODE");
      // A CODE beginning with "SC" counts as success, and only then is the random value added as
      // RANDOMNUMBER.
      if (!respCode.substring(0, 2).equals("SC")) {
         try {
            this.r1Session.close();
         } catch (ProtocolException e) {
         }

         return this.results;
      } else {
         this.results.put("RANDOMNUMBER", this.userRandomValue);

         try {
            this.r1Session.close();
         } catch (ProtocolException e) {
         }

         return this.results;
      }
   }

   /**
    * Needs sessionIv and the seed values from a preceding requestCertificate. Header, connection
    * and write failures report NL108, NT110 and NT302; otherwise it returns parseResponse's table
    * with CERT and KEY, plus KMCERT and KMKEY for SC203.
    */
   public Hashtable<String, Object> requestKmCertificate() {
      this.results = new Hashtable();

      byte[] request;
      try {
         request = this.buildHeader("R2", this.sessionIv, this.defaultKey);
      } catch (KswException e) {
         this.results.put("CODE", "NL108");
         this.results.put("MESSAGE", CryptoUtils.getProvider().getErrorMessage("NL108"));
         return this.results;
      }

      try {
         this.r2Session = new SocketConnection(this.host, this.port);
      } catch (ProtocolException e) {
         this.results.put("CODE", "NT110");
         this.results.put("MESSAGE", CryptoUtils.getProvider().getErrorMessage("NT110"));
         return this.results;
      }

      try {
         this.r2Session.write(request);
      } catch (IOException e) {
         this.results.put("CODE", "NT302");
         this.results.put("MESSAGE", CryptoUtils.getProvider().getErrorMessage("NT302"));

         try {
            this.r2Session.close();
         } catch (ProtocolException closeError) {
         }

         return this.results;
      }

      // The connection is closed whichever branch is taken.
      this.results = this.parseResponse(this.r2Session);
      String respCode = (String)this.results.get("CODE");
      if (!respCode.substring(0, 1).equals("SC")) {
         try {
            this.r2Session.close();
         } catch (ProtocolException e) {
         }

         return this.results;
      } else {
         try {
            this.r2Session.close();
         } catch (ProtocolException e) {
         }

         return this.results;
      }
   }
}
