// Build step, run by exec-maven-plugin in generate-test-resources: makes the promotions stand-in's
// key and self-signed certificate for promotions.example (keystore.p12) and a trust store holding
// that certificate (truststore.p12), once, under the folder given. No key is committed.
// Usage: java build/PromotionsKey.java <folder>

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the key pair and the trust store once and leaves them for later runs. keytool from the
 * running JDK does all the work.
 */
public class PromotionsKey {
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        Path keystore = folder.resolve("keystore.p12");
        Path truststore = folder.resolve("truststore.p12");
        // The trust store is written last, so if it exists an earlier run finished and nothing is
        // redone.
        if (Files.exists(truststore)) {
            return;
        }
        Files.createDirectories(folder);
        // A keystore left by an unfinished run is removed first, so genkeypair doesn't find the
        // alias already present.
        Files.deleteIfExists(keystore);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Path cert = folder.resolve("promotions.crt");
        // Makes a 2048-bit RSA key valid for 3650 days. The SAN entry repeats the CN host name, so
        // clients that check host names accept the certificate.
        keytool(keytool, "-genkeypair", "-alias", "promotions", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=promotions.example", "-ext", "SAN=dns:promotions.example", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "promotions");
        // Exports the certificate to a file because importcert reads it from one. The file stays
        // in the folder.
        keytool(keytool, "-exportcert", "-alias", "promotions", "-keystore", keystore.toString(),
                "-storepass", "promotions", "-file", cert.toString());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "promotions", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", truststore.toString(), "-storepass", "promotions");
    }

    static void keytool(String keytool, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(keytool));
        command.addAll(List.of(args));
        // inheritIO shows keytool's output. A nonzero exit stops the build, and the message lists
        // the arguments.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + String.join(" ", args));
        }
    }
}
