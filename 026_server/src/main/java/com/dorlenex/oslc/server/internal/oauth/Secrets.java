package com.dorlenex.oslc.server.internal.oauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

/**
 * A utility class to encrypt and decrypt secret.
 */
class Secrets {

  /**
   * Turns a text key into an AES key: UTF-8 bytes, SHA-1 digest of 20 bytes, first 16 kept, giving
   * 128 bits. The same key string always gives the same AES key, and both directions must use the
   * same transformation string.
   */
  private static Cipher createCipher(int mode, String key) throws IOException {
    try {
      // derive a 128-bit AES key from the SHA-1 digest of the provided key
      byte[] bkey = key.getBytes(StandardCharsets.UTF_8);
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      bkey = sha.digest(bkey);
      bkey = Arrays.copyOf(bkey, 16);
      SecretKeySpec secretKeySpec = new SecretKeySpec(bkey, "AES");

      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(mode, secretKeySpec);
      return cipher;
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
      throw new IOException("Failed to encrypt", e);
    }
  }

  /**
   * Returns MIME Base64 of a serialized sealed object holding the secret. The MIME encoder breaks
   * lines every 76 characters, which the MIME decoder in decrypt accepts.
   */
  static String encrypt(String secret, String key) throws IOException {
    try {
      // output stream receiving the base-64 encoding of the encrypted data
      ByteArrayOutputStream os = new ByteArrayOutputStream();

      Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
      SealedObject sealedObject = new SealedObject(secret, cipher);

      // write the object into a byte array
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream outputStream = new ObjectOutputStream(bos);
      outputStream.writeObject(sealedObject);
      outputStream.close();

      // to base-64 encode the data and return it as a string
      os.write(Base64.getMimeEncoder().encode(bos.toByteArray()));
      os.flush();
      // Base64 output is ASCII, and decrypt reads it back with the same default charset.
      return new String(os.toByteArray(), Charset.defaultCharset());
    } catch (IllegalBlockSizeException e) {
      throw new IOException(e);
    }
  }

  /**
   * A key other than the one used to encrypt, or malformed content, surfaces as an IOException; a
   * null argument fails with a NullPointerException.
   */
  static String decrypt(String encoded, String key) throws IOException {
    byte[] input = encoded.getBytes(Charset.defaultCharset());
    byte[] content = Base64.getMimeDecoder().decode(input);
    try {
      Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);

      // define a stream that controls the classes that are allowed during deserialization
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content)) {

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // only the sealed object and its byte array content are allowed
          if (!desc.getName().equals(SealedObject.class.getName())
              && !desc.getName().equals(byte[].class.getName())) {
            throw new InvalidClassException("Unauthorized deserialization attempt", desc.getName());
          }
          return super.resolveClass(desc);
        }
      };

      // deserialize the sealed object with the restricting stream
      SealedObject sealedObject = (SealedObject) in.readObject();

      // The sealed content is deserialized by the sealed object itself, not through the
      // restricting stream.
      return (String) sealedObject.getObject(cipher);
    } catch (ClassNotFoundException | IllegalBlockSizeException | BadPaddingException e) {
      throw new IOException("Failed to decrypt content", e);
    }
  }

  // force using this as a static class
  private Secrets() {
  }
}
