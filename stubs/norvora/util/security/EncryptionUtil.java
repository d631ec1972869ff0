package norvora.util.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the platform's password decryption, which is not part of this utility. The stored
 * password is read as the Base64 of its UTF-8 text.
 */
public final class EncryptionUtil {

  private EncryptionUtil() {
  }

  /**
   * Decodes a stored database password.
   *
   * @param encrypted the Base64 text from the bootstrap properties
   * @return the plain password
   * @throws IllegalArgumentException if the value is not Base64
   * @throws NullPointerException if the value is null
   */
  public static String decryptDBPassword(String encrypted) {

    return new String(Base64.getDecoder().decode(encrypted), StandardCharsets.UTF_8);
  }
}
