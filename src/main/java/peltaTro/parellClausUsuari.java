package peltaTro;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Creates the per-user RSA key files that certificatUsuari.generaCertificatUsuari reads for the
 * same nombre.
 */
public class parellClausUsuari {

	//Classe per a generar el parell de claus de l'usuari
	public void generaClausUsuari(int nombre){
		//Genera el parell de claus i el guarda en fitxers
		
    		Properties prop = new Properties();
    		String rutaProp="C:/TFC/rutas.properties";
    		try {
    			prop = loadParams(rutaProp);
    		
    		String rutaUS= prop.getProperty("rutaUS");
    		
    		//Carreguem el proveïdor de seguretat
    		Security.addProvider(new BouncyCastleProvider());

    		//Generem les claus
			KeyPair clausRSA=null;
			// Existing files for this nombre are overwritten, so a certificate issued earlier for
			// nombre no longer matches these key files.
			try {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "BC");
				keyGen.initialize(2048);
				clausRSA = keyGen.generateKeyPair();
				PrivateKey clauPrivada = clausRSA.getPrivate();
				PublicKey clauPublica = clausRSA.getPublic();
				
				PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(clauPrivada.getEncoded());
				//Guardo la clau privada en un fitxer
				String clauPrivUSFile;
				// Plain concatenation: rutaUS "k/" and nombre 7 give "k/7.privada", so rutaUS must
				// end with a separator.
				clauPrivUSFile=rutaUS + nombre + ".privada";
				//Obro el fitxer, sobrescric
				FileOutputStream out = new FileOutputStream(clauPrivUSFile);
				//Escric la clau privada en el fitxer obert
				out.write(pkcs8Spec.getEncoded());
				//Tanco el fitxer
				out.close();
				
				X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(clauPublica.getEncoded());
				//Guardo la clau pública en un fitxer
				String clauPubUSFile;
				clauPubUSFile=rutaUS + nombre + ".publica";
				//Obro el fitxer, sobrescric
				out = new FileOutputStream(clauPubUSFile);
				//Escric la clau pública en el fitxer obert
				out.write(x509Spec.getEncoded());
				//Tanco el fitxer
				out.close();		
					
			} catch (NoSuchAlgorithmException e) {
				System.out.println("No existeix aquest algorisme");
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				System.out.println("No existeix aquest proveidor de seguretat");
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// Caught separately because it is a subclass of IOException; other write errors
				// reach the outer catch.
				System.out.println("El fitxer no existeix");
			} 
    		} catch (IOException e) {
    			//Errors de lectura/escriptura, també al llegir el fitxer de propietats
    			System.out.println("Problemes de lectura/escriptura");
    		}
	}
	
	private static Properties loadParams(String file) throws IOException {
		Properties prop = new Properties();
		prop.load(new FileInputStream(file));
		return prop;
	}
}
