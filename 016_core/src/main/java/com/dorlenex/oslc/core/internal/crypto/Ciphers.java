package com.dorlenex.oslc.core.internal.crypto;

import com.dorlenex.solstice.core.util.Strings;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for encrypting and decrypting byte arrays using a symmetric key.
 * <p>
 * Encrypted content is itself a byte array starting with a header byte indicating the encryption format version.
 * <p>
 * AES is used to encrypt the underlying content. AES requires an encryption key and an IV or nonce. In this implementation, the encryption key is derived from the given password
 * with PBKDF2 using HMAC SHA-256, 600,000 iterations and a random 128-bit salt generated once per process. AES/GCM/NoPadding is then used as the symmetric encryption algorithm,
 * with a unique random IV for each encryption.
 * <p>
 * Encrypted Format
 * <ul>
 * <li>Format flag: 1 byte identifying the format.</li>
 * <li>Salt: 16 bytes used to derive the AES key.</li>
 * <li>IV (Nonce): 12 bytes.</li>
 * <li>Encrypted content: same length as the given payload, followed by the 16 bytes GCM authentication tag.</li>
 * </ul>
 */
public class Ciphers {

  private static final Logger LOGGER = LoggerFactory.getLogger(Ciphers.class);

  /**
   * Decrypt rejects any other leading byte, so a change to the layout or to the KDF settings needs
   * a new flag value.
   */
  private static final byte FORMAT_FLAG = 0b1;

  /**
   * Changing the algorithm, iterations or key length derives a different key, and content
   * encrypted earlier under this flag no longer decrypts.
   */
  private static final String KDF_ALGORITHM = "PBKDF2WithHmacSHA256";
  private static final int KDF_ITERATIONS = 600_000;
  private static final int KEY_LENGTH_BITS = 256;

  private static final int SALT_LENGTH_BYTES = 16;

  private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int GCM_IV_LENGTH_BYTES = 12;
  private static final int GCM_TAG_LENGTH_BITS = 128;

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * One salt serves the whole process, so encrypt derives each password's key only once. The salt
   * is written into every output so other processes can still decrypt it.
   */
  private static final byte[] SALT = newSalt();

  /**
   * Keyed by the password and the Base64 form of the salt, since byte arrays compare by identity.
   */
  private static final Map<Map.Entry<String, String>, SecretKeySpec> KEY_CACHE = new ConcurrentHashMap<>();

  private static byte[] newSalt() {
    byte[] salt = new byte[SALT_LENGTH_BYTES];
    RANDOM.nextBytes(salt);
    return salt;
  }

  /**
   * A PBKDF2 run at 600,000 iterations is slow. Only the first call for a given password and salt
   * pays that cost.
   */
  private static SecretKeySpec deriveKey(String key, byte[] salt) throws GeneralSecurityException {
    Map.Entry<String, String> cacheKey = Map.entry(key, Base64.getEncoder().encodeToString(salt));
    SecretKeySpec secretKeySpec = KEY_CACHE.get(cacheKey);
    if (secretKeySpec == null) {
      long startTime = System.currentTimeMillis();
      KeySpec spec = new PBEKeySpec(key.toCharArray(), salt, KDF_ITERATIONS, KEY_LENGTH_BITS);
      SecretKeyFactory factory = SecretKeyFactory.getInstance(KDF_ALGORITHM);
      byte[] keyBytes = factory.generateSecret(spec).getEncoded();
      secretKeySpec = new SecretKeySpec(keyBytes, "AES");
      KEY_CACHE.put(cacheKey, secretKeySpec);
      LOGGER.trace("Generated a new SecretKeySpec instance in {}ms", System.currentTimeMillis() - startTime);
    }
    return secretKeySpec;
  }

  private static void requireNonNull(byte[] content, String key) {
    Objects.requireNonNull(content, "content must not be null");
    Strings.requireNonEmpty(key, "key must not be empty");
  }

  private Ciphers() {
    // hidden
  }

  /**
   * Returns the given byte array in a encrypted format.
   * <p>
   * One may decrypt the encrypted content with {@link #decrypt(byte[], String)} using the same given key.
   * 
   * @param content The content to encrypt
   * @param key The encryption key
   * @return An encrypted representation of the given content.
   */
  public static byte[] encrypt(byte[] content, String key) throws GeneralSecurityException {
    requireNonNull(content, key);

    // Start time, used for trace logging
    long startTime = System.currentTimeMillis();

    // Generate a new IV
    byte[] iv = new byte[GCM_IV_LENGTH_BYTES];
    // GCM needs a distinct IV for every encryption under the same key, and here the key stays
    // fixed per password for the whole process.
    RANDOM.nextBytes(iv);

    // Derive our secret key using the process salt and the user-provided password
    SecretKeySpec secretKey = deriveKey(key, SALT);

    // Create a cipher
    Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

    // Encrypt the content
    GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec);
    // The result holds the encrypted bytes plus the 16-byte tag. For a 10-byte content the full
    // output is 1 + 16 + 12 + 26 = 55 bytes.
    byte[] cipherText = cipher.doFinal(content);

    // Write the ciphertext to a ByteBuffer
    ByteBuffer buffer = ByteBuffer.allocate(FORMAT_FLAG + SALT.length + iv.length + cipherText.length);
    // @formatter:off
    buffer
      .put(FORMAT_FLAG) // The format identifier
      .put(SALT) // The KDF metadata
      .put(iv) // The IV
      .put(cipherText); // The ciphertext and auth tag
    // @formatter:on
    byte[] encrypted = buffer.array();
    LOGGER.trace("Encrypted a value in {}ms", System.currentTimeMillis() - startTime);
    return encrypted;
  }

  /**
   * Returns the decrypted content that was previously encrypted with {@link #encrypt(byte[], String)}.
   * <p>
   * If the content was encrypted using a key that is different from the given key, a BAD MAC error will typically be thrown as a GeneralSecurityException.
   * 
   * @param content The encrypted content
   * @param key The decryption key
   * @return The original content as a byte array.
   */
  public static byte[] decrypt(byte[] content, String key) throws GeneralSecurityException, IllegalArgumentException {
    requireNonNull(content, key);

    // Start time, used for trace logging
    long startTime = System.currentTimeMillis();

    // Content must hold at least the flag, salt and IV, 29 bytes in all. A shorter array fails in
    // ByteBuffer.get with BufferUnderflowException.
    ByteBuffer buffer = ByteBuffer.wrap(content);
    byte format = buffer.get();
    if (format != FORMAT_FLAG) {
      throw new IllegalArgumentException("Encryption format is not supported: " + format);
    }

    // Grab the salt from the message
    byte[] salt = new byte[SALT_LENGTH_BYTES];
    buffer.get(salt);

    // Grab the IV
    byte[] iv = new byte[GCM_IV_LENGTH_BYTES];
    buffer.get(iv);

    // Grab the cipherText
    byte[] cipherText = new byte[buffer.remaining()];
    buffer.get(cipherText);

    // Derive the secret key using the password and salt used to encrypt this message
    SecretKeySpec secretKey = deriveKey(key, salt);

    // Create a cipher
    Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

    // Decrypt the message
    GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
    cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec);
    // A wrong key or altered bytes fail the tag check here with AEADBadTagException, a
    // GeneralSecurityException.
    byte[] decrypted = cipher.doFinal(cipherText);
    LOGGER.trace("Decrypted a value in {}ms", System.currentTimeMillis() - startTime);
    return decrypted;
  }
}
