package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.io.ValidationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 서명인증요청데이터.<br>
 * <br>
 * 이 클래스는 {@link #serialize} 와 {@link #parse} 메소드를 통해서 <br>
 * TLV형식을 지원한다. 그리고, 다음과 같은 기능을 지원한다.
 * <li> 멤버변수 각각에 대한 get/set 메소드
 * <li> {@link #getCertificatesLength()}
 * <br><br>
 * Class that manages the <b>SignCmd</b> data.<br> <br> This class uses {@link ByteArrays} <br> This
 * class supports the transformation from and to the <b>TLV
 * </b> format with {@link #serialize} and {@link #parse}
 * method.
 */
public class SignCmd {

    private Byte type;
    private byte[] keyHandle;
    private byte[] challenge;
    private byte[] appInfo;
    private byte[] signature;
    private byte[] extra;
    private byte[][] certificates;
    private final static String logTag = "SignCmd";

    public Byte getType() {
        return type;
    }

    /**
     * 멤버변수 certificate(필드)의 길이를 구하는 메소드.
     * (인증서마다 길이에 2를 더한 값의 합)
     *
     * Return the sum of the length of each entry in {@link #certificates}
     * plus 2 per entry.
     *
     * @return the total Length of certificate field <br> <p> <hr>
     */
    public short getCertificatesLength() {
        OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
        int certsLength = 0;
        if (this.certificates != null) {
            for (int i = 0; i < this.certificates.length; i++) {
                certsLength += this.certificates[i].length + 2;
            }
        }
        OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
        return (short) certsLength;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setCertificates(byte[][] certificates) {
        this.certificates = certificates;
    }

    /**
     * {@link SignCmd} 객체의 필수 필드(type, challenge, signature)가 채워져 있는지 검사하는 메소드.<br> <br>
     * 필수 필드가 모두 있으면 <code>true</code> 를 리턴하고, <br> 그렇지
     * 않으면 예외를 던진다.<br> Return <code>true</code> if
     * the instance value is valid, otherwise an exception is thrown.
     *
     * @return Return <code>true</code> if the instance has valid
     * values.otherwise an excpetion is thrown.<br> (Always <code>true</code>)
     * @throws CodedException
     */
    boolean validate() throws CodedException {
        OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));

        // 필수 필드인지 검사한다.
        if (this.type == null) {
            OnePassLogger.e(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            throw new CodedException(RegisterOut.unscramble(""));
        }
        if (this.challenge == null) {
            OnePassLogger.e(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
            OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
            throw new CodedException(ValidationHelper.unscramble(""));
        }
        if (this.signature == null) {
            OnePassLogger.e(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            throw new CodedException(RegisterOut.unscramble(""));
        }
        OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
        return true;
    }

    /**
     * 모든 멤버변수를 비교하는 메소드.<br>
     * 비교를 위한 메소드이지만,
     * instance 자체와도 <code>true</code> 를 리턴한다.<br> <br>
     * Return <code>true</code> if contents
     * in two instances are equal, otherwise returns
     * <code>false</code>.
     *
     * @param another <b>SignCmd</b> object to be compared with.
     *
     * @return Return <code> true </code> if contents in two
     * instances are equal, <br> otherwise <code> false </code>.
     */
    public boolean matches(SignCmd another) {

        if ((null == another)) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.keyHandle, another.getKeyHandle())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.type, another.getType())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.challenge, another.getChallenge())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.signature, another.getSignature())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.appInfo, another.getAppInfo())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.extra, another.getExtra())) {
            return false;
        } else if (!ByteArrayUtil.isEqual(this.certificates, another.getCertificates())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 멤버변수를 TLV형식으로 serialize 하는 메소드.<br>
     *
     * 본 클래스에서 정의한 SignCmd 객체를 <br> TLV 포맷을 가지는 바이트 배열(byte[])로 이진화한다. <br>
     * This method will be used to get the TLV(byte array) data<br>
     * from the <b>SignCmd</b> objects.<br> <br> Return byte []
     * after serializing this object.
     *
     * @return <code>byte []</code> after serializing this object.
     * @throws CodedException
     */
    public byte[] serialize() throws CodedException {

        OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));

        try {
            // 1. compute a length of TLV (validates the fields)
            short totalLength = this.computeLength();

            // 2. create byte[totalLength]
            byte[] serialized = new byte[totalLength];

            // 3. copy the value
            //
            // 3.1. Header
            ByteCodec.writeShort(
                    (short) 13315,
                    serialized, 0);
            ByteCodec.writeLength(
                    (short) (totalLength - 4),
                    serialized, 2);
            ByteCodec.writeShort(
                    (short) 10253,
                    serialized, 4);
            ByteCodec.writeLength(
                    (short) 1,
                    serialized, 6);

            // 3.2. Type
            serialized[8] = this.getType();

            int index = 9;
            // 3.3. keyHandle
            if (null != this.keyHandle) {
                ByteCodec.writeShort(
                        (short) 10244,
                        serialized, index);
                index = index + 2;

                ByteCodec.writeLength(
                        (short) this.keyHandle.length, serialized,
                        index);
                index = index + 2;

                ByteCodec.writeBytes(this.keyHandle, serialized, index);
                index = index + this.keyHandle.length;
            }


            // 3.4. Challenge
            ByteCodec.writeShort(
                    (short) 11786,
                    serialized, index);
            index = index + 2;

            ByteCodec.writeLength(
                    (short) this.challenge.length, serialized,
                    index);
            index = index + 2;

            ByteCodec.writeBytes(this.challenge, serialized, index);
            index = index + this.challenge.length;


            // 3.5. appInfo if not null
            if (null != this.appInfo) {
                ByteCodec.writeShort(
                        (short) 10256,
                        serialized, index);
                index = index + 2;

                ByteCodec.writeLength(
                        (short) this.appInfo.length, serialized,
                        index);
                index = index + 2;

                ByteCodec.writeBytes(this.appInfo, serialized, index);
                index = index + this.appInfo.length;
            }

            // 3.6. signature
            ByteCodec.writeShort(
                    (short) 10245, serialized,
                    index);
            index = index + 2;

            ByteCodec.writeLength(
                    (short) this.signature.length,
                    serialized, index);
            index = index + 2;

            ByteCodec.writeBytes(this.signature, serialized, index);
            index = index + this.signature.length;

            // 3.7. extra(optional)
            if (null != this.extra) {
                ByteCodec.writeShort(
                        (short) 10243,
                        serialized, index);
                index = index + 2;

                ByteCodec.writeLength(
                        (short) this.extra.length, serialized,
                        index);
                index = index + 2;

                ByteCodec.writeBytes(this.extra, serialized, index);
                index = index + this.extra.length;
            }

            // 3.8. certificates(optional)
            if (null != this.certificates) {

                for (int i = 0; i < this.certificates.length; i++) {
                    // 3.8.1. make a T-TAG
                    ByteCodec.writeShort(
                            (short) 10241,
                            serialized, index);
                    index = index + 2;

                    // 3.8.2. make a L-TAG
                    ByteCodec.writeLength(
                            (short) this.certificates[i].length, serialized,
                            index);
                    index = index + 2;

                    // 3.8.3. add value
                    ByteCodec.writeBytes(this.certificates[i], serialized,
                            index);
                    index = index + this.certificates[i].length;
                }
            }

            // 4. check length of serialized bytes
            //
            if (index != totalLength) {
                OnePassLogger.e(
                        logTag, ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException(
                        ValidationHelper.unscramble("")
                );
            }

            // 5. return serialize bytes
            //
            OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            return serialized;

        } catch (IndexOutOfBoundsException e) {

            // 6. when IndexOutOfBoundsException raised
            //
            OnePassLogger.e(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble("") + e.getMessage());
            OnePassLogger.e(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            throw new CodedException(RegisterOut.unscramble(""));
        }
    }

    public byte[][] getCertificates() {
        return certificates;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    /**
     * This method will return a total length of <br> instance
     * variables of this class when serialized (TLV encoded).<br>
     * <br> Return a total length which will be used to make
     * an array byte for the TLV format.
     *
     * @return <code>short</code> a total length
     * @throws CodedException
     */
    short computeLength() throws CodedException {
        OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));

        short totalLength = 0;

        // 1. check the validation
        //
        try {
            this.validate();
        } catch (CodedException e) {
            OnePassLogger.e(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble("") + e.getMessage());
            OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
            // pass the original exception
            throw e;
        }

        // 2. length of TLV header
        //
        // totalLength =
        // outer T-TAG(2) + outer L-TAG(2) +
        // type T-TAG(2) + type L-TAG(2) + type value(1)
        totalLength = (short) (4 + 5);

        // 3. necessary fields (T-TAG(2) + L-TAG(2) + value length)
        //
        // 3.1. keyHandle
        if (null != this.keyHandle) {
            totalLength += (short) (4 + this.keyHandle.length);
        }

        // 3.2. challenge
        totalLength += (short) (4 + this.challenge.length);

        // 3.3. appInfo
        if (null != this.appInfo) {
            totalLength += (short) (4 + this.appInfo.length);
        }

        // 3.4. signature
        totalLength += (short) (4 + this.signature.length);

        // 4. optional fields
        //
        // 4.1. extra
        if (null != this.extra) {

            totalLength += (short) (4 + this.extra.length);
        }


        // 4.2. certificate
        if (null != this.certificates) {
            for (int i = 0; i < this.certificates.length; i++) {
                totalLength += 4 + this.certificates[i].length;
            }
        }

        // 5. if pass all length
        OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
        return totalLength;
    }

    /**
     * 본 클래스에서 정의한 SignCmd유형의 데이터를 <br> TLV 포맷을 가지는 바이트 배열(byte[])로부터 파싱하는 메소드.<br> <br>
     * TLV형식의 바이트 배열이 형식을 충족하는지 검사한 후 에러가
     * 없을시에 {@link SignCmd}의 멤버변수들에 각각 파싱하여<br> 담아준다.
     * <br>
     * <br> Return new SignCmd object filled with data from
     * the binary(byte[])<br> already formatted in TLV.<br>
     *
     * @param binary <b> byte[] </b> a byte array to be decoded <br>
     * @return <code>SignCmd</code> A Deserialized <b>SignCmd</b>
     * object filled with data from <br> the binary(byte[]) already
     * formatted in TLV.
     * @throws CodedException
     */
    public static SignCmd parse(byte[] binary) throws CodedException {
        OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
        try {
            SignCmd instance = new SignCmd();


            if (null == binary) {
                OnePassLogger.e(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException();
            }
            // 1. parse header

            if (13315 != ByteCodec.readShort(
                    binary, 0)) {
                OnePassLogger.e(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException(
                        ValidationHelper.unscramble("")
                );
            }

            if ((int) ByteCodec.readLength(
                    binary, 2) + 4 != binary.length) {
                OnePassLogger.e(
                        logTag,
                        RegisterOut.unscramble(""),
                        ValidationHelper.unscramble("")
                );
                OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
                throw new CodedException(
                        RegisterOut.unscramble("")
                );
            }

            if (10253 != ByteCodec.readShort(
                    binary, 4)) {
                OnePassLogger.e(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException(
                        ValidationHelper.unscramble("")
                );
            }


            short typeLength = ByteCodec.readShort(
                    binary, 6);
            if (typeLength != 1) {
                OnePassLogger.e(
                        logTag,
                        RegisterOut.unscramble(""),
                        ValidationHelper.unscramble("")
                );
                OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
                throw new CodedException(
                        RegisterOut.unscramble("")
                );
            }

            // 2. parse Necessary fields
            //
            // 2.1. parse Type(W)
            instance.setType((byte) binary[8]);

            // 2.2. parse KeyHandle(optional)
            int index = typeLength + 4 + 4;
            short tag = ByteCodec.readShort(binary, index);
            if (10244 == tag) {
                short fieldLength = ByteCodec.readShort(binary, index
                        + 2);
                instance.setKeyHandle(ByteCodec.readBytes(binary,
                        index + 4, fieldLength));
                index = index + fieldLength + 4;
                tag = ByteCodec.readShort(binary, index);
            }
            // 2.3. parse Challenge(W)
            if (11786 != tag) {
                OnePassLogger.e(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException(
                        ValidationHelper.unscramble("")
                );
            }

            short fieldLength = ByteCodec.readShort(binary, index
                    + 2);
            instance.setChallenge(ByteCodec.readBytes(binary,
                    index + 4,
                    fieldLength));
            index = index + fieldLength + 4;


            // 2.4. parse appInfo(optional)
            tag = ByteCodec.readShort(binary, index);
            if (10256 == tag) {
                fieldLength = ByteCodec.readShort(binary, index
                        + 2);
                instance.setAppInfo(ByteCodec.readBytes(binary,
                        index + 4, fieldLength));
                index = index + fieldLength + 4;
                tag = ByteCodec.readShort(binary, index);
            }

            // 2.5. parse signature(W)
            if (10245 != tag) {
                OnePassLogger.e(
                        logTag,
                        RegisterOut.unscramble(""),
                        ValidationHelper.unscramble("")
                );
                OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
                throw new CodedException(
                        RegisterOut.unscramble("")
                );
            }

            fieldLength = ByteCodec.readShort(binary, index
                    + 2);
            instance.setSignature(ByteCodec.readBytes(binary,
                    index + 4,
                    fieldLength));
            index = index + fieldLength + 4;

            // 3. parse Optional Fields
            if (index == binary.length) {
                OnePassLogger.i(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                instance.setExtra(null);
                instance.setCertificates(null);
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                return instance;
            }
            tag = ByteCodec.readShort(binary, index);

            // 3.1. parse extra(optional)
            if (10243 == tag) {

                fieldLength = ByteCodec.readShort(binary, index
                        + 2);
                instance.setExtra(ByteCodec.readBytes(binary,
                        index + 4,
                        fieldLength));
                index = index + fieldLength + 4;

                if (index == binary.length) {
                    OnePassLogger.i(
                            logTag,
                            ValidationHelper.unscramble(""),
                            RegisterOut.unscramble("")
                    );
                    instance.setCertificates(null);
                    OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                    return instance;
                }

                tag = ByteCodec.readShort(binary, index);
            }


            // 3.2. parse certificates (at least one must follow here)
            if (10241 != tag) {
                OnePassLogger.e(
                        logTag,
                        ValidationHelper.unscramble(""),
                        RegisterOut.unscramble("")
                );
                OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
                throw new CodedException(
                        ValidationHelper.unscramble("")
                );
            }

            List<byte[]> certsList = new ArrayList<byte[]>();

            do {
                fieldLength = ByteCodec.readLength(
                        binary, index
                                + 2);
                certsList.add(ByteArrays.copyOfRange(
                        binary,
                        index + 4,
                        fieldLength));
                index = index + fieldLength + 4;
            } while (index != binary.length
                    && 10241 == ByteCodec.readShort(
                    binary, index));

            instance.setCertificates(certsList.toArray(new byte[][]{}));

            if (index != binary.length) {
                OnePassLogger.e(
                        logTag,
                        RegisterOut.unscramble(""),
                        ValidationHelper.unscramble("")
                );
                OnePassLogger.d(logTag, RegisterOut.unscramble(""), ValidationHelper.unscramble(""));
                throw new CodedException(
                        RegisterOut.unscramble("")
                );
            }



            // 4. return the instance
            OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
            return instance;

        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(logTag, ValidationHelper.unscramble(""),
                    RegisterOut.unscramble("") +
                            e.getMessage());
            OnePassLogger.e(logTag, ValidationHelper.unscramble(""),
                    RegisterOut.unscramble(""));
            OnePassLogger.d(logTag, ValidationHelper.unscramble(""), RegisterOut.unscramble(""));
            throw new CodedException(
                    ValidationHelper.unscramble("")
            );
        }
    }

    public void setAppInfo(byte[] appInfo) {
        this.appInfo = appInfo;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public byte[] getAppInfo() {
        return appInfo;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return RegisterOut.unscramble("") + type +
                ValidationHelper.unscramble("") + Arrays.toString(keyHandle) +
                RegisterOut.unscramble("") + Arrays.toString(challenge) +
                ValidationHelper.unscramble("") + Arrays.toString(appInfo) +
                RegisterOut.unscramble("") + Arrays.toString(signature) +
                ValidationHelper.unscramble("") + Arrays.toString(extra) +
                RegisterOut.unscramble("") + Arrays.toString(certificates) +
                ValidationHelper.unscramble("");
    }

    // Names the authenticate handler uses
    public void setFinalChallenge(byte[] finalChallenge) {
        setChallenge(finalChallenge);
    }

    public byte[] toTLV() throws CodedException {
        return serialize();
    }
}
