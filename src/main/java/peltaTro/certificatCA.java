/*
 * Builds a self-signed CA certificate from an RSA key pair already stored on disk. It saves that
 * certificate, and a PKCS12 keystore holding it, to paths named in a properties file. The flow
 * reads the paths and two passwords, registers the BouncyCastle provider, and loads the PKCS8
 * private key and the X.509 public key. It then generates a one-year certificate with serial 1 and
 * the same issuer and subject. It checks the validity and the self-signature, then writes both
 * files. Checked exceptions are caught and printed, so the caller gets no result and no checked
 * exception.
 */
package peltaTro;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class certificatCA {

	public void generaCertificatCA() {

		try {
			Properties prop = new Properties();
			// The properties must supply clauCApriv, clauCApub, certiCA, magatzem, pswd1 and
			// pswd2. A missing key yields null, which fails later when that path or password is
			// used.
			prop = loadParams("C:/TFC/rutas.properties");
			String clauPrivPath = prop.getProperty("clauCApriv");
			String clauPubPath = prop.getProperty("clauCApub");
			String certiCAPath = prop.getProperty("certiCA");
			String magatzemPath = prop.getProperty("magatzem");

			String pswd1 = prop.getProperty("pswd1");
			String pswd2 = prop.getProperty("pswd2");

			// The provider must be registered before any lookup that names "BC". Without it, those
			// calls throw NoSuchProviderException. Adding it again when it is already present
			// leaves the provider list unchanged.
			Security.addProvider(new BouncyCastleProvider());
			System.out.println("Iniciem la generació del certificat");
			Date startDate = new Date(); // hora actual
			Calendar cal = new GregorianCalendar();
			cal.setTime(startDate);
			// The expiry is the same moment as startDate, one calendar year later.
			cal.add(Calendar.YEAR, 1);
			Date expiryDate = cal.getTime(); // fecha de expiracion
			// The serial is fixed at 1, so every run issues a certificate with that same serial.
			BigInteger serialNumber = BigInteger.ONE; // número de serie
															// del
															// certificado
			X509Certificate certCA = null;

			try {
				KeyFactory keyFactoryRSA = KeyFactory.getInstance("RSA", "BC"); // introduir clau privada
				try {
					// A single read call fills this 5000-byte array, so the key file must fit
					// within it.
					byte[] bufferPriv = new byte[5000];
					FileInputStream in = new FileInputStream(clauPrivPath);
					in.read(bufferPriv, 0, bufferPriv.length);
					in.close();
					// PKCS8EncodedKeySpec expects DER-encoded PKCS#8 bytes, so the file must hold
					// the binary form of the private key, not PEM text.
					PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPriv);
					PrivateKey clauPrivada = keyFactoryRSA.generatePrivate(clauPrivadaSpec);
					System.out.println("Clau privada recuperada del disc");

					// introduir clau pública
					byte[] bufferPub = new byte[5000];
					in = new FileInputStream(clauPubPath);
					in.read(bufferPub, 0, bufferPub.length);
					in.close();
					// The public key file must likewise hold DER-encoded X.509
					// SubjectPublicKeyInfo bytes.
					X509EncodedKeySpec clauPublicaSpec = new X509EncodedKeySpec(bufferPub);
					PublicKey clauPublica = keyFactoryRSA.generatePublic(clauPublicaSpec);
					System.out.println("Clau pública recuperada del disc");

					// generar parell de claus
					KeyPair parellDeClaus = new KeyPair(clauPublica, clauPrivada);
					System.out.println("Parell de claus generat a partir de les claus recuperades");

					X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

					// Issuer and subject share this name, which makes the certificate self-signed.
					X500Principal dnName = new X500Principal("CN=Criptotal");

					certGen.setSerialNumber(serialNumber);
					certGen.setIssuerDN(dnName);
					certGen.setNotBefore(startDate);
					certGen.setNotAfter(expiryDate);
					certGen.setSubjectDN(dnName); // note: same as issuer
					certGen.setPublicKey(parellDeClaus.getPublic());
					// The signature algorithm must match the RSA private key passed to generate.
					certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
					System.out.println("certGenerator generat");

					try {
						certCA = certGen.generate(parellDeClaus.getPrivate(), "BC"); // generar
																						// certificat
						System.out.println("Certificat generat");
						// Compares the validity window with the current time. It throws
						// CertificateExpiredException or CertificateNotYetValidException when the
						// time falls outside the window.
						certCA.checkValidity(new Date());
						// Verifying with the certificate's own public key confirms the
						// self-signature, and with it that the two key files form a pair.
						certCA.verify(certCA.getPublicKey());
						System.out.println("Certificat validat");

						// generar keystore
						KeyStore magatzem = KeyStore.getInstance("PKCS12", "BC");
						// Loading with a null stream creates an empty keystore that can accept
						// entries.
						magatzem.load(null, null);
						char[] contrasenya = pswd1.toCharArray();
						// pswd1 serves both as the alias and as the key-entry password. The
						// setKeyEntry call below uses the same alias, so it overrides this
						// certificate entry with a key entry whose one-element chain holds the
						// same certificate.
						String aliasCA = pswd1;
						magatzem.setCertificateEntry(aliasCA, certCA);
						Certificate[] cadena = new Certificate[1];
						cadena[0] = certCA;
						magatzem.setKeyEntry(aliasCA, clauPrivada, contrasenya, cadena);
						System.out.println("Keystore generat");

						FileOutputStream out = new FileOutputStream(certiCAPath);
						out.write(certCA.getEncoded());
						out.close();
						System.out.println("Certificat guardat al disc (és un caprici)");

						// guardar keystore
						out = new FileOutputStream(magatzemPath);
						// The keystore file is protected by pswd2, which is separate from pswd1,
						// the entry password.
						char[] password = pswd2.toCharArray();
						magatzem.store(out, password);
						out.close();
						System.out.println("Keystore guardat");

					} catch (CertificateEncodingException e) {
						System.out.println("Codificació del Certificat no vàlida");
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						System.out.println("Clau no vàlida");
						e.printStackTrace();
					} catch (IllegalStateException e) {
						System.out.println("Estat no vàlid");
						e.printStackTrace();
					} catch (SignatureException e) {
						System.out.println("Signatura no vàlida");
						e.printStackTrace();
					} catch (CertificateExpiredException e) {
						System.out.println("Certificat expirat");
						e.printStackTrace();
					} catch (CertificateNotYetValidException e) {
						System.out.println("Certificat encara no vàlid");
						e.printStackTrace();
					} catch (CertificateException e) {
						System.out.println("Certificat no vàlid");
						e.printStackTrace();
					} catch (KeyStoreException e) {
						System.out.println("KeyStore no vàlid");
						e.printStackTrace();
					}
				} catch (InvalidKeySpecException e) {
					System.out.println("KeySpec no vàlid");
					e.printStackTrace();
				}
			} catch (NoSuchAlgorithmException e) {
				System.out.println("No existeix aquest algorisme");
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				System.out.println("No existeix aquest proveidor de seguretat");
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// This catch comes before its parent IOException, so a missing file gets its own
				// message.
				System.out.println("El fitxer no existeix");
			} catch (IOException e) {
				System.out.println("Problemes de lectura/escriptura");
			}
		} catch (IOException e1) {
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
	}

	/**
	 * A missing properties file throws FileNotFoundException, which the outer IOException catch in
	 * generaCertificatCA reports.
	 */
	private static Properties loadParams(String file) throws IOException{
		Properties prop = new Properties();
		prop.load(new FileInputStream(file));
		return prop;
	}
}
