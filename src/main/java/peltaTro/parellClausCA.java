package peltaTro;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

//Classe per a generar el parell de claus de la CA.
public class parellClausCA {

	/**
	 * Creates a 2048-bit RSA key pair for the CA and overwrites clauCApriv (PKCS#8) and clauCApub
	 * (X.509 SubjectPublicKeyInfo). It then reads each file back and compares it with the original
	 * key. Running it again replaces the CA key, so certificates signed afterwards fail
	 * verification against the certificate under "Criptotal" until that certificate is replaced
	 * too.
	 */
	public void generaClausCA(){
		//Genera el parell de claus, el guarda en fitxers i comprova que es recupera correctament
		
    		Properties prop = new Properties();
    		String rutaProp="C:/TFC/rutas.properties";
    		try {
    			// If the properties file cannot be read, nothing is generated and no key file is
    			// touched.
    			prop = loadParams(rutaProp);
    		
    		String clauPrivPath= prop.getProperty("clauCApriv");
    		String clauPubPath= prop.getProperty("clauCApub");
    		
    		//Carreguem el proveïdor de seguretat
    		Security.addProvider(new BouncyCastleProvider());
    		System.out.println("Comencem a generar les claus");
    		//Generem les claus
			KeyPair clausRSA=null;
			try {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "BC");
				keyGen.initialize(2048);
				clausRSA = keyGen.generateKeyPair();
				PrivateKey clauPrivada = clausRSA.getPrivate();
				PublicKey clauPublica = clausRSA.getPublic();
				
				System.out.println("Claus pública i privada creades, anem a guardarles");
				
				//Genero objectes KeyFactory per a poder recuperar les claus
				KeyFactory keyFactoryRSA = KeyFactory.getInstance("RSA", "BC");
				
				// getEncoded on an RSA private key gives PKCS#8, the format PKCS8EncodedKeySpec
				// expects when the file is read back here and in certificatUsuari.
				PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(clauPrivada.getEncoded());
				//Guardo la clau privada en un fitxer
	            FileOutputStream out;
					//Obro el fitxer, sobrescric
					out = new FileOutputStream(clauPrivPath);
					//Escric la clau privada en el fitxer obert
					out.write(pkcs8Spec.getEncoded());
					//Tanco el fitxer
					out.close();
				
					//Recupero la clau del magatzem local
					byte[] bufferPriv = new byte[5000];
					FileInputStream in = new FileInputStream(clauPrivPath);
					//Carreguem la clau en el buffer
					in.read(bufferPriv, 0, bufferPriv.length);
					//Tanco el fitxer
					in.close();
					//Genero un keySpec
					PKCS8EncodedKeySpec clauPrivadaSpec = new PKCS8EncodedKeySpec(bufferPriv);
					try {
						//Genero la PrivateKey
						PrivateKey clauPrivada2 = keyFactoryRSA.generatePrivate(clauPrivadaSpec);
						//Comparo la clau privada creada a principi amb la recuperada del magatzem
						if (clauPrivada.equals(clauPrivada2)){
							//Si les claus son iguals ho indico per pantalla
							System.out.println("OK: clau privada guardada i recuperada");
						}
					} catch (InvalidKeySpecException e) {
						System.out.println("KeySpec no vàlid");
						e.printStackTrace();
					}
					
					X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(clauPublica.getEncoded());
					//Guardo la clau pública en un fitxer
					//Obro el fitxer, sobrescric
					out = new FileOutputStream(clauPubPath);
					//Escric la clau pública en el fitxer obert
					out.write(x509Spec.getEncoded());
					//Tanco el fitxer
					out.close();
				
					//Recupero la clau del magatzem local
					byte[] bufferPub = new byte[5000];
					in = new FileInputStream(clauPubPath);
					//Carreguem la clau en el buffer
					in.read(bufferPub, 0, bufferPub.length);
					//Tanco el fitxer
					in.close();
					//Genero un keySpec
					X509EncodedKeySpec clauPublicaSpec = new X509EncodedKeySpec(bufferPub);
					try {
						//Genero la PublicKey
						PublicKey clauPublica2 = keyFactoryRSA.generatePublic(clauPublicaSpec);
						//Comparo la clau pública creada a principi amb la recuperada del magatzem
						if (clauPublica.equals(clauPublica2)){
							//Si les claus son iguals ho indico per pantalla
							System.out.println("OK: clau pública guardada i recuperada");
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
				// Read or write failures other than a missing file are not caught here and reach
				// the outer catch.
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
