/*
 * Fetches extra configuration whose payload may arrive encrypted. The constructor signs the
 * inherited secretKey and sessionId with HMAC-SHA256 and sends the hex digest as ExtraAuth.
 * getParser pulls the hex text of the Data attribute from the reply, decrypts it with AES-CBC, and
 * hands the plain text to an ExtraConfigInfoHandler; replies without Data are parsed as received.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.xml.CommonParser;
import com.draderio.core.xml.handler.ExtraConfigInfoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class GetExtraConfigInfoCommand extends CommonCommand<ConfigInfo> {

    public GetExtraConfigInfoCommand() {

        // HMAC key placeholder (64 bytes)
        byte[] secretKeyRaw = new byte[64];

        String extraAuth = "";

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKeyRaw, sha256_HMAC.getAlgorithm());
            sha256_HMAC.init(secret_key);
            // The message is secretKey followed by sessionId in UTF-8; the 32-byte digest becomes
            // 64 hex characters.
            extraAuth = new String(Hex.encodeHex(sha256_HMAC.doFinal((secretKey + sessionId).getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Failures above are only printed, so ExtraAuth carries whatever extraAuth held at that
        // point.
        requestArguments.put("ExtraAuth", extraAuth);

    }

    @Override
    public CommonParser<ConfigInfo> getParser(InputStream data) {
        StringWriter writer = new StringWriter();
        String tempStream = "";

        try {
            IOUtils.copy(data, writer, "UTF-8");
            tempStream = writer.toString();
            // indexOf gives -1 when the marker is absent, making start 5, which the next check
            // catches; with the marker at index 10, start is 16, just past the opening quote.
            int start = tempStream.indexOf("Data=\"") + 6;
            if (start < 6) {
                return new CommonParser<>(IOUtils.toInputStream(tempStream), new ExtraConfigInfoHandler());
            }
            // The payload runs up to the next double quote, so it cannot contain one.
            tempStream = tempStream.substring(start);
            int end = tempStream.indexOf("\"");
            tempStream = tempStream.substring(0, end);

            // AES key placeholder (32 bytes)
            byte[] keyBytes = new byte[32];
            // IV placeholder (16 bytes)
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
            // The decrypted UTF-8 text replaces the whole reply, so the parser sees only the inner
            // document.
            tempStream = new String(cipher.doFinal(hexStringToByteArray(tempStream)), "UTF-8");

        } catch (IOException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidAlgorithmParameterException | BadPaddingException e) {
            e.printStackTrace();
        }
        // After a caught failure, tempStream keeps what it held at that moment, such as the full
        // reply or the extracted hex.
        return new CommonParser<>(IOUtils.toInputStream(tempStream), new ExtraConfigInfoHandler());

    }


    /**
     * Converts hex to bytes, two characters per byte, high digit first: "1f" gives (1 << 4) + 15 =
     * 31. The length must be even.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

}
