package peltaTro;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;

/**
 * Classe que crea i actualitza la CRL en format X509CRL.
 *
 */

public class CRLBC {

	/**
	 * Funció que obté les rutes d'un arxiu determinat i crea la CRL.
	 * @return CRL en format X509CRL.
	 */
	public X509CRL creaCRL() {
		// Stays null unless every step succeeds. All checked exceptions are caught and only
		// logged.
		X509CRL crlBC = null;
		try {
			Properties prop = new Properties();
			prop = loadParams("C:/TFC/rutas.properties");
			String pswd2 = prop.getProperty("pswd2");
			String magatzemPath = prop.getProperty("magatzem");
			String clauPrivPath = prop.getProperty("clauCApriv");
			//Construimos el CRL
			Security.addProvider(new BouncyCastleProvider());
			try {
				KeyFactory keyFactoryRSA= KeyFactory.getInstance("RSA","BC");
				//Carrego l'emmagatzem de claus i certificats de l'entitat de certificació
				char [] password=pswd2.toCharArray();
				KeyStore magatzem= KeyStore.getInstance("PKCS12","BC");
				FileInputStream in= new FileInputStream(magatzemPath);
				// pswd2 also opens the PKCS12 store. The store must hold a certificate under alias
				// "Criptotal", or getSigAlgName below fails with NullPointerException.
				magatzem.load(in,password);
				in.close();
				//Agafo el certificat de la CA del magatzem
				X509Certificate CAcert=(X509Certificate)magatzem.getCertificate("Criptotal");
				//Agafo la clau privada de la CA
				byte [] bufferPrivCA = new byte[5000];
				in = new FileInputStream(clauPrivPath);
				// There is one read call into a 5000-byte buffer, so the PKCS#8 key file must fit
				// in it. The whole buffer, unused tail included, is passed to the key spec.
				in.read(bufferPrivCA,0,bufferPrivCA.length);
				in.close();
				PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPrivCA);
				PrivateKey CAKey = keyFactoryRSA.generatePrivate(clauPrivadaSpec);
				//Construim la CRL
				Date now = new Date();
				X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
				// The issuer name is fixed. It must equal the CA certificate's subject so
				// verifiers can match the CRL to its issuer.
				crlGen.setIssuerDN(new X500Principal("CN=Criptotal"));
				// Only thisUpdate is set, so the CRL carries no nextUpdate.
				crlGen.setThisUpdate(now);
				// Signs with the same algorithm name as the CA certificate's own signature, for
				// example SHA1withRSA.
				crlGen.setSignatureAlgorithm(CAcert.getSigAlgName());
				// Adds a non-critical Authority Key Identifier taken from the CA certificate, so
				// verifiers can find the signing key.
				crlGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(CAcert));
				//Genero la CRL
				crlBC = crlGen.generateX509CRL(CAKey,"BC");
			} catch (NoSuchAlgorithmException e) {
				System.out.println("No existeix aquest algorisme");
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				System.out.println("No existeix aquest proveidor de seguretat");
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// FileNotFoundException must come before its superclass IOException. It only
				// prints a message, with no stack trace.
				System.out.println("El fitxer no existeix");
			} catch (IOException e) {
				System.out.println("Problemes de lectura/escriptura");
			} catch (KeyStoreException e) {
				System.out.println("KeyStore no vàlid");
				e.printStackTrace();
			} catch (CertificateException e) {
				System.out.println("Certificat no vàlid");
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				System.out.println("KeySpec no vàlid");
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				System.out.println("Clau no vàlida");
				e.printStackTrace();
			} catch (SignatureException e) {
				System.out.println("Signatura no vàlida");
				e.printStackTrace();
			}
		}catch (IOException e1){
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
		return crlBC;
	}

	/**
	 * Procediment que actualitza la CRL i la retorna.
	 * @param serial Serial del certificat a revocar.
	 * @param crlBC CRL en format X509CRL.
	 * @return CRL en format X509CRL.
	 */
	public X509CRL afegirCert(int serial, X509CRL crlBC) {
		// Returns null on any failure. The crlBC passed in is left as it was.
		X509CRL nuevaLista = null;
		try {
			Properties prop = new Properties();
			prop = loadParams("C:/TFC/rutas.properties");
			String pswd2 = prop.getProperty("pswd2");
			String magatzemPath = prop.getProperty("magatzem");
			String clauPrivPath = prop.getProperty("clauCApriv");
			//actualitzem el CRL
			try {
				Security.addProvider(new BouncyCastleProvider());
				KeyFactory keyFactoryRSA= KeyFactory.getInstance("RSA","BC");
				//Carrego l'emmagatzem de claus i certificats de l'entitat de certificació
				char [] password=pswd2.toCharArray();
				KeyStore magatzem= KeyStore.getInstance("PKCS12","BC");
				FileInputStream in= new FileInputStream(magatzemPath);
				magatzem.load(in,password);
				in.close();
				//Agafo el certificat de la CA del magatzem
				X509Certificate CAcert=(X509Certificate)magatzem.getCertificate("Criptotal");
				//Agafo la clau privada de la CA
				byte [] bufferPrivCA = new byte[5000];
				in = new FileInputStream(clauPrivPath);
				in.read(bufferPrivCA,0,bufferPrivCA.length);
				in.close();
				PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPrivCA);
				PrivateKey CAKey = keyFactoryRSA.generatePrivate(clauPrivadaSpec);
				//Construeixo l'entrada a revocar
				BigInteger serialNumber = BigInteger.valueOf(serial);
				//Reconstrueixo la CRL amb noves entrades
				Date now = new Date();
				X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
				crlGen.setIssuerDN(new X500Principal("CN=Criptotal"));
				crlGen.setThisUpdate(now);
				crlGen.setSignatureAlgorithm(CAcert.getSigAlgName());
				crlGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(CAcert));
				//"Guarde" l'antiga
				crlGen.addCRL(crlBC);
				//Afegisc l'entrada amb el motiu de revocació 9
				crlGen.addCRLEntry(serialNumber, now, CRLReason.privilegeWithdrawn);
				//Creo les noves entrades
				nuevaLista = crlGen.generateX509CRL(CAKey, "BC");
			}  catch (CRLException e) {
				System.out.println("Problemes amb la CRL");
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				System.out.println("No existeix aquest algorisme");
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				System.out.println("No existeix aquest proveidor de seguretat");
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.out.println("El fitxer no existeix");
			} catch (IOException e) {
				System.out.println("Problemes de lectura/escriptura");
			} catch (KeyStoreException e) {
				System.out.println("KeyStore no vàlid");
				e.printStackTrace();
			} catch (CertificateException e) {
				System.out.println("Certificat no vàlid");
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				System.out.println("KeySpec no vàlid");
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				System.out.println("Clau no vàlida");
				e.printStackTrace();
			} catch (SignatureException e) {
				System.out.println("Signatura no vàlida");
				e.printStackTrace();
			}
		} catch (IOException e1){
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
		
		return nuevaLista;
	}
	
	
	/**
	 * Funció que llegeig l'arxiu properties desseitjat.
	 * @param file Ruta de l'arxiu a llegir.
	 * @return Propietats de l'arxiu properties.
	 * @throws IOException
	 */
	private static Properties loadParams (String file) throws IOException {
		Properties prop = new Properties ();
		prop.load (new FileInputStream (file));
		return prop;
	}

}
