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
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Properties;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Issues user certificates signed with the CA private key from clauCApriv. The issuer is the
 * certificate stored under alias "Criptotal" in the CA PKCS12 store. Errors are printed and never
 * thrown, so callers learn of a failure only through the returned path.
 */
public class certificatUsuari {

	//Classe per a crear el certificat de l'usuari, recollint tota la informaciò necessària, com poden ser les claus dels usuaris, paràmetres del certificat, etc.

	public String generaCertificatUsuari(int nombre, String usuari, Date startDate, Date expiryDate) {
		//Recullo informació del fitxer de propietats
		String arxiu = "";
		// Returns the path of the user PKCS12 store, or an empty string when a step fails before
		// that path is set. The key files for nombre must already exist, as written by
		// parellClausUsuari.generaClausUsuari.
		try {
			Properties prop = new Properties();
			String rutaProp="C:/TFC/rutas.properties";
			// If the properties file cannot be read, the outermost catch handles it and nothing
			// else runs. A key absent from the file reads as null, and a null password then throws
			// NullPointerException at toCharArray, which no catch below handles.
			prop = loadParams(rutaProp);
    		
    		String rutaUS= prop.getProperty("rutaUS");
    		String clauPrivPath= prop.getProperty("clauCApriv");
    		String magatzemPath= prop.getProperty("magatzem");
    		String pswd2= prop.getProperty("pswd2");
    		String pswd1= prop.getProperty("pswd1");
    		String magatzemUSPath= prop.getProperty("magatzemUS");
    		String urlCRL= prop.getProperty("URLCRL");
    		
		//Carreguem el proveïdor de seguretat
		Security.addProvider(new BouncyCastleProvider());
		X509Certificate certUS = null;
		PrivateKey clauPrivada = null;
		PrivateKey CAKey = null;
		X509Certificate CAcert = null;
		
		try{
			//Declarem un KeyFactory RSA per a poder recuperar les claus dels usuaris 
			KeyFactory keyFactoryRSA = KeyFactory.getInstance("RSA", "BC");
			try{
				//Comencem recuperant la clau privada del magatzem local
				String clauPrivUSFile;
				// The path is built by plain concatenation, so rutaUS must end with a separator:
				// rutaUS "k/" and nombre 7 give "k/7.privada". This has to match the names
				// parellClausUsuari writes.
				clauPrivUSFile=rutaUS + nombre + ".privada";
				byte[] bufferPriv = new byte[5000];
				FileInputStream in = new FileInputStream(clauPrivUSFile);
				in.read(bufferPriv, 0, bufferPriv.length);
				in.close();
				//Genero un KeySpec a partir de la clau privada recuperada
				PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPriv);
				//Genero la clau privada a partir de la KeySpec
				clauPrivada = keyFactoryRSA.generatePrivate(clauPrivadaSpec);
				
				//Fem el mateix amb la clau pública de l'usuari
				String clauPubUSFile;
				clauPubUSFile=rutaUS + nombre + ".publica";
				byte[] bufferPub = new byte[5000];
				in = new FileInputStream(clauPubUSFile);
				in.read(bufferPub, 0, bufferPub.length);
				in.close();
				X509EncodedKeySpec clauPublicaSpec = new X509EncodedKeySpec(bufferPub);
				PublicKey clauPublica = keyFactoryRSA.generatePublic(clauPublicaSpec);
				KeyPair parellDeClausUS = new KeyPair(clauPublica, clauPrivada);
				
				//Ara recuperarem la clau privada de la CA
				byte[] bufferPrivCA = new byte[5000];
				in = new FileInputStream(clauPrivPath);
				in.read(bufferPrivCA, 0, bufferPrivCA.length);
				in.close();
				//Genero un KeySpec a partir de la clau privada recuperada
				clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPrivCA);
				//Genero la clau privada a partir de la KeySpec
				CAKey = keyFactoryRSA.generatePrivate(clauPrivadaSpec);

				//Comencem a recuperar el magatzem que conté el certificat de la CA. D'aquest magatzem extrauré el certificat de la CA.
				char[] password = pswd2.toCharArray();
				KeyStore magatzem;
				magatzem = KeyStore.getInstance("PKCS12", "BC");
				in = new FileInputStream(magatzemPath);
				// pswd2 opens the CA store here and also protects the user store saved below. The
				// CA certificate must be under alias "Criptotal": otherwise getCertificate returns
				// null and the first use of CAcert throws an uncaught NullPointerException.
				magatzem.load(in, password);
				in.close();
				//Recuperem el certificat
				CAcert = (X509Certificate) magatzem.getCertificate("Criptotal");
				
				//Generem un certificat a través del generador de certificats de BC
				X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
				//Definim el nom de l'usuari
		        String sujeto = "CN=" + Rdn.escapeValue(usuari);
				// Rdn.escapeValue keeps the whole name one CN value, so "a,b" becomes "a\,b"
				// instead of splitting into two RDNs. The serial set below is nombre itself, and a
				// CRL entry for a serial covers every certificate this CA issued with it, so each
				// nombre should be used for one certificate only.
				X500Principal dnName = new X500Principal(sujeto);
				//Número de sèrie de l'usuari
				BigInteger serialNumber = BigInteger.valueOf(nombre);
				
				//Assignem el número de sèrie
				certGen.setSerialNumber(serialNumber);
				//Assignem el nom de qui emet el certificat
				certGen.setIssuerDN(CAcert.getSubjectX500Principal());
				//Data d'inici i final de validesa del certificat
				certGen.setNotBefore(startDate);
				// The two dates are not compared here. The check after generation uses the current
				// time, so a window that does not contain now prints an error and returns an empty
				// string without saving any store.
				certGen.setNotAfter(expiryDate);
				//Assignem el nom a qui el certificat pertany
				certGen.setSubjectDN(dnName);
				//Assignem les claus i l'algorisme amb el que se signa el certificat
				certGen.setPublicKey(parellDeClausUS.getPublic());
				// This algorithm needs an RSA signing key; CAKey comes from the RSA KeyFactory
				// above, so clauCApriv must hold an RSA PKCS#8 key.
				certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
				
				//Afegim la URL de la CRL per a fer la comprovació de revocació
		        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, new DERIA5String(urlCRL));
				// A single full-name distribution point carrying URLCRL as a URI. It is
				// non-critical, so software that does not handle the extension still accepts the
				// certificate.
				GeneralNames gns = new GeneralNames(new DERSequence(gn));
				DistributionPointName dpn = new DistributionPointName(DistributionPointName.FULL_NAME, gns);
				DistributionPoint distp = new DistributionPoint(dpn, null, null);
				certGen.addExtension(X509Extensions.CRLDistributionPoints, false, new DERSequence(distp));
				
				//Afegim l'autoritat emissora del certificat
				certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, 
						false, new AuthorityKeyIdentifierStructure(CAcert));
				
				//Afegim l'identificació de l'usuari
				certGen.addExtension(X509Extensions.SubjectKeyIdentifier, 
						false, new SubjectKeyIdentifierStructure(parellDeClausUS.getPublic()));
				// A failure in generation or in either check skips the store entirely, and the
				// method returns an empty string.
				try {
					//Degut a què podrien produir-se errors generem el certificat amb un try/catch
					certUS = certGen.generate(CAKey, "BC");
						//Comprovem la validesa de l'usuari i la validesa de la seva signatura
						certUS.checkValidity(new Date());
						// Verifying with the CA certificate's public key confirms that the key
						// read from clauCApriv belongs to that certificate. A mismatch throws
						// SignatureException and nothing is saved.
						certUS.verify(CAcert.getPublicKey());
						//Declarem el magatzem de l'usuari
						KeyStore magatzemUS;
						magatzemUS = KeyStore.getInstance("PKCS12", "BC");
						//Al carregar-lo amb null el creem buit
						magatzemUS.load(null, null);
						//Recuperem la password per a poder accedir als certificats i a la clau privada
						//Assigno password pels certificats
						char[] contrasenya= pswd1.toCharArray();

						//Assigno alies a l'usuari
						String aliasUS = "Usuari" + nombre;

						//Afegim el certificat
						magatzemUS.setCertificateEntry(aliasUS, certUS);

						//Afegim la clau privada per a l'usuari fent servir la password "contrasenya"
						Certificate[] cadena = new Certificate[1];
						cadena[0] = certUS;
						// This uses the same alias as the certificate entry above, so the key
						// entry replaces it. The store ends with one entry: the private key under
						// pswd1, with a chain of just the user certificate and no CA certificate.
						magatzemUS.setKeyEntry(aliasUS, clauPrivada,
								contrasenya, cadena);
						
						// Guardem el magatzem.
						arxiu=magatzemUSPath + nombre;
						// arxiu is set before the file is opened, so a non-empty return does not
						// prove the store was written. An existing store for the same nombre is
						// overwritten.
						FileOutputStream out = new FileOutputStream(arxiu);
						password = pswd2.toCharArray();
						magatzemUS.store(out, password);
						out.close();
					} catch (CertificateEncodingException e) {
						System.out.println("Codificació del Certificat no vàlida");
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
					}
				} catch (InvalidKeyException e1) {
					System.out.println("Clau no vàlida");
					e1.printStackTrace();
				}
			 catch (InvalidKeySpecException e) {
					System.out.println("KeySpec no vàlid");
					e.printStackTrace();
				} catch (KeyStoreException e) {
					System.out.println("KeyStore no vàlid");
					e.printStackTrace();
				} catch (CertificateException e) {
					System.out.println("Certificat no vàlid");
					e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			System.out.println("No existeix aquest algorisme");
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			System.out.println("No existeix aquest proveidor de seguretat");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// Caught before IOException because it is a subclass; placing it after would not
			// compile.
			System.out.println("El fitxer no existeix");
		} catch (IOException e) {
			System.out.println("Problemes de lectura/escriptura");
		}
		}catch (IOException e1) {
			// Only loadParams reaches this catch, because the inner handlers catch every
			// IOException raised inside.
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
		return arxiu;
	}

	/**
	 * The saved store holds only a certificate entry under "Usuari" + nombre, protected by pswd2
	 * alone. It uses the same file name as generaCertificatUsuari, so both methods called with one
	 * nombre overwrite each other's store.
	 */
	public String generaCertificatUsuari2(int nombre, String usuari, Date startDate, Date expiryDate, PublicKey clauPub) {
		//Funció que fa el mateix que l'anterior, només canvia la manera de rebre les claus del usuari. En aquest cas rep la clau pública com a argument de la funció i no guarda cap clau privada al magatzem
		//Recullo informació del fitxer de propietats
		String arxiu = "";
		try {
			Properties prop = new Properties();
			String rutaProp="C:/TFC/rutas.properties";
			prop = loadParams(rutaProp);
    		
    		String clauPrivPath= prop.getProperty("clauCApriv");
    		String magatzemPath= prop.getProperty("magatzem");
    		String pswd2= prop.getProperty("pswd2");
    		String pswd1= prop.getProperty("pswd1");
    		String magatzemUSPath= prop.getProperty("magatzemUS");
    		String urlCRL= prop.getProperty("URLCRL");
		//Carreguem el proveïdor de seguretat
		Security.addProvider(new BouncyCastleProvider());
		X509Certificate certUS = null;
		PrivateKey CAKey = null;
		X509Certificate CAcert = null;
		
		try{
			//Declarem un KeyFactory RSA per a poder recuperar la clau de la CA
			KeyFactory keyFactoryRSA = KeyFactory.getInstance("RSA", "BC");
			
				//Ara recuperarem la clau privada de la CA
				byte[] bufferPrivCA = new byte[5000];
				FileInputStream in = new FileInputStream(clauPrivPath);
				in.read(bufferPrivCA, 0, bufferPrivCA.length);
				in.close();
				//Genero un KeySpec a partir de la clau privada recuperada
				PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPrivCA);
				//Genero la clau privada a partir de la KeySpec
				CAKey = keyFactoryRSA.generatePrivate(clauPrivadaSpec);

				//Comencem a recuperar el magatzem que conté el certificat de la CA. D'aquest magatzem extrauré el certificat de la CA.
				char[] password = pswd2.toCharArray();
				KeyStore magatzem;
				magatzem = KeyStore.getInstance("PKCS12", "BC");
				in = new FileInputStream(magatzemPath);
				magatzem.load(in, password);
				in.close();
				//Recuperem el certificat
				CAcert = (X509Certificate) magatzem.getCertificate("Criptotal");
				
				//Generem un certificat a través del generador de certificats de BC
				X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
				//Definim el nom de l'usuari
		        String sujeto = "CN=" + Rdn.escapeValue(usuari);
				X500Principal dnName = new X500Principal(sujeto);
				//Número de sèrie de l'usuari
				BigInteger serialNumber = BigInteger.valueOf(nombre);
				
				//Assignem el número de sèrie
				certGen.setSerialNumber(serialNumber);
				//Assignem el nom de qui emet el certificat
				certGen.setIssuerDN(CAcert.getSubjectX500Principal());
				//Data d'inici i final de validesa del certificat
				certGen.setNotBefore(startDate);
				certGen.setNotAfter(expiryDate);
				//Assignem el nom a qui el certificat pertany
				certGen.setSubjectDN(dnName);
				//Assignem les claus i l'algorisme amb el que se signa el certificat
				certGen.setPublicKey(clauPub);
				certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
				
				//Afegim la URL de la CRL per a fer la comprovació de revocació
		        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, new DERIA5String(urlCRL));
				GeneralNames gns = new GeneralNames(new DERSequence(gn));
				DistributionPointName dpn = new DistributionPointName(DistributionPointName.FULL_NAME, gns);
				DistributionPoint distp = new DistributionPoint(dpn, null, null);
				certGen.addExtension(X509Extensions.CRLDistributionPoints, false, new DERSequence(distp));
				
				//Afegim l'autoritat emissora del certificat
				certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, 
						false, new AuthorityKeyIdentifierStructure(CAcert));
				
				//Afegim l'identificació de l'usuari
				certGen.addExtension(X509Extensions.SubjectKeyIdentifier, 
						false, new SubjectKeyIdentifierStructure(clauPub));
				
				certUS = certGen.generate(CAKey, "BC");
					certUS.checkValidity(new Date());
					certUS.verify(CAcert.getPublicKey());
						//Declarem el magatzem de l'usuari
						KeyStore magatzemUS;
						magatzemUS = KeyStore.getInstance("PKCS12", "BC");
						//Al carregar-lo amb null el creem buit
						magatzemUS.load(null, null);
						//Recuperem la password per a poder accedir als certificats
						char[] contrasenya= pswd1.toCharArray();

						//Assigno alies a l'usuari
						String aliasUS = "Usuari" + nombre;

						//Afegim el certificat
						magatzemUS.setCertificateEntry(aliasUS, certUS);

						
						// Guardem el magatzem.
						arxiu=magatzemUSPath + nombre;
						FileOutputStream out = new FileOutputStream(arxiu);
						password = pswd2.toCharArray();
						magatzemUS.store(out, password);
						out.close();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("No existeix aquest algorisme");
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			System.out.println("No existeix aquest proveidor de seguretat");
			e.printStackTrace();
		} catch (CertificateParsingException e1) {
			System.out.println("Conversió de certificat no vàlida");
			e1.printStackTrace();
		} catch (InvalidKeyException e) {
			System.out.println("Clau no vàlida");
			e.printStackTrace();
		}
		catch (CertificateEncodingException e) {
			System.out.println("Codificació del Certificat no vàlida");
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
		} catch (FileNotFoundException e) {
			System.out.println("El fitxer no existeix");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Problemes de lectura/escriptura");
			e.printStackTrace();
		} 
		catch (InvalidKeySpecException e) {
			System.out.println("KeySpec no vàlid");
			e.printStackTrace();
		} catch (KeyStoreException e) {
			System.out.println("KeyStore no vàlid");
			e.printStackTrace();
		} catch (CertificateException e) {
			// Kept last because CertificateParsingException, CertificateEncodingException and the
			// two validity exceptions above are its subclasses; placed earlier, those catches
			// would be unreachable and fail to compile.
			System.out.println("Certificat no vàlid");
			e.printStackTrace();
	}
	}catch (IOException e1) {
		System.out.println("Excepció d'entrada-sortida");
		e1.printStackTrace();
	}
		return arxiu;
	}
	
	private static Properties loadParams(String file) throws IOException {
		Properties prop = new Properties();
		prop.load(new FileInputStream(file));
		return prop;
		}

}
