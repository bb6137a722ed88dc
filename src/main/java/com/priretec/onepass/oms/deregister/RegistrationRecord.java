/*
 * Reads and writes a binary registration record made of nested tag-length-value elements, each
 * with a 2-byte tag and a 2-byte length, and holds the decoded fields. parse walks the input once
 * with a running offset. It checks each expected tag and fixed length in turn, fills a new record
 * through its setters, and throws CodedException on any mismatch, leftover byte or out-of-range
 * read. encode goes the other way: validate confirms the required fields are set, getEncodedLength
 * sums the element sizes to size the buffer, and the fields are written in the same order that
 * parse reads them.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scalar fields are boxed, so null means "not set". validate relies on this to reject a record
 * before it is encoded.
 */
public class RegistrationRecord {
  private Byte version;     //1
  private byte[] keyHandle;       //1
  private Short flag;     //2
  private Byte mode;      //1
  private Integer sequence;      //4
  private Short status;     //2
  private Short reserved;         //2
  private Short algorithm;         //2
  private Short count;            //2
  /**
   * Stays null when the input has no 0x280C element; encode and getEncodedLength then leave that
   * element out.
   */
  private byte[] extension;       //1
  /**
   * Stays null when the input has no 0x280B element; otherwise holds one FidoMessage per element,
   * in input order.
   */
  private FidoMessage[] entries;
  private byte [] signature;      //1
  /**
   * Holds one value per 0x2807 element, in input order. parse always fills at least one.
   */
  private Short[] counters;       //2

  /**
   * The input must hold exactly one record. A null array, a wrong tag or fixed length, a missing
   * signature or counter, or extra bytes after the last counter all throw CodedException.
   */
  public static RegistrationRecord parse(byte[] bytes) throws CodedException {
    OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    try {
      RegistrationRecord registrationRecord = new RegistrationRecord();

      if (bytes == null) {
        OnePassLogger.w(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      int offset = 0;
      // The outer tag sits at offset 0, and its length field follows at offset 2.
      if ((short) ByteCodec.readTag(bytes, offset) != (short) 0x3811) {
        OnePassLogger.w(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      offset += 2;

      // The outer length counts everything after the 4-byte header. A 121-byte record must carry
      // 117 here, so a record with trailing or missing bytes is rejected before any field is read.
      if (ByteCodec.readLength(bytes, offset) + 4 != bytes.length) {
        OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      offset += 2;

      if ((short) ByteCodec.readTag(bytes, offset) != 0x280D) {
        OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      offset += 2;

      // The version element must declare a length of exactly 1. The single byte after its header
      // is then taken as the version.
      if (ByteCodec.readLength(bytes, offset) != (short) 1) {
        OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      offset += 2;

      registrationRecord.setVersion(bytes[offset]);

      offset += 1;

      if ((short) ByteCodec.readTag(bytes, offset) != (short) 0x2E0B) {
        OnePassLogger.w(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      offset += 2;

      short handleLen = ByteCodec.readLength(bytes, offset);
      offset += 2;

      // Only a 9-byte key handle is accepted, the same length that validate demands, so parsed
      // records can be encoded again.
      if (handleLen != (short) 9) {
        OnePassLogger.w(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      byte[] handle = ByteCodec.readBytes(bytes, offset, handleLen);

      registrationRecord.setKeyHandle(handle);

      offset += handleLen;

      if ((short) ByteCodec.readTag(bytes, offset) != (short) 0x2809) {
        OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      offset += 2;

      // 15 = flag 2 + mode 1 + sequence 4 + status 2 + reserved 2 + algorithm 2 + count 2. These
      // are read back to back below with no inner tags, so the read order must match this layout.
      if (ByteCodec.readLength(bytes, offset) != (short) 15) {
        OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      offset += 2;

      registrationRecord.setFlag(ByteCodec.readShort(bytes, offset));

      offset += 2;

      registrationRecord.setMode(bytes[offset]);

      offset += 1;

      registrationRecord.setSequence(ByteCodec.readInt(bytes, offset));

      offset += 4;

      registrationRecord.setStatus(ByteCodec.readShort(bytes, offset));

      offset += 2;

      registrationRecord.setReserved(ByteCodec.readShort(bytes, offset));

      offset += 2;

      registrationRecord.setAlgorithm(ByteCodec.readShort(bytes, offset));

      offset += 2;

      registrationRecord.setCount(ByteCodec.readShort(bytes, offset));

      offset += 2;

      // This peeked tag decides which optional elements follow. It is updated after each optional
      // block, so the checks below see whatever tag comes next.
      short tag = (short) ByteCodec.readTag(bytes, offset);

      //tag extensionList (optional)
      if (tag == (short) 0x280C) {
        offset += 2;

        // The 2 bytes after the extension tag give the payload length. offset then moves past the
        // whole payload to the next tag.
        short extLen = (short) ByteCodec.readTag(bytes, offset);
        offset += 2;

        registrationRecord.setExtension(ByteCodec.readBytes(bytes, offset, extLen));

        offset += extLen;

        //offset now points past the extension
        tag = (short) ByteCodec.readTag(bytes, offset);
      }

      //tag fidomessages (optional)
      if (tag == (short) 0x280B) {
        // Each pass of the loop consumes one complete 0x280B element.
        List<FidoMessage> messages = new ArrayList<>();

        do {
          // Here offset still points at the element's tag. The length at offset + 2 plus the 4
          // header bytes gives the full element size, so a declared length of 20 consumes 24
          // bytes. FidoMessage.parse receives the element including its own header.
          int len = ByteCodec.readTag(bytes, offset + 2);
          len += 4;

          byte[] fidoMessageBytes = ByteArrays.copyOfRange(bytes, offset, len);
          messages.add(FidoMessage.parse(fidoMessageBytes));

          offset += len;

          tag = (short) ByteCodec.readTag(bytes, offset);
        } while (tag == (short) 0x280B);

        registrationRecord.setEntries(messages.toArray(new FidoMessage[0]));
      }

      //tag signature
      if (tag == (short) 0x280A) {
        offset += 2;

        short signatureLen = (short) ByteCodec.readTag(bytes, offset);
        offset += 2;

        registrationRecord.setSignature(ByteCodec.readBytes(bytes, offset, signatureLen));
        offset += signatureLen;
      } else {
        OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      tag = (short) ByteCodec.readTag(bytes, offset);
      // At least one counter element must directly follow the signature.
      if (tag != (short) 0x2807) {
        OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        throw new CodedException(GetRegistrationsOut.decodeString(""));
      }

      // The loop runs at least once. It stops at the end of the input or at the first tag that is
      // not a counter tag.
      List<Short> shorts = new ArrayList<>();

      do {
        // On the first pass this skips the tag checked above. On later passes it skips the tag
        // that the loop condition has just checked.
        offset += 2;

        short len = (short) ByteCodec.readTag(bytes, offset);
        offset += 2;
        // Only the first 2 bytes of the payload become the counter value. offset still advances by
        // the declared length, so a longer payload is stepped over.
        shorts.add(ByteCodec.readShort(bytes, offset));
        offset += len;

      } while (offset != bytes.length && (short) ByteCodec.readTag(bytes, offset) == (short) 0x2807);

      registrationRecord.setCounters(shorts.toArray(new Short[0]));

      // When the loop stops before the end of the array, the remaining bytes do not start another
      // counter element, and the record is rejected.
      if (offset != bytes.length) {
        OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
        throw new CodedException(OMSFingerPrintDesign.decodeString(""));
      }

      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      return registrationRecord;
    } catch (IndexOutOfBoundsException e) {
      // A read past the end of a truncated array, such as bytes[offset], lands here. It is turned
      // into a CodedException, so callers only need to handle one exception type, and the
      // low-level message is logged first.
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString("") + e.getMessage());
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }
  }

  public Byte getVersion() {
    return version;
  }

  public Integer getSequence() {
    return sequence;
  }

  public Short getCount() {
    return count;
  }

  /**
   * Computes the exact byte size that encode writes. validate runs first, so a missing required
   * field raises CodedException before the array lengths below are dereferenced. With no extension
   * or entries, a 64-byte signature and 2 counters, the total is 9 + 13 + 19 + 68 + 12 = 121.
   */
  short getEncodedLength() throws CodedException {
    OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
    try {
      validate();
    } catch (CodedException e) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString("") + e.getMessage());
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw e;
    }

    // This is the 4-byte outer header plus the version element: a 2-byte tag, a 2-byte length and
    // 1 byte of value.
    short length = (short) (4 + (2 + 2 + 1));
    length += 2 + 2 + (keyHandle.length);
    // This covers the 4-byte header and the fixed 15-byte block holding flag through count.
    length += 2 + 2 + 15;
    if (extension != null) {
      length += 2 + 2 + (extension.length);
    }
    if (entries != null) {
      for (int i = 0; i < entries.length; i++){
        // Each entry is counted as 4 header bytes plus computeLength. This must equal the length
        // of the entry's toBytes output, and encode checks that afterwards.
        length += 2 + 2 + entries[i].computeLength();
      }
    }
    length += (short)(2 + 2 + (signature.length));
    // Each counter element takes 6 bytes: tag, length and a 2-byte value.
    for (int i = 0; i < counters.length; i++) {
      length += (short) (2 + 2 + (2));
    }

    OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
    return length;
  }

  public void setVersion(Byte version) {
    this.version = version;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public void setFlag(Short flag) {
    this.flag = flag;
  }

  /**
   * The given array reference is stored as is, with no copy.
   */
  public void setKeyHandle(byte[] keyHandle) {
    this.keyHandle = keyHandle;
  }

  public void setEntries(FidoMessage[] entries) {
    this.entries = entries;
  }

  public void setCounters(Short[] counters) {
    this.counters = counters;
  }

  /**
   * Returns true or throws CodedException on the first required field that is null. extension and
   * entries may be null because both are optional. The 9-byte key handle rule mirrors parse, so
   * encoded records can be parsed again.
   */
  boolean validate() throws CodedException {
    OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));

    if (version == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    if ((keyHandle == null) || (keyHandle.length != 9)) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    if (flag == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    if (mode == null) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    if (sequence == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    if (status == null) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    if (reserved == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    if (algorithm == null) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    if (count == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    if (signature == null) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    if (counters == null) {
      OnePassLogger.e(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
      throw new CodedException(OMSFingerPrintDesign.decodeString(""));
    }

    OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    return true;
  }

  /**
   * Writes the record into a buffer of exactly getEncodedLength bytes. The elements go in the
   * order parse reads them: outer header, version, key handle, fixed block, optional extension and
   * entries, signature, then counters.
   */
  public byte[] encode() throws CodedException {
    OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    short length = getEncodedLength();
    byte[] bytes = new byte[length];
    int offset = 0;

    ByteCodec.writeTag((short) 0x3811, bytes, offset);
    // The outer length excludes its own 4-byte header, which matches the check in parse. For a
    // 121-byte record, 117 is written here.
    ByteCodec.writeLength((short) (length - 4), bytes, offset + 2);
    offset += 4;

    ByteCodec.writeTag((short) 0x280D, bytes, offset);
    ByteCodec.writeLength((short) 1, bytes, offset + 2);

    offset += 4;

    // The value is auto-unboxed. validate, called through getEncodedLength, has already ensured
    // version is not null.
    bytes[offset] = version;
    offset += 1;

    ByteCodec.writeTag((short) 0x2E0B, bytes, offset);
    ByteCodec.writeLength((short) keyHandle.length, bytes, offset + 2);
    offset += 4;

    ByteCodec.writeBytes(keyHandle, bytes, offset);

    offset += keyHandle.length;

    ByteCodec.writeTag((short) 0x2809, bytes, offset);
    ByteCodec.writeLength((short) 15, bytes, offset + 2);
    offset += 4;

    // The seven fixed-block values are written back to back with no tags, in the same order parse
    // reads them, filling exactly 15 bytes.
    ByteCodec.writeShort(flag, bytes, offset);
    offset += 2;

    bytes[offset] = mode;
    offset += 1;

    ByteCodec.writeInt(sequence, bytes, offset);
    offset += 4;

    ByteCodec.writeShort(status, bytes, offset);
    offset += 2;

    ByteCodec.writeShort(reserved, bytes, offset);
    offset += 2;

    ByteCodec.writeShort(algorithm, bytes, offset);
    offset += 2;

    ByteCodec.writeShort(count, bytes, offset);
    offset += 2;

    if (extension != null) {
      ByteCodec.writeTag((short)0x280C, bytes, offset);
      ByteCodec.writeLength((short)extension.length, bytes, offset + 2);
      offset += 4;

      ByteCodec.writeBytes(extension, bytes, offset);

      offset += extension.length;
    }

    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
        // Unlike the other elements, no tag or length is written here. toBytes is taken to produce
        // the complete element, header included.
        byte[] entryByte = entries[i].toBytes();
        ByteCodec.writeBytes(entryByte, bytes, offset);
        offset += entryByte.length;
      }
    }

    ByteCodec.writeTag((short) 0x280A, bytes, offset);
    ByteCodec.writeLength((short) signature.length, bytes, offset + 2);
    offset += 4;

    ByteCodec.writeBytes(signature, bytes, offset);
    offset += signature.length;

    // Each counter becomes its own 0x2807 element with a fixed length of 2. This matches the 6
    // bytes per counter counted in getEncodedLength.
    for (int i = 0; i < counters.length; i++) {
      ByteCodec.writeTag((short) (0x2807), bytes, offset);
      ByteCodec.writeLength((short) (2), bytes, offset + 2);
      offset += 4;

      ByteCodec.writeShort(counters[i], bytes, offset);
      offset += 2;
    }

    // Throws when the bytes written differ from the precomputed total, as would happen if an
    // entry's toBytes output did not match 4 + computeLength.
    if (offset != length) {
      OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), OMSFingerPrintDesign.decodeString(""));
      throw new CodedException(GetRegistrationsOut.decodeString(""));
    }

    OnePassLogger.d(TAG, OMSFingerPrintDesign.decodeString(""), GetRegistrationsOut.decodeString(""));
    return bytes;
  }

  public FidoMessage[] getEntries() {
    return entries;
  }

  public Short[] getCounters() {
    return counters;
  }

  public Short getStatus() {
    return status;
  }

  public void setStatus(Short status) {
    this.status = status;
  }

  public Byte getMode() {
    return mode;
  }

  public Short getAlgorithm() {
    return algorithm;
  }

  public void setMode(Byte mode) {
    this.mode = mode;
  }

  public void setCount(Short count) {
    this.count = count;
  }

  public void setSignature(byte[] signature) {
    this.signature = signature;
  }

  public byte[] getSignature() {
    return signature;
  }

  public Short getReserved() {
    return reserved;
  }

  public void setAlgorithm(Short algorithm) {
    this.algorithm = algorithm;
  }

  public void setExtension(byte[] extension) {
    this.extension = extension;
  }

  public byte[] getKeyHandle() {
    return keyHandle;
  }

  public Short getFlag() {
    return flag;
  }

  public void setReserved(Short reserved) {
    this.reserved = reserved;
  }

  public byte[] getExtension() {
    return extension;
  }

  @Override
  public String toString() {
    // Arrays.toString prints "null" for a null array, so a record without an extension or entries
    // still renders, with those fields shown as null.
    return GetRegistrationsOut.decodeString("") + this.version + OMSFingerPrintDesign.decodeString("") +
        Arrays.toString(this.keyHandle) + GetRegistrationsOut.decodeString("") +
        this.flag + OMSFingerPrintDesign.decodeString("") + this.mode + GetRegistrationsOut.decodeString("") +
        this.sequence + OMSFingerPrintDesign.decodeString("") + this.status + GetRegistrationsOut.decodeString("") +
        this.reserved + OMSFingerPrintDesign.decodeString("") + this.algorithm + GetRegistrationsOut.decodeString("") +
        this.count + OMSFingerPrintDesign.decodeString("") + Arrays.toString(this.extension) + GetRegistrationsOut.decodeString("") +
        Arrays.toString(this.entries) + OMSFingerPrintDesign.decodeString("") + Arrays.toString(this.signature) + GetRegistrationsOut.decodeString("") +
        Arrays.toString(this.counters) + OMSFingerPrintDesign.decodeString("");
  }

  /**
   * The String variable representing the component name to be logged for this class
   */
  private static final String TAG = "";
}
