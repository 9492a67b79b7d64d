/*
 * Checks the servlet that issues a certificate with a freshly generated key pair, built from a
 * name and two surnames. The download opens as a PKCS12 store whose entry Usuari1 holds a
 * certificate signed by the CA, with a subject CN made of the three fields joined by spaces. The
 * key files saved under rutaUS must match the stored keys.
 */
package peltaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class UsuariTest extends Proves {

	@Test
	public void emetElCertificatAmbClausNoves() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new Usuari().doPost(peticio("nom", "Anna", "cognom1", "Roca", "cognom2", "Vila"), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=certificat");

		KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
		p12.load(new ByteArrayInputStream(bytes.toByteArray()), rutes.getProperty("pswd2").toCharArray());
		X509Certificate cert = (X509Certificate) p12.getCertificate("Usuari1");
		assertEquals("CN=Anna Roca Vila", cert.getSubjectX500Principal().getName());
		assertEquals("CN=Criptotal", cert.getIssuerX500Principal().getName());
		cert.verify(certificatCA().getPublicKey());
		// Serial 1 is the first row after the table is emptied, and it is marked valid.
		assertEquals(true, valido(1));

		// la clau privada del magatzem és la que s'ha guardat a rutaUS, i la pública és la del certificat
		String ruta = rutes.getProperty("rutaUS") + 1;
		// The private key entry needs pswd1, while the store itself was opened with pswd2.
		Key clau = p12.getKey("Usuari1", rutes.getProperty("pswd1").toCharArray());
		assertArrayEquals(Files.readAllBytes(Paths.get(ruta + ".privada")), clau.getEncoded());
		assertArrayEquals(Files.readAllBytes(Paths.get(ruta + ".publica")), cert.getPublicKey().getEncoded());
	}

	@Test
	public void unaComaDelCognomQuedaDinsDelCN() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The second surname contains a comma.
		new Usuari().doPost(peticio("nom", "Anna", "cognom1", "Roca", "cognom2", "Vila, filla"), resposta(bytes));
		KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
		p12.load(new ByteArrayInputStream(bytes.toByteArray()), rutes.getProperty("pswd2").toCharArray());
		X509Certificate cert = (X509Certificate) p12.getCertificate("Usuari1");
		// getName returns the RFC 2253 form, which escapes the comma with a backslash, so the
		// comma stays inside the CN value instead of starting another attribute.
		assertEquals("CN=Anna Roca Vila\\, filla", cert.getSubjectX500Principal().getName());
	}
}
