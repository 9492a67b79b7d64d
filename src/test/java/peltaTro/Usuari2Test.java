/*
 * Checks the servlet that certifies a PKCS#10 request left at C:/TFC/Peticion. The tests write or
 * copy a request there, call doGet with an administrator request, and open the download as a
 * PKCS12 store to check the issued certificate against the request and the CA. A request whose
 * signature does not match its key must produce neither a certificate nor a table row, and a large
 * request file must be read in full.
 */
package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.junit.Test;

public class Usuari2Test extends Proves {

	private static KeyPair claus() throws Exception {
		// Each call returns a new, independent RSA pair from the BouncyCastle provider.
		KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA", "BC");
		generador.initialize(1024);
		return generador.generateKeyPair();
	}

	/** Deixa a C:/TFC/Peticion la petició de la clau pública, signada amb la clau privada. */
	private static void escriuPeticio(PublicKey clauPublica, PrivateKey signant) throws Exception {
		// The request carries clauPublica but is signed with signant, so passing keys from two
		// different pairs gives a request whose signature does not verify.
		PKCS10CertificationRequest req = new PKCS10CertificationRequest("SHA256withRSA",
				new X500Principal("CN=Anna Roca Vila"), clauPublica, null, signant, "BC");
		// The PEM text overwrites any earlier request left at the fixed path.
		PEMWriter pem = new PEMWriter(new FileWriter("C:/TFC/Peticion"));
		pem.writeObject(req);
		pem.close();
	}

	/** Crida Usuari2 i retorna el certificat del PKCS12 descarregat. */
	private static X509Certificate certificatDescarregat() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new Usuari2().doGet(peticio(), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=certificat");
		// The store opens with pswd2. Each test starts from an emptied table, and the tests look
		// up the first issued certificate under the alias Usuari1.
		KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
		p12.load(new ByteArrayInputStream(bytes.toByteArray()), rutes.getProperty("pswd2").toCharArray());
		X509Certificate cert = (X509Certificate) p12.getCertificate("Usuari1");
		assertEquals("CN=Criptotal", cert.getIssuerX500Principal().getName());
		// Throws if the certificate was not signed with the CA key held in the keystore.
		cert.verify(certificatCA().getPublicKey());
		return cert;
	}

	@Test
	public void emetElCertificatDeLaPeticio() throws Exception {
		KeyPair claus = claus();
		escriuPeticio(claus.getPublic(), claus.getPrivate());
		X509Certificate cert = certificatDescarregat();
		assertEquals("CN=Anna Roca Vila", cert.getSubjectX500Principal().getName());
		assertEquals(claus.getPublic(), cert.getPublicKey());

		Connection con = AccesoBD.getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT * FROM certificados");
		assertTrue(rs.next());
		// The table row carries the certificate's serial and, once its fields are joined by
		// spaces, the same name text as the subject CN; the row is also marked valid.
		assertEquals(cert.getSerialNumber().intValue(), rs.getInt("numero"));
		assertEquals("Anna Roca Vila", rs.getString("nom") + " " + rs.getString("cognom1") + " " + rs.getString("cognom2"));
		assertTrue(rs.getBoolean("valido"));
		AccesoBD.closeConnection(con);
	}

	@Test
	public void unaPeticioSignadaAmbUnaAltraClauNoEsCertifica() throws Exception {
		// The two calls to claus produce two different pairs, so the request is signed with a key
		// that does not match its own public key.
		escriuPeticio(claus().getPublic(), claus().getPrivate());
		HttpServletResponse response = resposta(new ByteArrayOutputStream());
		// The servlet is expected to fail with FileNotFoundException, and the table must stay
		// empty afterwards.
		assertThrows(FileNotFoundException.class, () -> new Usuari2().doGet(peticio(), response));
		Connection con = AccesoBD.getConnection();
		assertFalse(con.createStatement().executeQuery("SELECT * FROM certificados").next());
		AccesoBD.closeConnection(con);
	}

	@Test
	public void unaPeticioDeMesDe5000BytesEsLlegeixSencera() throws Exception {
		// petició d'OpenSSL amb una clau RSA de 16384 bits
		String fitxer = "src/test/resources/PeticioGran.pem";
		Files.copy(Paths.get(fitxer), Paths.get("C:/TFC/Peticion"), StandardCopyOption.REPLACE_EXISTING);
		// Guards that the resource really exceeds 5000 bytes, so the test covers a request longer
		// than that size.
		assertTrue(Files.size(Paths.get(fitxer)) > 5000);
		// Reads the same file separately to get the public key the certificate is expected to
		// carry.
		PKCS10CertificationRequest req = (PKCS10CertificationRequest) new PEMReader(new FileReader(fitxer)).readObject();
		X509Certificate cert = certificatDescarregat();
		assertEquals("CN=Marta Serra Font", cert.getSubjectX500Principal().getName());
		assertEquals(req.getPublicKey(), cert.getPublicKey());
	}
}
