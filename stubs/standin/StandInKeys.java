// STAND-IN (not the vendor's code): the one setting that the VPN engine stand-in and the backend
// stand-in share. The engine stand-in hands these keys to the app (IClashManager's register and
// AES key getters); the backend stand-in decrypts the app's payloads with the same keys.
// Each can be set with a system property of the same name; the defaults serve this machine.
package standin;

public final class StandInKeys {
    private StandInKeys() {}

    /** AES key and IV of the encrypted register request (16 bytes each, AES/CBC/PKCS5Padding). */
    public static String registerKey() { return System.getProperty("standin.registerKey", "StandInRegKey016"); }
    public static String registerIv() { return System.getProperty("standin.registerIv", "StandInRegIv0016"); }

    /** AES key and IV of the encrypted login fields (the app's KEY2 and IV2). */
    public static String aesKey() { return System.getProperty("standin.aesKey", "StandInAesKey016"); }
    public static String aesIv() { return System.getProperty("standin.aesIv", "StandInAesIv0016"); }
}
